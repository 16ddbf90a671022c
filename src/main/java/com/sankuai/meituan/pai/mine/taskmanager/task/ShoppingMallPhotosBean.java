/*
 * Serializable holder for a list of photo entries, each of which carries one photo URL.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShoppingMallPhotosBean implements Serializable {

    public List<PhotosDetailBean> photos;
}
