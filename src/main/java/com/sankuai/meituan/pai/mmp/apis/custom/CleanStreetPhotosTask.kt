/*
 * Deletes every street photo whose name is recorded under false, treating each name as a numeric
 * id, then clears the record.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.sankuai.meituan.pai.dao.PhotoDao
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager

internal object CleanStreetPhotosTask : Runnable {
    override fun run() {
        try {
            var set = ShoppingMallManager.getInstance().getPhotoNames(false)
            if (set != null) {
                run {
                    set.iterator().forEach {
                        // A non-numeric or null name throws. The catch then skips clearPhotoNames,
                        // so the names stay recorded.
                        PhotoDao.deleteStreetPhoto(it!!.toLong())
                    }
                }
            }
            ShoppingMallManager.getInstance().clearPhotoNames(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
