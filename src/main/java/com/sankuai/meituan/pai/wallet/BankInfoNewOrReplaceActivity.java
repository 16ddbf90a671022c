/*
 * Collects a bank name, a cardholder name and a card number, and submits them to bind a new card
 * or to replace the one identified by cardId. On create it reads cardId from saved state or from
 * the launching intent, wires the listeners, and requests the user's profile so that a verified
 * real name can fill and lock the name field. The bank name can only be picked from a list screen,
 * whose result also sets bankId. Each edit re-runs a validity check that enables the submit
 * button, and a formatter groups the card digits by four. Submitting strips spaces, encrypts the
 * number and sends the request, and success shows a dialog that closes the screen.
 */
package com.sankuai.meituan.pai.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BindbankcardBin;
import com.sankuai.meituan.pai.apimodel.UserinfoBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.ClearEditText;
import com.sankuai.meituan.pai.base.widget.CustomAlertDialog;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.SupportBank;
import com.sankuai.meituan.pai.model.UserInfoRes;
import com.sankuai.meituan.pai.util.EncryptUtil;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.lang.ref.WeakReference;

/**
 * 操作子项：新增/替换银行卡
 */
public class BankInfoNewOrReplaceActivity extends BaseActivity implements View.OnClickListener{

    private Button bindButton;
    private RelativeLayout backLayout;
    private EditText bankNameEdit;
    private ClearEditText usernameEdit;
    private EditText cardNumberEdit;
    private ImageView usernameTipsIcon;

    /**
     * 0 means no existing card. createIntentForCard clamps negative ids to 0, and createIntent
     * leaves the value at 0.
     */
    private int cardId = 0;
    /**
     * Set only from the bank list result or from saved state, and 0 until a bank is chosen.
     */
    private int bankId = 0;

    public static final int MODE_NEW = 0;
    public static final int MODE_REPLACE = 0;

    private static final int REQUEST_BANK_LIST = 110;

    /**
     * Returns 0 for empty or unparsable text instead of throwing, e.g. "12a" gives 0.
     */
    private int parseNumber(String text){
        int result = 0;
        if (!TextUtils.isEmpty(text)){
            try{
                result = Integer.parseInt(text);
            }catch (Exception e){
            }
        }
        return result;
    }

    private static final String EXTRA_CARD_ID = "card_id";
    /**
     * Points at the most recently created instance for finishActivity. The weak reference does not
     * keep that instance from being garbage collected.
     */
    private static WeakReference<BankInfoNewOrReplaceActivity> shown = new WeakReference<>(null);

    public static Intent createIntentForCard(Context context, int cardId) {
        if (context == null) {
            return null;
        }
        if (cardId < 0){
            cardId = 0;
        }
        Intent intent =  new Intent(context, BankInfoNewOrReplaceActivity.class);
        intent.putExtra(EXTRA_CARD_ID, cardId);
        return intent;
    }

    private ModelRequestHandler<UserInfoRes> userInfoHandler = new ModelRequestHandler<UserInfoRes>(){

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg msg){
            Toast.makeText(BankInfoNewOrReplaceActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            hideLoadingDialog();
        }

        @Override
        public void onRequestFinish(MApiRequest request, UserInfoRes response){
            handleUserInfo(request,response);
        }

        public void handleUserInfo(MApiRequest<UserInfoRes> request, UserInfoRes response){
            // A non-empty real name makes the field non-focusable and fills it, which also fires
            // the text watchers. A missing name leaves the field editable.
            if (response.data != null && !TextUtils.isEmpty(response.data.realName)){
                usernameEdit.setFocusable(false);
                usernameEdit.setText(response.data.realName);
            }
            hideLoadingDialog();
        }
    };

