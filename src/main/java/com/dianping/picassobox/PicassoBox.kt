/*
 * Public entry point that passes a mask view factory on to VCMaskModule.
 */
package com.dianping.picassobox

object PicassoBox {
    fun setMaskViewFactory(factory: MaskViewFactory) {
        VCMaskModule.setMaskViewFactory(factory)
    }
}
