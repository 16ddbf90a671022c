/*
 * Stand-in for the Umeng feedback SDK (ConversationActivity): the SDK's conversation screen, a plain one:
 * the messages sent so far, a text field and a send button. A message is kept on the device with the
 * user's details that the app gave the agent (the vendor's server can't be had); an empty one is not sent.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends Activity {

    static final String KEY_CONVERSATION = "conversation";

    private ArrayAdapter<String> replies;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        ListView list = new ListView(this);
        replies = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(replies);
        input = new EditText(this);
        input.setHint("请输入您的意见或建议");
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input.getText().toString().trim());
            }
        });

        LinearLayout bar = new LinearLayout(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        show();
    }

    /** Keeps the message with the user's details and shows it; an empty one is refused. */
    private void send(String content) {
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONArray conversation = conversation();
            JSONObject reply = new JSONObject();
            reply.put("content", content);
            reply.put("created_at", System.currentTimeMillis());
            reply.put("contact", new JSONObject(FeedbackAgent.store(this).getString(FeedbackAgent.KEY_USER_INFO, "{}")));
            conversation.put(reply);
            FeedbackAgent.store(this).edit().putString(KEY_CONVERSATION, conversation.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        input.setText("");
        show();
    }

    private void show() {
        replies.clear();
        try {
            JSONArray conversation = conversation();
            for (int i = 0; i < conversation.length(); i++) {
                replies.add(conversation.getJSONObject(i).getString("content"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray conversation() throws JSONException {
        return new JSONArray(FeedbackAgent.store(this).getString(KEY_CONVERSATION, "[]"));
    }
}
