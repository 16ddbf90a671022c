/*
 * Holds one question-and-answer entry: a numeric qaid, the question text, a brief and the full
 * answer. Each is read and written through plain accessors with no checks.
 */
package com.sankuai.meituan.model.datarequest.more.feedback;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class QABean {

    private String question;

    /**
     * An int that stays 0 until it is set.
     */
    private int qaid;

    private String brief;

    private String answer;

    
    public String getQuestion() {
        return question;
    }

    
    public void setQuestion(String question) {
        this.question = question;
    }

    
    public int getQaid() {
        return qaid;
    }

    
    public void setQaid(int qaid) {
        this.qaid = qaid;
    }

    
    public String getBrief() {
        return brief;
    }

    
    public void setBrief(String brief) {
        this.brief = brief;
    }

    
    public String getAnswer() {
        return answer;
    }

    
    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
