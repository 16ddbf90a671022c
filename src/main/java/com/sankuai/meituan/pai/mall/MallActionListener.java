package com.sankuai.meituan.pai.mall;

import android.os.Bundle;

/**
 * A mall screen that its pages hand their actions to, with the page's arguments (null for none).
 */
public interface MallActionListener {

    void onAction(MallAction action, Bundle argument);
}
