package com.sankuai.android.share.publicapi;

/**
 * The optional share parameters that a caller may add to the content.
 */
public class ShareOptionalParams {
}
