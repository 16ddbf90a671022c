/*
 * Adds nothing to FileProvider; all of its behaviour comes from the support-library base class.
 */
package com.sankuai.meituan.pai.downUtil;

import android.support.v4.content.FileProvider;

public class UpgradeFileProvider extends FileProvider {
}
