package com.sankuai.android.share.keymodule;

/**
 * The base of a channel's share service, which the kernel reaches by its alias.
 */
public abstract class ShareBaseService implements IShareService {
}
