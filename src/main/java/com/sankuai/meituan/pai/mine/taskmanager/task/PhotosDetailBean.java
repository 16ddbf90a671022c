/*
 * Serializable holder for one photo URL, kept through code shrinking by the Keep annotation.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class PhotosDetailBean implements Serializable {
  public String photoUrl;
}
