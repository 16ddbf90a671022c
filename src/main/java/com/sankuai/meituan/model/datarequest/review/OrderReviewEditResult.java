/*
 * Holds the reply to a review edit: a feedback id string read from dealfeedbackid, a short edit
 * code and a points count, all set by Gson from JSON.
 */
package com.sankuai.meituan.model.datarequest.review;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;

/**
 * 点评修改结果。
 */
@JsonBean
public class OrderReviewEditResult {

    @SerializedName("dealfeedbackid")
    private String feedbackId;
    /**
     * Numeric fields stay 0 when their keys are absent from the reply.
     */
    private short edit;
    private int points;

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public short getEdit() {
        return edit;
    }

    public void setEdit(short edit) {
        this.edit = edit;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
