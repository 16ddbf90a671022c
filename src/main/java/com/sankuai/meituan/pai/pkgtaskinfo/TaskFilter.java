package com.sankuai.meituan.pai.pkgtaskinfo;

/**
 * The filters of the package detail list, in the order its filter row shows them (the labels of
 * array pkg_task_filters).
 */
public enum TaskFilter {
    FILTER_ALL("all"),
    FILTER_UNDO("undo"),
    FILTER_BOOKED("booked"),
    FILTER_REVIEWING("reviewing"),
    FILTER_APPROVED("approved"),
    FILTER_NOT_PASS("notPass"),
    FILTER_ERROR("error");

    private final String value;

    TaskFilter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
