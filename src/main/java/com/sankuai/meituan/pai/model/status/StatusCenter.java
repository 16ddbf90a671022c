package com.sankuai.meituan.pai.model.status;

/**
 * The app's status center, one for the application under the name "status_center".
 */
public class StatusCenter {
}
