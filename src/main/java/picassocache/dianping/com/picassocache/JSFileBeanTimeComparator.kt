/*
 * Orders JSFileBean values by their time field in ascending order, using Long comparison.
 */
package picassocache.dianping.com.picassocache

import picassocache.dianping.com.picassocache.PicassoCacheUtils.JSFileBean
import java.util.Comparator

//按time升序排列
private object JSFileBeanTimeComparator : Comparator<JSFileBean> {
    override fun compare(o1: JSFileBean, o2: JSFileBean): Int {
        return compareTime(o1, o2)
    }

    fun compareTime(o1: JSFileBean, o2: JSFileBean) =
            o1.time.compareTo(o2.time)
}
