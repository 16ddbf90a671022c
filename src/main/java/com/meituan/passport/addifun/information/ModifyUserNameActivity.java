package com.meituan.passport.addifun.information;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;

import com.meituan.passport.BaseActivity;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportEditText;

public class ModifyUserNameActivity extends BaseActivity {
    private UserCenter userCenter;
    private PassportEditText userNameEdit;
    private PassportButton submitButton;
    private INetWorkService<OneParam<String>, User> modifyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_user_modify_username);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.c(true);
            actionBar.k(R.drawable.passport_actionbar_back);
        }

        userCenter = UserCenter.getInstance(this);
        userNameEdit = (PassportEditText) findViewById(R.id.user_name);
        submitButton = (PassportButton) findViewById(R.id.submit);
        submitButton.addEnableAction(userNameEdit);
        userNameEdit.setEnableControler(new PassportEditText.EnableControler() {
            @Override
            public boolean shouldEnable(Editable s) {
                return isValidUserName(s);
            }
        });
        String userName = userCenter.isLogin() ? userCenter.getUser().username : "";
        userNameEdit.setText(userName);
        userNameEdit.setSelection((userCenter.isLogin() ? userCenter.getUser().username : "").length());

        modifyService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_MODIFY_USER_NAME);
        modifyService.setParams(new OneParam(Param.create(userNameEdit.getParamAction())));
        modifyService.setActivity(this);
        modifyService.setSuccessCallbacks(new SuccessCallBacks() {
            @Override
            public void onSuccess(Object successValue) {
                onModifySuccess((User) successValue);
            }
        });
        submitButton.setBeforeClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputClick(v);
            }
        });
        submitButton.setClickAction(modifyService);
    }

    private boolean isValidUserName(Editable s) {
        return getCharLength(s.toString()) >= 4;
    }

    void onInputClick(View view) {
        Utils.hideSoftInput(this, userNameEdit);
    }

    // Double-byte characters count twice towards the length
    public static int getCharLength(String word) {
        int len = word.length();
        int i, count = 0;
        for (i = 0; i < len; i++) {
            if (Utils.isDoubleByteChar(word.charAt(i))) {
                count++;
            }
        }
        count = count + len;
        return count;
    }

    public void onModifySuccess(User user) {
        if (null != user) {
            User user1 = userCenter.getUser();
            user1.username = user.username;
            userCenter.updateUser(user1);
            PassportSnackbarBuilder.make(submitButton, R.string.passport_user_info_modify_success).g();
            setResult(RESULT_OK);
            finishDelayed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
