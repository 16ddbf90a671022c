package com.sankuai.meituan.pai.network.api.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * The red dots of the home screen's tabs: the user's unread messages, and the income dot.
 */
@JsonBean
public class RedDot {
    private MessageRedDot myMessage;
    private MessageRedDot myIncome;

    public RedDot(MessageRedDot myMessage, MessageRedDot myIncome) {
        this.myMessage = myMessage;
        this.myIncome = myIncome;
    }

    public MessageRedDot getMyMessage() {
        return myMessage;
    }

    public MessageRedDot getMyIncome() {
        return myIncome;
    }

    /** A dot's number, and whether it shows. */
    @JsonBean
    public static class MessageRedDot {
        private int value;
        private boolean show;

        public MessageRedDot(int value, boolean show) {
            this.value = value;
            this.show = show;
        }

        public int getValue() {
            return value;
        }

        public boolean isShow() {
            return show;
        }
    }
}
