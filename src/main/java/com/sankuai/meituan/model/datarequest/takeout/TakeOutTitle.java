/*
 * Holds an image URL, title, comment, within count and service URL as public fields, with no
 * accessors.
 */
package com.sankuai.meituan.model.datarequest.takeout;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class TakeOutTitle {
    public String imageUrl;
    public String title;
    public String comment;
    public int within;
    public String serviceUrl;
}
