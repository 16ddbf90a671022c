/*
 * Keeps one WebSocket connection to the live-load debug server, sends handshake, ping and log
 * messages as JSON envelopes, and turns incoming file changes into a local broadcast and an Rx
 * stream. The constructor starts a handler thread and connects; onOpen completes socketFuture,
 * sends the handshake and, on the first open only, starts a ping every 3000 ms. Each ping is
 * recorded in pingAcks as unacknowledged, a tag "4" reply marks it acknowledged, and 1000 ms later
 * a check probes the socket if no reply came. Envelopes that fail to send wait in pendingMessages
 * and are retried before the next send.
 */
package com.dianping.picassocontroller.debug;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dianping.jscore.SimpleSettableFuture;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * PicassoController
 */

public class LiveLoadWebSocketClient extends WebSocketListener {

    private final Handler handler;
    /**
     * Id for the next outgoing envelope, starting at 300000 and incremented inside the
     * synchronized send methods.
     */
    private int messageId;
    private String clientUuid;
    /**
     * Set on the first open, so later opens after a reconnect resend the handshake without
     * starting a second ping loop.
     */
    private Boolean handshakeSent;
    /**
     * True from scheduling a reconnect until connect runs, so repeated failures or closes don't
     * stack reconnect tasks.
     */
    private Boolean reconnecting;
    public String token;
    /**
     * Envelopes whose send returned false, kept until a later send accepts them.
     */
    private ArrayList<String> pendingMessages;
    /**
     * Ping id mapped to whether its tag "4" reply has arrived; sendPing adds entries and the
     * timeout check removes them.
     */
    private ConcurrentHashMap<String, Boolean> pingAcks;

    private static final int MSG_PING = 1;
    private static final int MSG_ACK_TIMEOUT = 2;

    /**
     * Replaced by each connect and completed in onOpen; getSocket waits up to 5000 ms on it.
     */
    private volatile SimpleSettableFuture<WebSocket> socketFuture = new SimpleSettableFuture<>();

    private static volatile LiveLoadWebSocketClient instance = null;

    private final PublishSubject<JSONObject> changes = PublishSubject.create();

    public static LiveLoadWebSocketClient getInstance() {
        // Double-checked locking; the field is volatile so other threads see the instance only
        // once it is fully built.
        if (instance == null) {
            synchronized (LiveLoadWebSocketClient.class) {
                if (instance == null) {
                    instance = new LiveLoadWebSocketClient();
                }
            }
        }
        return instance;
    }

