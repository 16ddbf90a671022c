/*
 * Shows the real-name verification screen. On a first creation, and only when the network is up,
 * it shows a progress dialog and fetches the user's verification detail through UserAuthApi2. It
 * then adds one or two fragments, chosen by the status in the result. Each fragment receives the
 * whole detail under the "user_auth_detail" argument key and reads it back in its own onCreate.
 */
package com.sankuai.meituan.pai.mine.userauth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.util.NetworkUtils;
import com.sankuai.meituan.pai.mine.userauth.api.UserAuthApi2;
import com.sankuai.meituan.pai.network.api.model.UserAuthDetail;

public class RealNameAuthActivity extends BaseActivity3 {

    /**
     * Returns null for a null context, so callers must check the result before starting the
     * activity.
     */
    public static Intent createIntent(Context context) {
        if (context == null) {
            return null;
        }

        return new Intent(context, RealNameAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);
        setTitle("实名认证");

        // A non-null bundle means the activity is being re-created, and the fragment manager
        // restores the fragments an earlier load added. Loading again would stack a second set of
        // fragments on top of them.
        if (savedInstanceState == null) {
            loadAuthDetail();
        }
    }

    /**
     * 加载实名认证信息
     */
    private void loadAuthDetail() {
        // Without a network the method only shows a toast and returns, so no request is made and
        // no fragment is added.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前无网络，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(R.string.loading);
        UserAuthApi2.loadUserAuthDetail(this, new ResultCallback<UserAuthDetail>() {
            @Override
            public void onSuccess(UserAuthDetail result) {
                // The && binds before ||, so this returns when the activity is finishing, or when
                // it is destroyed on API 17+ (where isDestroyed exists). On older devices only
                // isFinishing is checked. This keeps a late callback from running a fragment
                // transaction on a closed activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && RealNameAuthActivity.this.isDestroyed()
                        || RealNameAuthActivity.this.isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                showAuthFragment(result.getStatus(), result);
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
                Toast.makeText(RealNameAuthActivity.this, "数据加载失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据认证状态显示不同的fragment
     * status:
     * -1, 0: 填写认证信息
     * 1: 实名认证审核中
     * 2: 实名认证审核成功
     * 3: 实名认证审核失败，同时显示失败原因和认证信息表单
     *
     * @param status
     */
    private void showAuthFragment(int status, UserAuthDetail result) {

        // One transaction is used for every case, so in the status 3 case both fragments are
        // committed together.
        FragmentTransaction transaction = getSupportFragmentManager().a();
        Bundle bundle = new Bundle();

        // The same bundle instance is set as the arguments of every fragment created below.
        bundle.putParcelable("user_auth_detail", result);

        // A status outside -1 to 3 matches no case, so the transaction is never committed and both
        // containers stay empty. For example, status 4 shows nothing.
        switch (status) {
            case -1:
            case 0:
                RealNameAuthFragment realNameAuthFragment = new RealNameAuthFragment();
                realNameAuthFragment.setArguments(bundle);
                transaction.b(R.id.auth_content, realNameAuthFragment).c();
                break;

            case 1:
            case 2:
                RealNameAuthResultFragment realNameAuthResultFragment = new RealNameAuthResultFragment();
                realNameAuthResultFragment.setArguments(bundle);
                transaction.b(R.id.auth_result, realNameAuthResultFragment).c();
                break;

            case 3:
                RealNameAuthResultFailFragment realNameAuthResultFailFragment = new RealNameAuthResultFailFragment();

                realNameAuthResultFailFragment.setArguments(bundle);
                RealNameAuthFragment realNameAuthFragment2 = new RealNameAuthFragment();

                realNameAuthFragment2.setArguments(bundle);
                // Status 3 fills both containers: the failure panel goes into auth_result and a
                // fresh form into auth_content, so the user can resubmit from the same screen.
                transaction.b(R.id.auth_result, realNameAuthResultFailFragment)
                        .b(R.id.auth_content, realNameAuthFragment2)
                        .c();
                break;
        }
    }
}
