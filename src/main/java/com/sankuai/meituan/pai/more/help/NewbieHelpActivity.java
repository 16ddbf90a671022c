/*
 * Shows the help screen by filling the layout's help grid from a HelpAdapter and sending cell taps
 * to a HelpItemClickListener.
 */
package com.sankuai.meituan.pai.more.help;

import android.os.Bundle;
import android.widget.GridView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

import roboguice.inject.InjectView;

public class NewbieHelpActivity extends BaseActivity {

    @InjectView(R.id.helpGrid)
    private GridView helpGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie_help);
        setTitle(R.string.title_help);
        HelpAdapter adapter = new HelpAdapter(this);
        helpGrid.setAdapter(adapter);
        // The listener is given the same adapter instance that the grid displays.
        helpGrid.setOnItemClickListener(new HelpItemClickListener(this, adapter));
    }
}
