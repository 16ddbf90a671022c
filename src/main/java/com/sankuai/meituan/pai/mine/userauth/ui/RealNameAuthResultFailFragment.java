/*
 * Shows why a verification was rejected, read from the "user_auth_detail" argument as an
 * IdentificationDetail. The activity places it in the auth_result container next to a fresh
 * RealNameAuthFragment form when the status is 3.
 */
package com.sankuai.meituan.pai.mine.userauth.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.model.IdentificationDetail;

public class RealNameAuthResultFailFragment extends BaseLoginFragment {
    private IdentificationDetail userAuthDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAuthDetail = getArguments().getParcelable("user_auth_detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_real_name_auth_result_fail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView failReason = (TextView) view.findViewById(R.id.fail_reason);
        // String concatenation shows a null unpassReason as the text "null".
        failReason.setText("原因：" + userAuthDetail.unpassReason + "，请重新提交审核");
    }
}
