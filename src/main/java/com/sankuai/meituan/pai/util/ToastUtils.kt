package com.sankuai.meituan.pai.util

import android.widget.Toast
import com.sankuai.meituan.pai.base.PaiApplication

/**
 * A short toast over whatever screen is showing.
 */
object ToastUtils {
    fun show(text: String?) {
        Toast.makeText(PaiApplication.getAppContext(), text, Toast.LENGTH_SHORT).show()
    }
}
