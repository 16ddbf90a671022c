/*
 * Shows the title, time and content of one message. The message id comes from the launching intent
 * on a fresh start, or from the saved bundle after the activity is recreated. That id is fetched
 * through MessageApi on every onCreate. The callback either fills the three TextViews or shows a
 * toast for an empty or failed result.
 */
package com.sankuai.meituan.pai.mine.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.common.util.TimeFormatter;
import com.sankuai.meituan.pai.network.api.model.MessageInfo;

/**
 * 消息详情页面.
 */
public class MessageDetailActivity extends BaseActivity3 {

    /**
     * This is the extra key that newIntent writes and onCreate reads back. The list page puts the
     * same literal "msg_id" into its launch extras.
     */
    private static final String KEY_MSG_ID = "msg_id";

    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private long messageId;

    /**
     * Returns null when context is null, so callers must check the result before starting it.
     */
    public static Intent newIntent(Context context, long messageId) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, MessageDetailActivity.class);
            intent.putExtra(KEY_MSG_ID, messageId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_detail);
        // initViews must run after setContentView and before loadMessage, because the load
        // callback writes into these views.
        initViews();                                      // 初始化视图
        getToolbar().setTitle("消息详情");
        // A recreated activity reads the id saved under "mMsgId", not under KEY_MSG_ID. Either
        // path falls back to -1 when the key is missing, and -1 is still passed on to loadMessage.
        if (savedInstanceState == null) {                 // 获取消息id
            messageId = getIntent().getLongExtra(KEY_MSG_ID, -1);
        } else {
            messageId = savedInstanceState.getLong("mMsgId", -1);
        }
        loadMessage(messageId);                           // 获取消息详情
    }

    // 初始化视图
    private void initViews() {
        titleView = (TextView) findViewById(R.id.msg_title);
        timeView = (TextView) findViewById(R.id.msg_time);
        contentView = (TextView) findViewById(R.id.msg_content);
    }

    // 获取消息详情
    private void loadMessage(long messageId) {
        MessageApi.getMessageDetail(this, messageId, new ResultCallback<MessageInfo>() {
            @Override
            public void onSuccess(MessageInfo info) {
                if (info != null) {
                    titleView.setText(info.getTitle());                             // 标题
                    // createTime is multiplied by 1000 in long arithmetic before formatting, so
                    // 1500 becomes 1500000; the 1000L literal keeps large values from overflowing
                    // int.
                    timeView.setText(TimeFormatter.format(info.getCreateTime() * 1000L));    // 时间
                    contentView.setText(info.getContent());                         // 消息内容
                } else {
                    Toast.makeText(MessageDetailActivity.this, "获取消息详情为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(MessageDetailActivity.this, "获取消息详情失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mMsgId", messageId);
    }
}