    public LiveLoadWebSocketClient() {
        this.messageId = 300000;
        this.clientUuid = UUID.randomUUID().toString();
        this.pendingMessages = new ArrayList<>();
        this.handshakeSent = false;
        this.pingAcks = new ConcurrentHashMap<>();
        HandlerThread handlerThread = new HandlerThread("LiveLoadWebSocket");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PING:
                        sendPing();
                        // Re-posts itself, so once started the ping repeats every 3000 ms on the
                        // handler thread.
                        sendEmptyMessageDelayed(MSG_PING, 3000);
                        break;
                    case MSG_ACK_TIMEOUT:
                        String pingId = (String) msg.obj;
                        // Runs 1000 ms after the ping; if no reply with the same id has arrived,
                        // reconnect probes the socket.
                        if (!pingAcks.get(pingId)) {
                            reconnect();
                        }
                        // Removed either way, so the map holds only pings still awaiting their
                        // check.
                        pingAcks.remove(pingId);
                        break;
                    default:
                        break;
                }
            }
        };
        // Opened last: onFailure posts to the handler, and onOpen reads the fields set above.
        connect();
    }

    /*
    pendingMessages队列缓存尚未发送成功的消息.
    在发送其他消息之前,先循环遍历pendingMessages队列,尝试发送这些消息.
    成功发出后,再从队列中删除这个消息.
     */
    private void sendOrQueue(String msg) {
        for (Iterator<String> it = pendingMessages.iterator(); it.hasNext(); ) {
            String m = it.next();
            if (getSocket().send(m)) {
                it.remove();
            }
        }
        if (!getSocket().send(msg)) {
            pendingMessages.add(msg);
        }
    }

    private WebSocket getSocket() {
        return socketFuture.get(5000);
    }

    private void broadcastFileChange(String layoutFileName) {
        // Nothing is broadcast until globalContext is set; receivers of the action
        // PicassoJSFileChanged read the change JSON from the fileChange extra.
        if (PicassoEnvironment.globalContext != null) {
            Intent intent = new Intent();
            intent.setAction("PicassoJSFileChanged");
            intent.putExtra("fileChange", layoutFileName);
            LocalBroadcastManager.getInstance(PicassoEnvironment.globalContext).sendBroadcast(intent);
        }
    }

    private void connect() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttp3Wrapper.wrap(builder);
        OkHttpClient client = builder
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        Request request = new Request.Builder().url("ws://appmock.example/netherswap/websocket/app/ws").build();
        // A fresh future is made before opening, so getSocket calls after a reconnect wait for the
        // new socket instead of the old one.
        socketFuture = new SimpleSettableFuture<>();
        client.newWebSocket(request, this);
        // Clearing the flag here lets a later failure or failed probe schedule another reconnect.
        reconnecting = false;
    }

    private void schedulePing() {
        handler.sendEmptyMessage(MSG_PING);
    }

    private void reconnect() {
        if (!this.reconnecting) {
            // The probe text tells a socket that still accepts writes from a dead one; only a
            // refused send leads to a new connection 2000 ms later.
            if (!getSocket().send("ConnectTest")) {
                scheduleReconnect();
            }
        }
    }

    private void scheduleReconnect() {
        // Set before posting, so reconnect and onFailure calls made in the meantime skip
        // scheduling another connect.
        this.reconnecting = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 2000);
    }

    private synchronized void sendHandshake() {
        JSONBuilder json = new JSONBuilder();
        // Tags sent by this class: "0" here, "1" from sendMessage and "4" from sendPing; the
        // server's "2" carries file changes and its "4" acknowledges pings.
        json.put("id", String.valueOf(messageId++));
        json.put("tag", "0");
        json.put("token", this.token);
        JSONBuilder data = new JSONBuilder();
        data.put("uuid", this.clientUuid);
        json.put("data", data);
        sendOrQueue(json.toString());
    }

    private synchronized void sendPing() {
        JSONBuilder json = new JSONBuilder();
        String id = String.valueOf(messageId++);
        json.put("id", id);
        json.put("tag", "4");
        json.put("token", this.token);
        JSONBuilder data = new JSONBuilder();
        data.put("uuid", clientUuid);
        data.put("message", "ping");
        json.put("data", data);
        sendOrQueue(json.toString());
        // The reply's id must equal this id for the ping to count as acknowledged when the check
        // runs 1000 ms later.
        pingAcks.put(id, false);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_ACK_TIMEOUT, id), 1000);
    }

    /**
     * The file changes (tag "2" data) as they arrive, for the older debug service's subscribers.
     */
    public Observable<JSONObject> getChangeObservable() {
        return changes;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * Sends text to the server as a tag "1" envelope carrying the caller's type number; render
     * errors, for example, are reported with type 0.
     */
    public synchronized void sendMessage(String msg, int type) {
        JSONBuilder json = new JSONBuilder();
        json.put("id", String.valueOf(messageId++));
        json.put("tag", "1");
        json.put("token", this.token);
        JSONBuilder data = new JSONBuilder();
        data.put("uuid", this.clientUuid);
        data.put("type", String.valueOf(type));
        data.put("message", msg);
        json.put("data", data);
        sendOrQueue(json.toString());
    }

    public void closeSocket() {
        getSocket().cancel();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d("WebSocket", "onClosed");
        // Both closing and closed go through the reconnect probe rather than reconnecting
        // directly.
        reconnect();
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d("WebSocket", "onClosing");
        reconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.d("WebSocket", "onFailure");
        // A failure cancels the failed socket and schedules a new connection 2000 ms later.
        webSocket.cancel();
        if (!this.reconnecting) {
            scheduleReconnect();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(text);
            // The data object of a tag "2" message is broadcast as a string and then pushed to
            // subscribers of getChangeObservable.
            if (dataJson.optString("tag").equals("2")) {
                JSONObject dataJ = dataJson.optJSONObject("data");
                broadcastFileChange(dataJ.toString());
                changes.onNext(dataJ);
            }
            if (dataJson.optString("tag").equals("4")) {
                // Marks the ping acknowledged for the pending timeout check, which reads this map.
                pingAcks.put(dataJson.optString("id"), true);
            }
        } catch (JSONException e) {
            // Text that isn't valid JSON is logged and ignored.
            e.printStackTrace();
        }

    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.d("WebSocket", "接收byteString消息");
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d("WebSocket", "onOpen");
        // Completing the future releases any getSocket callers waiting on this connection.
        socketFuture.set(webSocket);
        sendHandshake();
        if (!handshakeSent) {
            schedulePing();
            handshakeSent = true;
        }
    }
}
