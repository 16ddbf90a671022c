/*
 * Shows a read-only panel with the submitted name and ID number, read from the "user_auth_detail"
 * argument as an IdentificationDetail. It adds a message and an icon chosen by auditStatus. The
 * activity places it in the auth_result container for statuses 1 and 2.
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

public class RealNameAuthResultFragment extends BaseLoginFragment {
    private IdentificationDetail userAuthDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAuthDetail = getArguments().getParcelable("user_auth_detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_real_name_auth_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView realNameMessage = (TextView) view.findViewById(R.id.real_name_message);
        TextView realNameName = (TextView) view.findViewById(R.id.real_name_name);
        TextView realNameNumber = (TextView) view.findViewById(R.id.real_name_card);

        // Both values are shown exactly as stored in the detail.
        realNameName.setText(userAuthDetail.realName);
        realNameNumber.setText(userAuthDetail.idCardNo);

        // Any auditStatus other than 1 or 2 leaves the message text and icon as the layout defines
        // them.
        switch (userAuthDetail.auditStatus) {
            case 1:
                realNameMessage.setText("实名认证信息审核中...");
                // The drawable goes in the top slot, above the text, at its intrinsic size; the
                // left, right and bottom slots are cleared.
                realNameMessage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.auth_status_progress), null, null);
                break;
            case 2:
                realNameMessage.setText("恭喜您实名认证成功!");
                realNameMessage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.auth_status_success), null, null);
                break;
            default:
                break;
        }
    }
}
