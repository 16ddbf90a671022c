/*
 * Wraps one int task type set at construction; TYPE_ONE and TYPE_TWO hold 1 and 2.
 */
package com.sankuai.meituan.pai.map;

public class TaskTypeEvent {

    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;

    private int type;

    public TaskTypeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
