/*
 * Shows the newbie help page: a title row that closes the activity and a set of tip entries, each
 * opening a web help page through openKnbPage. Statistics for this page are reported on every
 * resume.
 */
package com.sankuai.meituan.pai.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.common.UrlManager;

public class NewbieHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie_help);

        // The whole title row, not only an icon, acts as the back button.
        RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.title_rl);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewbieHelpActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_26al1a3k");
    }

    /**
     * Public and taking a View, it picks the page from the clicked view's id: each of the four tip
     * ids opens its own page after UrlManager.getProcessedH5Url processes the address, and a null
     * view or any other id does nothing.
     */
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.tips_new_poi:
                    openKnbPage(UrlManager.getProcessedH5Url(" https://h5.example/app/app-poi-fe-pai/faxianxindian.html"));
                    break;
                case R.id.tips_take_photo_poi:
                    openKnbPage(UrlManager.getProcessedH5Url(" https://h5.example/app/app-poi-fe-pai/paidian.html"));
                    break;
                case R.id.tips_saojie:
                    openKnbPage(UrlManager.getProcessedH5Url("https://h5.example/app/app-poi-fe-pai/saojie.html"));
                    break;
                case R.id.tips_get_cash:
                    openKnbPage(UrlManager.getProcessedH5Url("https://h5.example/app/app-poi-fe-pai/withdraw.html"));
                    break;
                default:
                    break;
            }
        }
    }
}