    private void loadUserInfo(){
        showLoadingDialog();

        UserinfoBin bin = new UserinfoBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(), userInfoHandler);
    }

    private void bindListeners() {
        bindButton.setOnClickListener(this);
        bankNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the field from taking focus or showing a keyboard,
                // so the bank can only come from the list screen. Opening the list on ACTION_DOWN
                // alone starts it once per gesture.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(BankInfoNewOrReplaceActivity.this, BankListActivity.class);
                    startActivityForResult(intent, REQUEST_BANK_LIST);
                }
                return true;
            }
        });
        usernameTipsIcon.setOnClickListener(this);
        addCardNumberFormatter(cardNumberEdit);
        // One shared watcher re-checks all three fields after a change in any of them.
        InputTextWatcher textWatcher = new InputTextWatcher();
        cardNumberEdit.addTextChangedListener(textWatcher);
        usernameEdit.addTextChangedListener(textWatcher);
        bankNameEdit.addTextChangedListener(textWatcher);
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The field's own onFocusChange is called first. The tip icon is then shown only
                // when the field is non-empty and unfocused, and for an empty field the icon is
                // left to isInputValid.
                BankInfoNewOrReplaceActivity.this.usernameEdit.onFocusChange(v, hasFocus);
                final String username = usernameEdit.getEditableText().toString();
                if (!TextUtils.isEmpty(username)) {
                    usernameTipsIcon.setVisibility(hasFocus? View.GONE: View.VISIBLE);
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Closes the card screen that is open, if one is (the mini program's bind flow is done). */
    public static void finishActivity() {
        // This is null if no instance was created or the instance was collected, and in that case
        // nothing happens.
        BankInfoNewOrReplaceActivity activity = shown.get();
        if (activity != null) {
            activity.finish();
        }
    }

    public static Intent createIntent(Context context) {
        if (context == null) {
            return null;
        }
        return new Intent(context, BankInfoNewOrReplaceActivity.class);
    }

    private ModelRequestHandler<PaipaiRes> bindHandler = new ModelRequestHandler<PaipaiRes>(){

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg msg){
            Toast.makeText(BankInfoNewOrReplaceActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            hideLoadingDialog();
        }

        @Override
        public void onRequestFinish(MApiRequest request, PaipaiRes response){
            handleBindResult(request,response);
        }

        public void handleBindResult(MApiRequest<PaipaiRes> request, PaipaiRes response){
            // Code 0 means the card was submitted. Both the button and cancelling the dialog
            // finish the screen, returning to whatever launched it.
            if (response != null && response.code == 0){
                //卡信息已提交,显示提交成功dialog
                CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(BankInfoNewOrReplaceActivity.this)
                        .setTitleText("验证提交成功")
                        .setMessageText("银行卡正在验证中，可能需要几分钟时间，请您耐心等待")
                        .setPositiveButtonText("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                        }).setCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                dialogBuilder.buildDialog().show();
                hideLoadingDialog();
            }else if (response != null){
                Toast.makeText(BankInfoNewOrReplaceActivity.this, response.msg, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(BankInfoNewOrReplaceActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so finishActivity can reach this instance as soon as it
        // exists.
        shown = new WeakReference<>(this);
        setContentView( R.layout.activity_bank_info_new_replace);

        // Saved state wins over the intent, so a recreated screen keeps both ids. bankId has no
        // intent extra and is otherwise set only by the bank list result.
        if (savedInstanceState != null) {
            cardId = savedInstanceState.getInt("mCardId", 0);
            bankId = savedInstanceState.getInt("mBankId", 0);
        }else if (getIntent() != null){
            cardId = getIntent().getIntExtra(EXTRA_CARD_ID,0);
        }

        bindButton = (Button) findViewById(R.id.bind_bank_card);
        bankNameEdit = (EditText) findViewById(R.id.bank_name);
        usernameEdit = (ClearEditText) findViewById(R.id.bank_username);
        cardNumberEdit = (EditText) findViewById(R.id.bank_card);
        usernameTipsIcon = (ImageView) findViewById(R.id.bank_username_tips);
        backLayout = (RelativeLayout)findViewById(R.id.back_rt);
        bindButton.setText("验证银行卡");
        bindListeners();
        // The user info request runs on every create, including recreation, and shows the loading
        // dialog until it finishes or fails.
        loadUserInfo();
    }

    @Override
    protected void onResume(){
       super.onResume();
       //页面统计
       Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(BankInfoNewOrReplaceActivity.this), "dianping_nova");
       //页面统计
       Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_mucmvr2x");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("mBankId", bankId);
            outState.putInt("mCardId", cardId);
        }
    }

    /**
     * 校验所有输入是否正确，需要设置给{@link #bindButton} 是否 enable
     * @return
     */
    private boolean isInputValid() {
        // Returns true only if all three fields are non-empty and the card number has at least 12
        // digits once spaces are removed, e.g. "6222 0212 3456" gives 12 and passes while "6222
        // 0212 345" does not. While the name field has focus, it also shows the tip icon for an
        // empty name and hides it otherwise.
        final String bankname = bankNameEdit.getEditableText().toString();
        final String username = usernameEdit.getEditableText().toString();
        final String cardnumber = cardNumberEdit.getEditableText().toString();
        //持卡人要与实名认证一致
        if (usernameEdit.hasFocus()) {
            usernameTipsIcon.setVisibility(TextUtils.isEmpty(username)? View.VISIBLE: View.GONE);
        }
        return !TextUtils.isEmpty(bankname) && !TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(cardnumber) && cardnumber.replaceAll(" ","").length() >= 12;
    }

    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of any watched field, including programmatic setText calls, so
            // the button state always follows the fields.
            bindButton.setEnabled(isInputValid());
        }
    }

    protected void addCardNumberFormatter(final EditText cardNumberEdit){
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            // previousLength and currentLength compare the text length before and after each
            // change. textBuilder holds a copy of the new text to reformat.
            int previousLength = 0;
            int currentLength = 0;
            boolean formatPending = false;
            int cursorPosition = 0;
            private char[] charBuffer;
            int spaceCount = 0;

            private StringBuffer textBuilder = new StringBuffer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                // textBuilder is emptied here so that onTextChanged can refill it with exactly the
                // new text.
                previousLength = s.length();
                if(textBuilder.length() > 0){
                    textBuilder.delete(0, textBuilder.length());
                }

                int spaceNum = 0;
                for(int i=0;i<s.length();i++){
                    if(s.charAt(i) == ' '){
                        spaceNum++;
                    }
                }
                spaceCount = spaceNum;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                currentLength = s.length();
                textBuilder.append(s.toString());

                // formatPending works as a toggle that stops re-entry. A real edit sets it, and
                // the nested change caused by setText in afterTextChanged finds it still set and
                // clears it, so the nested afterTextChanged does nothing. Edits that keep the
                // length, or that leave three or fewer characters, are never reformatted.
                if(currentLength == previousLength || currentLength <= 3){
                    formatPending = false;
                }else if(!formatPending){
                    formatPending = true;
                }else{
                    formatPending = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(formatPending){
                    // The cursor position is read from the text before reformatting, so it counts
                    // any spaces already present.
                    cursorPosition = cardNumberEdit.getSelectionEnd();
                    //去掉textBuilder中所有的空格
                    int i = 0;
                    while (i < textBuilder.length()) {
                        if (textBuilder.charAt(i) == ' ') {
                            textBuilder.deleteCharAt(i);
                        }else{
                            i++;
                        }
                    }
                    int count = 0;
                    // Inserting at 4, 9, 14 and 19 while the length grows yields groups of four
                    // digits separated by single spaces, e.g. 16 digits become 6222 0212 3456
                    // 7890. At most four spaces are added, so digits past the twentieth join the
                    // last group, and exactly four digits get no trailing space.
                    for (int j = 0; j < textBuilder.length(); j++) {
                        if (j == 4 || j == 9 || j == 14 || j == 19) {
                            textBuilder.insert(j,(char) 32);
                            count++;
                        }
                    }
                    // The cursor goes after the same digits as before, plus the spaces among them,
                    // e.g. typing the fifth digit of "62220" gives "6222 0", and the cursor goes from 5 to 6.
                    int digitsBeforeCursor = 0;
                    for (int k = 0; k < cursorPosition && k < s.length(); k++) {
                        if (s.charAt(k) != ' ') {
                            digitsBeforeCursor++;
                        }
                    }
                    // Adds one space for each full group of four digits before the cursor, capped
                    // by the number of spaces actually inserted. For example, nine digits before
                    // the cursor give 9 + min(8 / 4, 2) = 11, which is just after the ninth digit
                    // in 6222 0212 3.
                    cursorPosition = digitsBeforeCursor + Math.min(Math.max(digitsBeforeCursor - 1, 0) / 4, count);
                    charBuffer = new char[textBuilder.length()];
                    textBuilder.getChars(0, textBuilder.length(), charBuffer, 0);
                    String str = textBuilder.toString();
                    // The clamp keeps the selection inside the new text, since setSelection throws
                    // for positions past its end.
                    if(cursorPosition > str.length()){
                        cursorPosition = str.length();
                    }else if(cursorPosition < 0){
                        cursorPosition = 0;
                    }

                    // Replacing the whole text moves the cursor, so the computed position is
                    // applied right after.
                    cardNumberEdit.setText(str);
                    Selection.setSelection(cardNumberEdit.getText(), cursorPosition);
                    formatPending = false;
                }
            }
        });
    }

    //银行选择回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result leaves the bank fields unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_BANK_LIST:
                SupportBank choosenBank = data.getParcelableExtra("bankInfo");
                if (choosenBank != null) {
                    // Setting the name triggers the validity watcher, so picking a bank can enable
                    // the button.
                    bankNameEdit.setText(choosenBank.name);
                    bankId = choosenBank.bankId;
                }
                break;
        }
    }

    private void submitBankCard() {
        //检验各输入框不能为空
        final String bankname = bankNameEdit.getEditableText().toString();
        final String username = usernameEdit.getEditableText().toString();
        final String cardnumber = cardNumberEdit.getEditableText().toString();

        // Only emptiness is checked here. The digit-count rule lives in isInputValid, which gates
        // the button.
        if (TextUtils.isEmpty(bankname) || TextUtils.isEmpty(cardnumber) || TextUtils.isEmpty(username)) {
            Toast.makeText(BankInfoNewOrReplaceActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        //发请求
        String cardNo = cardnumber.replaceAll(" ","");
        BindbankcardBin bin = new BindbankcardBin();
        bin.cacheType = CacheType.DISABLED;
        bin.bankcardid = cardId;
        bin.bankid = bankId;
        bin.realName = username;
        // Spaces are stripped before encryption, so the encrypted value covers the bare digits
        // only.
        bin.cardno = EncryptUtil.encrypt(cardNo);
        MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(), bindHandler);
    }

    @Override
    public void onClick(View v) {
        // The submit button and the tip icon share this handler, which dispatches by view id.
        switch (v.getId()) {
            case R.id.bind_bank_card:
                submitBankCard();
                break;
            case R.id.bank_username_tips:
                CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(BankInfoNewOrReplaceActivity.this)
                        .setTitleText("持卡人说明")
                        .setMessageText("为了您的账户安全，只能绑定持卡人与实名认证为同一人的银行卡。")
                        .setPositiveButtonText("知道了", null);
                dialogBuilder.buildDialog().show();
                break;
        }
    }

}
