package com.sankuai.android.share.bean;

/**
 * The statistics fields of a share, per channel: those sent before the user logs in and those
 * sent after.
 */
public class ShareMgeParams {

    /** The statistics fields of one channel. */
    public static class Params {
    }
}
