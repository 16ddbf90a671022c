package com.dianping.base.push.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONObject;

public class HWPushDetailActivity extends Activity {

    private static final String ACTION_CLICK_NOTIFICATION = "com.dianping.dpmtpush.CLICK_NOTIFICATION";
    private static final String ACTION_OPPO_PUSH = "dpmtpush.action.oppopush";

    /**
     * Fields missing from the JSON get defaults, with channel 1 here; if the JSON cannot be
     * parsed, whatever was added before the failure is still reported.
     */
    private void sendStatistics(Context context, int type, String jsonMsg) {
        JSONObject extraObj = new JSONObject();

        JSONObject msgJson;

        try {
            msgJson = new JSONObject(jsonMsg);
            extraObj.put("groupid", msgJson.optString("groupid", ""));
            extraObj.put("pushmsgid", msgJson.optString("pushmsgid", ""));
            extraObj.put("type", msgJson.optInt("pushchannel", 1));
        } catch (Exception e) {
            android.util.Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
        }
        String data = StatisticsProtocol.encode(context.getApplicationContext(), type, extraObj);
        StatisticsHelper.getInstance(context.getApplicationContext()).reportLog(data);
    }

    private void logBundle(Bundle bundle) {
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object value = bundle.get(key);
                String log = String.format("%s %s (%s)", key, value.toString(), value.getClass().getName());
                android.util.Log.d(HWPushDetailActivity.class.getSimpleName(), log);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = null;
        try {
            Intent pushIntent = getIntent();
            String payload = null;
            Uri uri = null;
            String action = pushIntent.getAction();
            // A null action throws here; the outer catch then ends the activity without launching
            // anything.
            android.util.Log.d(HWPushDetailActivity.class.getSimpleName(), action);
            if (action.equals(ACTION_OPPO_PUSH)) {
                Bundle bundle = pushIntent.getExtras();
                // bundle打印
                logBundle(bundle);
                payload = bundle.get("detail").toString();

                Uri.Builder uriBuilder = new Uri.Builder();
                // The payload is decoded here and re-encoded by appendQueryParameter, so
                // getQueryParameter below yields the decoded text.
                uriBuilder.scheme("dpmtpush").appendPath("push").appendQueryParameter("detail", Uri.decode(payload));
                uri = uriBuilder.build();
            } else if (action.equals(ACTION_CLICK_NOTIFICATION)) {
                Intent realIntent = pushIntent.getParcelableExtra("realIntent");
                if (realIntent != null) {
                    try {
                        sendStatistics(this, 201, pushIntent.getStringExtra("jsonMsg"));

                        // Pins the forwarded intent to this package, drops its selector and clears
                        // every URI grant flag, so it can only resolve inside this app and carries
                        // no URI permissions.
                        realIntent.setPackage(getPackageName());
                        realIntent.setSelector(null);
                        realIntent.setFlags(realIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        ActivityInfo targetInfo = realIntent.resolveActivityInfo(getPackageManager(), 0);
                        // Launches only when the target resolves to an exported activity; any
                        // failure is swallowed, and the statistic above has already been sent.
                        if (targetInfo != null && targetInfo.exported) {
                            startActivity(realIntent);
                        }
                    } catch (Throwable throwable) {
                    }
                }
                finish();
                return;
            } else {
                // Any failure on this path, including a null URI reaching toString below, is
                // caught by the outer handler.
                uri = pushIntent.getData();
            }

            android.util.Log.i(HWPushDetailActivity.class.getSimpleName(), uri.toString());

            payload = uri.getQueryParameter("detail");
            if (TextUtils.isEmpty(payload)) {
                // An empty or missing detail launches nothing and reports nothing.
                intent = null;
            } else {
                JSONObject extraObj = new JSONObject();
                try {
                    JSONObject detailObj = new JSONObject(payload);
                    // The URL may sit one level down, under a nested "detail" object.
                    if (detailObj.has("detail")) {
                        detailObj = detailObj.getJSONObject("detail");
                    }
                    // A missing "url" throws before the intent exists, so nothing launches, but a
                    // 201 report with an empty extra object still goes out.
                    String url = detailObj.getString("url");
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Restricting to this package keeps the VIEW intent from resolving to another
                    // app.
                    intent.setPackage(getPackageName());

                    extraObj.put("groupid", detailObj.optString("groupid", ""));
                    extraObj.put("pushmsgid", detailObj.optString("pushmsgid", ""));
                    // Channel defaults to 4 on this path, unlike the default of 1 in
                    // sendStatistics.
                    extraObj.put("type", detailObj.optInt("pushchannel", 4));
                } catch (Exception e) {
                    android.util.Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
                }

                String data = StatisticsProtocol.encode(this, 201, extraObj);
                StatisticsHelper.getInstance(getApplicationContext()).reportLog(data);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            intent = null;
        }
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        finish();
    }
}
