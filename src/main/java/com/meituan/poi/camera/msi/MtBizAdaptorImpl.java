/*
 * Concrete adaptor that uses BaseBizAdaptorImpl's camera flow unchanged.
 */
package com.meituan.poi.camera.msi;

public class MtBizAdaptorImpl extends BaseBizAdaptorImpl {

}
