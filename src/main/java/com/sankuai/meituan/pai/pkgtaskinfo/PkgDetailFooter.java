/*
 * Holds the footer row view of the package task list and binds no data to it.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 任务包任务池列表底部
 */
public class PkgDetailFooter extends RecyclerView.ViewHolder {


    public PkgDetailFooter(View itemView) {
        super(itemView);

    }
}
