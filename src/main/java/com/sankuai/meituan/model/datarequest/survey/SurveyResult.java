/*
 * Holds survey items grouped under string keys in two maps, content and record. It implements
 * Serializable, and isEmpty() judges the result by content alone.
 */
package com.sankuai.meituan.model.datarequest.survey;

import com.sankuai.meituan.model.JsonBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonBean
public class SurveyResult implements Serializable {

    private Map<String, List<SurveyItem>> surveyContent;
    private Map<String, List<SurveyItem>> surveyRecord;

    public Map<String, List<SurveyItem>> getSurveyContent() {
        return surveyContent;
    }

    public void setSurveyContent(Map<String, List<SurveyItem>> surveyContent) {
        this.surveyContent = surveyContent;
    }

    public Map<String, List<SurveyItem>> getSurveyRecord() {
        return surveyRecord;
    }

    public void setSurveyRecord(Map<String, List<SurveyItem>> surveyRecord) {
        this.surveyRecord = surveyRecord;
    }

    /**
     * Ignores surveyRecord: a null or empty surveyContent returns true even when surveyRecord
     * holds entries.
     */
    public boolean isEmpty() {
        return (surveyContent == null || surveyContent.isEmpty());
    }

}
