/*
 * Shows the real-name verification screen, and picks which fragments to show from the audit status
 * on the server. On a fresh start it requests the identification detail with caching turned off.
 * The response handler passes the detail to showAuditFragment. That method places the entry form
 * in auth_content, a result view in auth_result, or both. Each fragment gets the same detail as a
 * parcelable under USER_AUTH_DETAIL_KEY.
 */
package com.sankuai.meituan.pai.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.IdentificationdetailBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.mine.userauth.ui.RealNameAuthResultFailFragment;
import com.sankuai.meituan.pai.mine.userauth.ui.RealNameAuthResultFragment;
import com.sankuai.meituan.pai.model.IdentificationDetail;
import com.sankuai.meituan.pai.model.IdentificationDetailRes;
import com.sankuai.meituan.pai.util.MApiUtils;

public class RealNameAuthActivity extends BaseActivity {
    /**
     * Bundle key shared with RealNameAuthFragment, which reads its detail back from the arguments
     * under this same constant.
     */
    public static final String USER_AUTH_DETAIL_KEY = "user_auth_detail";

    /**
     * Audit status values compared in showAuditFragment; INIT and NONE are handled the same way
     * and both open the empty form.
     */
    public static final int AUDIT_STATUS_INIT = -1;
    public static final int AUDIT_STATUS_NONE = 0;
    public static final int AUDIT_STATUS_REVIEWING = 1;
    public static final int AUDIT_STATUS_PASSED = 2;
    public static final int AUDIT_STATUS_REJECTED = 3;

    private RelativeLayout backView;

    /**
     * A failed request is ignored, so the screen then stays with only its title and back button.
     */
    private ModelRequestHandler<IdentificationDetailRes> detailHandler =
            new ModelRequestHandler<IdentificationDetailRes>() {

                @Override
                public void onRequestFailed(MApiRequest request, SimpleMsg error) { }

                @Override
                public void onRequestFinish(MApiRequest request, IdentificationDetailRes identificationDetailRes) {
                    onRequestSuccess(request, identificationDetailRes);
                }

                public void onRequestSuccess(MApiRequest request, IdentificationDetailRes identificationDetailRes) {
                    // Nothing is shown when the activity is closing, the response is missing, or
                    // its code is anything other than 0.
                    if (RealNameAuthActivity.this.isFinishing() || identificationDetailRes == null || identificationDetailRes.code != 0) {
                        return;
                    }
                    showAuditFragment(identificationDetailRes.data.auditStatus, identificationDetailRes.data);
                }
            };

    /**
     * Returns null for a null context, so callers must check the result before starting it.
     */
    public static Intent createIntent(Context context) {
        if (context == null)
            return null;
        return new Intent(context, RealNameAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle originState) {
        super.onCreate(originState);

        setContentView(R.layout.activity_real_name_auth);
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("实名认证");

        backView = (RelativeLayout) findViewById(R.id.back);

        // Runs only on first creation, because on recreation the fragment manager restores the
        // fragments that were committed earlier.
        if (originState == null) {
            requestDetail();
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RealNameAuthActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this),
                "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this),
                "c_033ekmt4");
    }

    private void requestDetail() {
        IdentificationdetailBin identificationdetailBin = new IdentificationdetailBin();
        // Caching is off so the status always comes from the server, for example right after a
        // submission.
        identificationdetailBin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(this).mApiService.exec(identificationdetailBin.getRequest(), detailHandler);
    }

    /**
     * commitAllowingStateLoss is used because the network reply can arrive after the state has
     * been saved, and a plain commit would then throw IllegalStateException.
     */
    private void showAuditFragment(int auditStatus, IdentificationDetail identificationDetail) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_AUTH_DETAIL_KEY, identificationDetail);

        RealNameAuthFragment realNameAuthFragment;
        RealNameAuthResultFragment realNameAuthResultFragment;
        RealNameAuthResultFailFragment realNameAuthResultFailFragment;
        switch (auditStatus) {
            case AUDIT_STATUS_INIT:
            case AUDIT_STATUS_NONE:
                realNameAuthFragment = new RealNameAuthFragment();
                realNameAuthFragment.setArguments(bundle);
                fragmentTransaction
                        .replace(R.id.auth_content, realNameAuthFragment)
                        .commitAllowingStateLoss();
                break;
            case AUDIT_STATUS_REVIEWING:
            case AUDIT_STATUS_PASSED:
                realNameAuthResultFragment = new RealNameAuthResultFragment();
                realNameAuthResultFragment.setArguments(bundle);
                fragmentTransaction
                        .replace(R.id.auth_result, realNameAuthResultFragment)
                        .commitAllowingStateLoss();
                break;
            // A rejected audit shows the failure result above a new form, so the user can see the
            // rejection and submit again.
            case AUDIT_STATUS_REJECTED:
                realNameAuthResultFailFragment = new RealNameAuthResultFailFragment();
                realNameAuthResultFailFragment.setArguments(bundle);
                realNameAuthFragment = new RealNameAuthFragment();
                realNameAuthFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.auth_result, realNameAuthResultFailFragment)
                        .replace(R.id.auth_content, realNameAuthFragment)
                        .commitAllowingStateLoss();
                break;
            // Any other status adds no fragment.
            default:
                break;
        }
    }
}
