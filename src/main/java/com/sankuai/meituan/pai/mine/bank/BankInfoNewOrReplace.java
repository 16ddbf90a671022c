/*
 * Lets the user enter a bank name, cardholder name and card number, submits them as a card
 * binding, then checks real-name status to choose a follow-up dialog. onCreate restores or reads
 * the card and bank ids, wires the listeners, then fetches the real name, which may fill and lock
 * the name field. One shared watcher on all three fields runs isFormValid after each edit, so the
 * bind button is enabled only for a complete form. A separate watcher regroups the card digits in
 * fours. The bank name comes back from BankListActivity through onActivityResult. The bind click
 * chains BindCardApi.bindCard into UserAuthApi2.getUserAuthDetail before showing a dialog whose
 * buttons finish the activity.
 */
package com.sankuai.meituan.pai.mine.bank;

import android.app.Activity;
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
import android.widget.Toast;

import com.sankuai.security.encoding.BytesEncoder;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.widget.ClearEditText;
import com.sankuai.meituan.pai.base.widget.CommonDialog;
import com.sankuai.meituan.pai.mine.bank.api.BindCardApi;
import com.sankuai.meituan.pai.mine.userauth.api.RealNameApi;
import com.sankuai.meituan.pai.mine.userauth.api.UserAuthApi2;
import com.sankuai.meituan.pai.mine.userauth.ui.RealNameAuthActivity;
import com.sankuai.meituan.pai.network.api.model.BankInfo;
import com.sankuai.meituan.pai.network.api.model.BindCardAdd;
import com.sankuai.meituan.pai.network.api.model.RealName;
import com.sankuai.meituan.pai.network.api.model.UserAuthDetail;

import roboguice.inject.InjectView;

public class BankInfoNewOrReplace extends BaseActivity3 implements View.OnClickListener {
    @InjectView(R.id.bank_name)
    private EditText bankNameEdit;
    @InjectView(R.id.bank_username)
    private ClearEditText usernameEdit;
    @InjectView(R.id.bank_card)
    private EditText cardNumberEdit;
    @InjectView(R.id.bank_username_tips)
    private ImageView usernameTipsView;
    @InjectView(R.id.bind_bank_card)
    private Button bindButton;

    // 0为新增
    private int cardId = 0, bankId = 0;

    /**
     * Returns null for a null context; the intent carries no card_id, so onCreate falls back to
     * cardId 0.
     */
    public static Intent createIntent(Context context) {
        if (context == null) {
            return null;
        }
        return new Intent(context, BankInfoNewOrReplace.class);
    }

