/*
 * Serializable holder for one business entry: an id, urikey, content text, short and long titles,
 * a type, a count and two Long time values, each with a getter and setter. Every field is boxed,
 * so any of them may be null.
 */
package com.sankuai.meituan.model.dao;

import java.io.Serializable;

public class Business implements Serializable {

    private Long id;

    private String urikey;

    private Long modifyTime;

    private Integer businessType;

    /**
     * Kept apart from modifyTime and assigned only through its setter or the last constructor
     * argument.
     */
    private Long timeForSort;

    private String content;

    private Integer count;

    private String shortTitle;

    private String longTitle;

    public Business() {
    }

    /**
     * Sets only the id and leaves every other field null.
     */
    public Business(Long id) {
        this.id = id;
    }

    /**
     * Parameter order differs from field order: content comes third, after urikey, and timeForSort
     * comes last, so callers must follow this order rather than the declaration order.
     */
    public Business(Long id, String urikey, String content, Long modifyTime,
            Integer businessType, Integer count, String shortTitle,
            String longTitle, Long timeForSort) {
        this.id = id;
        this.urikey = urikey;
        this.content = content;
        this.modifyTime = modifyTime;
        this.businessType = businessType;
        this.count = count;
        this.shortTitle = shortTitle;
        this.longTitle = longTitle;
        this.timeForSort = timeForSort;
    }

    public Long getId() {
        return this.id;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUrikey(String urikey) {
        this.urikey = urikey;
    }

    public String getUrikey() {
        return this.urikey;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setTimeForSort(Long timeForSort) {
        this.timeForSort = timeForSort;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public Long getModifyTime() {
        return this.modifyTime;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public Integer getBusinessType() {
        return this.businessType;
    }

    public Integer getCount() {
        return this.count;
    }

    public String getShortTitle() {
        return this.shortTitle;
    }

    public String getLongTitle() {
        return this.longTitle;
    }

    public Long getTimeForSort() {
        return this.timeForSort;
    }
}
