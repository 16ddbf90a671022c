/*
 * Runs the invite screen: submitting the code typed into the invite input, copying or sharing the
 * user's own code, and opening the invite records. onCreate wires all four buttons to onClick,
 * sets the status controller to INIT and passes inviteUserCallbacks to the support loader manager,
 * keyed by that object's hashCode. A non-empty submit does the same with inviteSubmitCallbacks.
 * The reward figure on screen and in showSubmitResult is RewardSettings' invite reward divided by
 * 100.
 */
package com.sankuai.meituan.pai.mine;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.aj;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.util.ShareUtils;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.model.datarequest.invite.InviteCode;
import com.sankuai.meituan.pai.model.datarequest.invite.InviteSubmit;
import com.sankuai.meituan.pai.model.datarequest.invite.InviteUser;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

public class MyInviteActivity extends BaseActivity implements View.OnClickListener{
    @InjectView(R.id.invite_code)
    EditText inviteCodeInput;
    @InjectView(R.id.myinvite_code)
    EditText myInviteCodeText;
    @InjectView(R.id.submit_button)
    Button submitButton;
    @InjectView(R.id.copy_code)
    Button copyButton;
    @InjectView(R.id.invite_records_button)
    Button recordsButton;
    @InjectView(R.id.wx_share_button)
    ImageView shareButton;
    @InjectView(R.id.invite_count)
    private TextView countText;

    /**
     * Assigned at the very start of onCreate, before super runs, and used for resources and
     * toasts.
     */
    Context context;
    com.sankuai.meituan.pai.model.datarequest.invite.InviteUserRequest inviteUserRequest;
    com.sankuai.meituan.pai.model.datarequest.invite.InviteCodeRequest inviteCodeRequest;
    com.sankuai.meituan.pai.model.datarequest.invite.InviteSubmitRequest inviteSubmitRequest;

    String inviteMessage = "";
    /**
     * Built during field initialization with a reference to this activity, before onCreate; its
     * status is first set in onCreate.
     */
    InviteStatusController statusController = new InviteStatusController(MyInviteActivity.this);

    /**
     * Each callbacks object's hashCode serves as its loader id, so the three loads stay apart only
     * while those hashCodes differ.
     */
    private aj<InviteUser> inviteUserCallbacks = new InviteUserCallbacks(this);

    aj<InviteCode> inviteCodeCallbacks = new InviteCodeCallbacks(this);

    private aj<InviteSubmit> inviteSubmitCallbacks = new InviteSubmitCallbacks(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_me);
        setTitle("我的邀请");
        PushAgent.getInstance(MyInviteActivity.this).onAppStart();

        submitButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        recordsButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // INIT is set before the invite-user load is handed to the loader manager.
        statusController.setStatus(InviteStatus.INIT);
        getSupportLoaderManager().b(inviteUserCallbacks.hashCode(), null, inviteUserCallbacks);

        // Integer division: an invite reward of 250 shows as 2.
        String message = String.format(context.getResources().getString(R.string.invite_success_alert),
                RewardSettings.getInstance().getInviteReward() / 100);
        countText.setText(message);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                // An empty input only shows a toast; otherwise the submit callbacks go to the
                // loader manager with a null bundle.
                if (!TextUtils.isEmpty(inviteCodeInput.getText().toString())) {
                    getSupportLoaderManager().b(inviteSubmitCallbacks.hashCode(), null, inviteSubmitCallbacks);
                } else {
                    Toast.makeText(context, "请输入邀请码信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.copy_code:
                ClipboardManager copyManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The user's own code is read from myInviteCodeText and placed on the clipboard as
                // plain text labelled InviteCode, with no feedback shown.
                ClipData copyClip = ClipData.newPlainText("InviteCode", myInviteCodeText.getText().toString());
                copyManager.setPrimaryClip(copyClip);
                break;
            case R.id.wx_share_button:
                // The own code fills the share text template; the share data takes null as its
                // third argument and a fixed image address as its fourth.
                String message = String.format(getResources().getString(R.string.invite_share_content), myInviteCodeText.getText().toString());
                ShareBaseBean shareData = new ShareBaseBean(getResources().getString(R.string.invite_share_title),
                        message,
                        null,
                        "http://cdn.example/share/invite_icon.jpg");
                Intent shareIntent = new Intent(MyInviteActivity.this, ShareActivity.class);
                shareIntent.putExtra("extra_share_data", shareData);
                shareIntent.putExtra("extra_show_channel", 933);
                ShareUtils.startShare(MyInviteActivity.this, shareIntent);

                break;
            case R.id.invite_records_button:
                startActivity(new Intent(MyInviteActivity.this, MyInviteShareActivity.class));
        }
    }

    public void showSubmitResult(String result) {
        // The result string fills the template's first placeholder, and the reward, divided by 100
        // as in onCreate, fills the second.
        String message = String.format(getResources().getString(R.string.submit_invite_code_success_alert), result, RewardSettings.getInstance().getInviteReward() / 100);
        AlertDialog alertDialog;
        // Not cancelable, so back presses and outside taps do not dismiss it; the single button's
        // click goes to InviteResultConfirmListener.
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getResources().getText(R.string.alert))
                .setPositiveButton("确定", new InviteResultConfirmListener(this)).setCancelable(false)
                .create();
        alertDialog.show();
    }
}
