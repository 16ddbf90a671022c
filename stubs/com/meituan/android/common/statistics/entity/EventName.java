// Stand-in for the event statistics SDK: the kinds of event it records.
package com.meituan.android.common.statistics.entity;

public enum EventName {
    /** page view */
    PV,
    /** page disappear */
    PD,
    /** module click */
    MC,
    /** module view */
    MV,
    /** module edit */
    ME,
    /** order made */
    BO,
    /** payment made */
    BP,
    /** system check */
    SC,
    /** page track with business details */
    PT,
    /** an event that the caller fills in itself */
    MGE
}
