/*
 * Keeps one socket connection to the push server on a background thread and reconnects after each
 * loss until stopped. onStartCommand starts that thread, closes the socket on a reconnect request,
 * or stops everything. The thread shares the stopped flag, the socket and the thread reference
 * with the service's calls through volatile fields. run registers with the server and hands each
 * line to onServerLine, which stores new tokens, filters expired or repeated messages, delivers
 * the rest and reports a statistics code for each message.
 */
package com.dianping.base.push.pushservice.dp.impl3v8;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Preferences;
import com.dianping.base.push.pushservice.ProcessSafePreferences;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.dianping.base.push.pushservice.StatisticsHelper;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.dp.PushService;
import com.dianping.base.push.pushservice.util.TimeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * The connection to the push server. The server's address ("host:port") is the setting
 * SERVER_ADDRESS in the push preferences, DEFAULT_SERVER_ADDRESS when unset. Both sides send one
 * JSON object a line: the client registers with {"type":"register","appkey","token","package",
 * "sdkversion"}; the server answers {"type":"token","token"} when it gives a new token, and sends
 * {"type":"message","pushmsgid","passthrough","title","content","url","expired",...} for each push.
 * A lost connection is tried again after Preferences.RECONNECT_INTERVAL ms.
 */
public class PushServiceImpl implements PushService {
    private static final String TAG = "DPPush";
    public static final String SERVER_ADDRESS = "serverAddress";
    public static final String DEFAULT_SERVER_ADDRESS = "localhost:12621";
    private static final int DEFAULT_RECONNECT_INTERVAL = 30 * 1000;
    private static final int NOTIFY_TYPE_PASS_THROUGH = 1;

    private Context context;
    /**
     * Set by stopService and cleared when onStartCommand starts a new thread; run checks it before
     * each attempt and after each loss.
     */
    private volatile boolean stopped;
    /**
     * Holds the socket of the attempt in progress, so that closeSocket, called from another
     * thread, can break a blocking connect or read.
     */
    private volatile Socket socket;
    /**
     * Only the thread held here may keep looping; a replaced thread sees that it no longer matches
     * and exits.
     */
    private volatile Thread connectionThread;

    @Override
    public void initService(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreateService(Service service) {
    }

    /**
     * Synchronized keeps two start commands from both seeing no live thread and starting two
     * threads.
     */
    @Override
    public synchronized int onStartCommand(Service service, Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopService(service);
            service.stopSelf();
            return Service.START_NOT_STICKY;
        }
        boolean reconnect = intent != null && ACTION_RECONNECT.equals(intent.getAction());
        if (reconnect) {
            // Closing the socket ends the blocked read in run. Because that thread stays alive, no
            // new thread is made, and it waits the reconnect interval before dialing again.
            closeSocket();
        }
        // A new thread is also made when stopped is set, for example on a start that follows a
        // stop; the old thread then exits on the identity check in run.
        if (connectionThread == null || !connectionThread.isAlive() || stopped) {
            stopped = false;
            connectionThread = new Thread(this::run, "DPPush-connection");
            connectionThread.start();
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroyService(Service service) {
        stopService(service);
    }

    @Override
    public void stopService(Context context) {
        stopped = true;
        closeSocket();
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    private String setting(String key, String def) {
        try {
            return ProcessSafePreferences.getInstance(context).getString(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    private void run() {
        while (!stopped && Thread.currentThread() == connectionThread) {
            PushProtocol.sendStatus(context, 1);
            Socket s = null;
            try {
                String address = setting(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
                // The last colon splits host from port: "localhost:12621" gives host "localhost"
                // and port 12621. An address without a colon, or with a bad port, throws here;
                // that counts as a failed attempt and leads to the reconnect wait.
                int colon = address.lastIndexOf(':');
                s = new Socket();
                // Published before connect so that closeSocket can abort a connect that is still
                // inside its 15-second timeout.
                socket = s;
                s.connect(new InetSocketAddress(address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1))), 15000);
                PushProtocol.sendStatus(context, 2);
                OutputStream out = s.getOutputStream();
                JSONObject register = new JSONObject();
                register.put("type", "register");
                register.put("appkey", Push.appKey);
                register.put("token", Push.getPushToken(context));
                register.put("package", context.getPackageName());
                register.put("sdkversion", Push.SDK_VERSION);
                out.write((register.toString() + "\n").getBytes("UTF-8"));
                out.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    onServerLine(line);
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString());
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (Exception ignored) {
                    }
                }
                // Clears the field only while it still holds this attempt's socket, so a replaced
                // thread can't wipe the socket of the thread that took over.
                if (socket == s) {
                    socket = null;
                }
            }
            PushProtocol.sendStatus(context, 3);
            if (stopped || Thread.currentThread() != connectionThread) {
                break;
            }
            PushProtocol.sendStatus(context, 4);
            try {
                Thread.sleep(ProcessSafePreferences.getInstance(context)
                        .getInt(Preferences.RECONNECT_INTERVAL, DEFAULT_RECONNECT_INTERVAL));
            } catch (Exception e) {
                // An interrupt, or a failed read of the interval, ends the loop instead of
                // retrying at once.
                break;
            }
        }
    }

    /**
     * One line from the server. A message past its "expired" time is counted as 103, one already
     * received as 102, and a new one as 101 (pass-through messages go to the app's receivers,
     * others are shown as notifications).
     */
    void onServerLine(String line) {
        try {
            JSONObject json = new JSONObject(line);
            String type = json.optString("type");
            if ("token".equals(type)) {
                String token = json.optString("token");
                // Only a non-empty token that differs from the stored one is saved and announced,
                // so a repeat of the same token sends no broadcast.
                if (!TextUtils.isEmpty(token) && !token.equals(Push.getPushToken(context))) {
                    ProcessSafePreferences.getInstance(context).putString(Preferences.PUSH_TOKEN, token);
                    PushProtocol.sendToken(context);
                }
            } else if ("message".equals(type)) {
                String pushMsgId = json.optString("pushmsgid");
                long expired = json.optLong("expired", 0L);
                int code;
                // An expired value of 0, or no value, means the message never expires. Otherwise,
                // for example, expired 1000 against a current time of 2000 gives code 103, and
                // nothing is delivered.
                if (expired != 0L && expired <= TimeUtils.getCurrentTimeMillis(context)) {
                    code = 103;
                } else if (PushNotificationHelper.getInstance(context).isMessageReceived(pushMsgId)) {
                    code = 102;
                } else {
                    if (json.optInt("passthrough", 0) == NOTIFY_TYPE_PASS_THROUGH) {
                        // The id is recorded before the broadcast, so a second copy of this
                        // message is counted as 102 and not delivered again.
                        PushNotificationHelper.getInstance(context).recordMessage(pushMsgId);
                        PushProtocol.handleMessage(context, json);
                    } else {
                        PushNotificationHelper.getInstance(context).showNotification(json);
                    }
                    code = 101;
                }
                JSONObject extra = new JSONObject();
                extra.put("groupid", json.optString("groupid", ""));
                extra.put("pushmsgid", pushMsgId);
                extra.put("type", json.optInt("pushchannel", 1));
                StatisticsHelper.getInstance(context).reportLog(StatisticsProtocol.encode(context, code, extra));
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
    }
}