    /**
     * Negative ids are clamped before being stored under "card_id", e.g. -5 becomes 0, the same
     * value onCreate uses when the extra is absent.
     */
    public static Intent createIntentWithCardId(Context context, int cardId) {
        if (context == null) {
            return null;
        }
        if (cardId < 0) {      //cardid==0，新增
            cardId = 0;
        }

        Intent intent = new Intent(context, BankInfoNewOrReplace.class);

        intent.putExtra("card_id", cardId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info_new_replace);

        setTitle("绑定银行卡");
        bindButton.setText("验证银行卡");

        // Saved state wins over the intent so a recreated activity keeps the bankId picked from
        // the list, which the intent never carries; these keys must match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            cardId = savedInstanceState.getInt("mCardId", 0);
            bankId = savedInstanceState.getInt("mBankId", 0);
        } else if (getIntent() != null) {
            cardId = getIntent().getIntExtra("card_id", 0);
        }
        // Listeners are attached before loadRealName so the name text it sets runs through
        // ButtonStateWatcher and re-evaluates the bind button.
        initListeners();
        loadRealName();
    }

    private void initListeners() {
        bindButton.setOnClickListener(this);

        // 点击银行名称时打开银行列表进行选择
        bankNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event, including a null one, consumes the touch so the
                // EditText's own touch handling (focus, cursor, keyboard) does not run and the
                // field takes its text from the list result.
                if (event == null) {
                    return true;
                }

                // Only the down event opens the list, so one tap starts one BankListActivity;
                // request code 110 is the one onActivityResult checks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(BankInfoNewOrReplace.this, BankListActivity.class);
                    startActivityForResult(intent, 110);
                }
                return true;

            }
        });

        usernameTipsView.setOnClickListener(this);

        addCardNumberFormatter(cardNumberEdit);       // 卡号每四位加一个空格

        // One watcher instance serves all three fields, so an edit in any of them recomputes
        // isFormValid.
        ButtonStateWatcher watcher = new ButtonStateWatcher();
        cardNumberEdit.addTextChangedListener(watcher);
        usernameEdit.addTextChangedListener(watcher);
        bankNameEdit.addTextChangedListener(watcher);

        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                usernameEdit.onFocusChange(v, hasFocus);    // 保留ClearEditText自身的焦点处理

                // The tip icon is hidden while the name field has focus and shown when it loses
                // it, but only when the field holds text; with empty text its visibility stays as
                // isFormValid last set it.
                if (!TextUtils.isEmpty(usernameEdit.getEditableText().toString())) {
                    usernameTipsView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // bankId must be saved because, after a list pick, it exists only in this activity and
            // not in the launching intent.
            outState.putInt("mBankId", bankId);
            outState.putInt("mCardId", cardId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "bankInfo" extra and request code 110 match BankListActivity's result and the
        // request started from the bank name field; a cancelled pick keeps the old name and
        // bankId.
        if (resultCode == Activity.RESULT_OK &&
                data != null && requestCode == 110) {            //银行列表

            BankInfo info = data.getParcelableExtra("bankInfo");
            if (info != null) {
                // Setting the text fires ButtonStateWatcher, so picking a bank can enable the
                // button.
                bankNameEdit.setText(info.getName());
                bankId = info.getId();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_bank_card:     // 申请验证银行卡
                String bankName = bankNameEdit.getEditableText().toString();
                String userName = usernameEdit.getEditableText().toString();
                String cardNumber = cardNumberEdit.getEditableText().toString();

                // Only emptiness is checked here; the 12-digit minimum lives in isFormValid, which
                // decides whether the button is enabled at all.
                if (TextUtils.isEmpty(bankName)
                        || TextUtils.isEmpty(cardNumber)
                        || TextUtils.isEmpty(userName)) {
                    Toast.makeText(BankInfoNewOrReplace.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                BindCardAdd bindCardAdd = new BindCardAdd();
                bindCardAdd.setBankId(bankId);
                // cardId 0 is sent when the activity was opened without a positive card id.
                bindCardAdd.setCardId(cardId);
                bindCardAdd.setName(userName);

                // The spaces inserted by the formatter are stripped before encoding, e.g. "1234
                // 5678 9012" becomes twelve digits; the request carries only the BytesEncoder
                // output, not the raw number.
                String cardNo = cardNumber.replaceAll(" ", "");
                byte[] original = cardNo.getBytes();
                String encoded = BytesEncoder.encode(original);
                bindCardAdd.setCardNo(encoded);

                // The progress dialog stays up across both requests and is hidden on each failure
                // and when the auth detail arrives.
                showProgressDialog(R.string.loading);

                BindCardApi.bindCard(this, bindCardAdd, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The auth detail is fetched only after the bind succeeds; its status
                        // picks the follow-up dialog.
                        UserAuthApi2.getUserAuthDetail(BankInfoNewOrReplace.this, new ResultCallback<UserAuthDetail>() {
                            @Override
                            public void onSuccess(UserAuthDetail userAuthDetail) {
                                hideProgressDialog();

                                // Statuses 0, 3 and -1 offer the real-name screen, 1 and 2 show a
                                // wait notice; any other status shows no dialog and leaves the
                                // activity open.
                                switch (userAuthDetail.getStatus()) {
                                    case 0:
                                    case 3:
                                    case -1:
                                        new CommonDialog.AlertDialogBuilder(BankInfoNewOrReplace.this)
                                                .setTitle("验证提交成功")
                                                .setMessage("银行卡正在验证中，还差一步实名认证您就可使用银行卡提现")
                                                .setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(BankInfoNewOrReplace.this, RealNameAuthActivity.class);
                                                        startActivity(intent);
                                                        // Finishing right after starting
                                                        // RealNameAuthActivity removes the filled form from
                                                        // the back stack.
                                                        finish();
                                                    }
                                                })
                                                .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Cancelling the dialog also finishes, so neither
                                                // button nor cancel leaves the form open.
                                                finish();
                                            }
                                        }).create().show();
                                        break;
                                    case 1:
                                    case 2:
                                        new CommonDialog.AlertDialogBuilder(BankInfoNewOrReplace.this)
                                                .setTitle("验证提交成功")
                                                .setMessage("银行卡正在验证中，可能需要几分钟时间，请您耐心等待")
                                                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                finish();
                                            }
                                        }).create().show();
                                        break;
                                }
                            }

                            @Override
                            public void onFailure() {
                                // On either failure the dialog is hidden and the form keeps its
                                // input, so the user can press the button again.
                                hideProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        hideProgressDialog();
                    }
                });
                break;

            case R.id.bank_username_tips:           //持卡人说明
                // The negative button has no listener, so closing this dialog leaves the form as
                // it was.
                new CommonDialog.AlertDialogBuilder(this)
                        .setTitle("持卡人说明")
                        .setMessage("为了您的账户安全，只能绑定持卡人与实名认证为同一人的银行卡。如需获取更多帮助请通过意见反馈联系我们")
                        .setNegativeButton("知道了", null).create().show();
                break;
        }
    }

    //加载姓名
    private void loadRealName() {
        // The field is reset to empty and editable and the button disabled before the request;
        // afterwards only a watcher-triggered isFormValid can enable it, whether the name arrives
        // or the user types one after a failure.
        showProgressDialog(R.string.loading);
        usernameEdit.setFocusable(true);
        usernameEdit.setText("");
        // 默认状态为不能绑定，等到姓名从网络上拉回，且合理后，才允许绑定
        bindButton.setEnabled(false);
        RealNameApi.getRealName(this, 1, new ResultCallback<RealName>() {
            @Override
            public void onSuccess(RealName realName) {
                hideProgressDialog();
                // Only status 1 with a non-empty name fills the field and makes it unfocusable, so
                // the holder name cannot be changed; in every other case the user must type it.
                if (realName != null && realName.getStatus() == 1 && !TextUtils.isEmpty(realName.getName())) {
                    usernameEdit.setFocusable(false);
                    usernameEdit.setText(realName.getName());
                }
            }

            @Override
            public void onFailure() {
                hideProgressDialog();
            }
        });
    }

    // 输入不完整时返回false
    private boolean isFormValid() {
        boolean result = false;
        String bankName = bankNameEdit.getEditableText().toString();
        String userName = usernameEdit.getEditableText().toString();
        String cardNumber = cardNumberEdit.getEditableText().toString();

        // While the name field has focus the tip icon tracks its text: visible when empty, hidden
        // once something is typed.
        if (usernameEdit.hasFocus()) {
            usernameTipsView.setVisibility(TextUtils.isEmpty(userName) ? View.VISIBLE : View.GONE);
        }

        // All three fields must be non-empty and the card must have at least 12 digits after
        // removing spaces, e.g. "1234 5678 901" gives 11 and fails, "1234 5678 9012" gives 12 and
        // passes.
        if (!TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(userName)
                && !TextUtils.isEmpty(cardNumber)) {
            String cardNo = cardNumber.replaceAll(" ", "");
            if (cardNo.length() >= 12) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Attaches a watcher that rewrites the card text in groups of four separated by spaces and
     * puts the cursor back after the same number of digits.
     */
    protected void addCardNumberFormatter(EditText editText) {
        TextWatcher watcher = new TextWatcher() {
            // lastLength and currentLength come from the before and on callbacks; pendingFormat
            // carries the decision from onTextChanged to afterTextChanged and also stops the
            // watcher from reformatting its own setText.
            int lastLength = 0, currentLength = 0;
            boolean pendingFormat = false;
            int cursorPosition = 0;
            int spaceCount = 0;

            private StringBuffer buffer = new StringBuffer();
            private char digits[];

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
                // The buffer is emptied here so that onTextChanged leaves it holding only the new
                // full text.
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }

                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        spaceCount++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
                buffer.append(s.toString());

                // A length change once the text is longer than 3 characters schedules a reformat;
                // when pendingFormat is already true, as during this watcher's own setText, it is
                // cleared instead, so the rewrite does not loop.
                if (currentLength != lastLength && currentLength > 3 && !pendingFormat) {
                    pendingFormat = true;
                } else {
                    pendingFormat = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing a fifth digit after "1234" gives buffer "12345" and cursor 5,
                // which ends as "1234 5" with the cursor at 6.
                if (pendingFormat) {
                    cursorPosition = editText.getSelectionEnd();

                    int i = 0;
                    // 先清空原来所有空格
                    while (i < buffer.length()) {
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }

                    // 逐个加入空格
                    int newSpaceCount = 0;
                    // Insertion points 4, 9, 14 and 19 count the spaces already inserted into the
                    // growing buffer, so each lands after another four digits: "1234567890"
                    // becomes "1234 5678 90" with newSpaceCount 2.
                    for (int j = 0; j < buffer.length(); j++) {
                        //从第四位开始每隔4加一个空
                        if (j == 4 || j == 9 || j == 14 || j == 19) {
                            buffer = buffer.insert(j, ' ');
                            newSpaceCount++;
                        }
                    }

                    // 按光标前的字符数和其前面的空格数重新定位光标
                    int digitsBeforeCursor = 0;
                    // Digits left of the old cursor are counted in the unformatted text so spaces
                    // already there do not shift the result.
                    for (int k = 0; k < cursorPosition && k < s.length(); k++) {
                        if (s.charAt(k) != ' ') {
                            digitsBeforeCursor++;
                        }
                    }
                    // One space precedes each full group of four before the cursor, capped by the
                    // spaces inserted: 8 digits before the cursor gives 8 + 7/4 = 9, just after
                    // "1234 5678"; 9 digits gives 9 + 2 = 11.
                    cursorPosition = digitsBeforeCursor
                            + Math.min(Math.max(digitsBeforeCursor - 1, 0) / 4, newSpaceCount);

                    digits = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), digits, 0);
                    String result = buffer.toString();

                    // 光标和结果长度不符预防性修复
                    if (cursorPosition > result.length()) {
                        cursorPosition = result.length();
                    } else if (cursorPosition < 0) {
                        cursorPosition = 0;
                    }

                    // setText re-enters this watcher and ButtonStateWatcher; pendingFormat is
                    // still true at that point, which turns the nested pass into a no-op, so it is
                    // reset only afterwards.
                    editText.setText(result);
                    Selection.setSelection(editText.getText(), cursorPosition);
                    pendingFormat = false;
                }
            }
        };

        editText.addTextChangedListener(watcher);
    }

    /**
     * 按钮状态跟随form输入变化
     */
    private class ButtonStateWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of the three fields, including the programmatic setText from
            // the bank pick, the real-name load and the card formatter.
            bindButton.setEnabled(isFormValid());
        }
    }
}
