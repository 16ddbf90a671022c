/*
 * Keeps a push session alive over a long-lived tunnel. It logs in with a stored push token and
 * registers or unregisters command keys for SharkPushRequest callers. It hands each incoming push
 * payload to that key's callbacks and sends a receipt for every push. Outgoing commands are framed
 * as a header byte, a command byte and JSON text, then passed to RxBus as marked messages. Tunnel
 * events and inbound packets arrive through the subscription made in the constructor and are
 * routed by dispatchPacket. The usual order is: tunnel ready, registerPushToken, login response
 * (loginStatus becomes 2 and pending commands are sent in batches), then register responses that
 * update each command's status in commandStatuses. A worker Handler drives heartbeats, login and
 * register timeouts, connection checks with growing delays, and the wait imposed by a server
 * error.
 */
package com.dianping.sharkpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.util.Daemon;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.RxBus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 长连接推送服务，负责长连接命令的收发，以及处理与推送服务相关的各种逻辑
 *
 */
public class SharkPushService {

    /**
     * 协议版本
     */
    private static final String PROTOCOL_VERSION = "2.0";

    private static final String TAG = "sharkpush";
    /**
     * 消息Id常量定义
     */
    private static final int MSG_REQUEST_TIMEOUT = 1000;
    /**
     * Handler message codes for the worker handler, kept distinct by offsetting from
     * MSG_REQUEST_TIMEOUT: 1002, 1003, 1004 and 1005.
     */
    private static final int MSG_REGISTER_TIMEOUT = MSG_REQUEST_TIMEOUT + 2;
    private static final int MSG_HEARTBEAT = MSG_REQUEST_TIMEOUT + 3;
    private static final int MSG_CHECK_CONNECT = MSG_REQUEST_TIMEOUT + 4;
    private static final int MSG_RECONNECT_AFTER_ERROR = MSG_REQUEST_TIMEOUT + 5;//上次错误已经过了等待时间
    /**
     * Message codes that the constructor's subscriber acts on only when arg1 carries RX_MARKER;
     * they set or clear tunnelReady.
     */
    private static final int TUNNEL_READY = 10000;
    private static final int TUNNEL_BROKE = -10000;

    /**
     * Sent by notifyNeedConnect, with RX_MARKER, to ask for the tunnel to be built.
     */
    private static final int EVENT_NEED_CONNECT = 20000;
    /**
     * Value placed in arg1 of every message sent here. The subscriber handles tunnel, packet and
     * network codes only when arg1 equals it; EVENT_LOGIN_STATUS_CHANGE is handled only when it
     * does not.
     */
    private static final int RX_MARKER = 13579;

    /**
     * In milliseconds. It is the wait before a register command is retried and before a login
     * attempt counts as timed out. Each successful login replaces it with the server's "o" value.
     */
    private int commandTimeout = 30 * 1000; //30秒超时
    /**
     * 心跳间隔时间
     */
    private int heartbeatInterval = 60000 * 5;
    /**
     * 等待响应的注册命令
     */
    private ConcurrentHashMap<Integer, RegisterCommandRequest> registerRequests = new ConcurrentHashMap<Integer, RegisterCommandRequest>();
    /**
     * 登陆状态定义
     * 0:默认装填，未登录
     * 1:登陆中
     * 2:登陆成功 可以收发消息
     * 3:登陆失败, 链接被服务器阻断
     */
    private int loginStatus = 0;
    /**
     * Ids of the most recently delivered pushes, used by handlePushMessage to answer duplicates
     * with status -4; addRecentMsgId keeps it at 50 entries or fewer.
     */
    private final ArrayBlockingQueue<Long> recentMsgIds = new ArrayBlockingQueue<Long>(50);
    /**
     * 推送的command对应注册请求映射表
     */
    private ConcurrentHashMap<String, List<SharkPushRequest>> requestsByCommand = new ConcurrentHashMap<String, List<SharkPushRequest>>();
    /**
     * 记录注册命令的状态
     */
    private ConcurrentHashMap<String, PushCommandStatus> commandStatuses = new ConcurrentHashMap<String, PushCommandStatus>();
    /**
     * Keeps the push token under "spushtoken" across process restarts; read in the constructor and
     * written after each successful login.
     */
    private SharedPreferences prefs;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SharkPushService instance = null;
    /**
     * 推送令牌
     */
    private String pushToken;
    /**
     * 唯一标识
     */
    private String unionId;
    /**
     * 当前上次注册时使用的网络
     */
    private static int registeredNetType = 10003;
    /**
     * 当前网络信息
     */
    private static int currentNetType = 10003;
    /**
     * Created lazily on the first registerPushToken call, which reads the network type from it for
     * the login payload.
     */
    private NetworkInfoHelper networkInfoHelper;
    /**
     * Absolute time in milliseconds until which the server has told the client to stay quiet; 0
     * means no wait has been set. isConnectionBlocked compares it with the clock.
     */
    private long lastErrorTime = 0;
    /**
     * Set when a login is sent; used for the response time in the login report and in the login
     * timeout report.
     */
    private long registerStartTime;

    /**
     * Builds one outgoing frame: byte 0 is the constant 3, byte 1 is the command, and the payload
     * follows. Commands sent here are 1 login, 3 register, 6 receipt, 7 heartbeat, 10 sniffing
     * reply and 13 network state.
     */
    private void sendCommand(byte firstCmd, byte[] data) {
        byte headLen = 2;

        // A null payload yields a 2-byte frame holding only the header; otherwise the frame is
        // payload length plus 2.
        byte[] res = new byte[data == null ? headLen : data.length + headLen];
        res[0] = 3;
        res[1] = firstCmd;
        if (data != null) {
            System.arraycopy(data, 0, res, headLen, data.length);
        }
        // what=150 marks the frame as data to write to the tunnel, and arg1 carries RX_MARKER.
        Message msg = new Message();
        // 写入长连接通道
        msg.what = 150;
        msg.obj = res;
        //A identifier for Rx
        msg.arg1 = RX_MARKER;
        RxBus.a().a(msg);
    }

    /**
     * 添加到推送的消息ID表
     *
     * @param pushMsgId
     */
    private void addRecentMsgId(long pushMsgId) {
        // Drops the oldest id before adding, because the queue has a fixed capacity of 50 and
        // offer would otherwise fail. Duplicates are therefore caught only among the last 50
        // delivered pushes.
        if (recentMsgIds.size() >= 50) {
            recentMsgIds.poll();
        }

        recentMsgIds.offer(pushMsgId);
    }

    /**
     * 在主线程执行一个Runnable，检查当前线程是否在主线程
     *
     * @param runner
     */
    private void runOnMainThread(Runnable runner) {
        // Runs the callback inline when already on the main looper; otherwise it is posted to
        // mainHandler and runs later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runner.run();
        } else {
            mainHandler.post(runner);
        }
    }

    /**
     * 向服务器注册命令 action 0:1 取消注册 注册
     *
     * @param command
     */
    private void registerPushCmd(String command, int action) {
        // While blocked, nothing is sent and no timeout is armed, so this call will not retry on
        // its own. The command's status stays as the caller left it.
        if (isConnectionBlocked()) {
            return;
        }

        logDebug(TAG, "registerPushCmd  cmd:" + command + "  action:" + action);
        //将注册请求放入增加表
        RegisterCommandRequest registerCommandRequest = new RegisterCommandRequest(command, PushUtils
                .nextId(), action);
        // Stored under its request id before sending, so that handleRegisterResponse or the
        // timeout runnable can claim it.
        registerRequests.put(registerCommandRequest.requestId, registerCommandRequest);
        JSONObject request = new JSONObject();
        try {
            // Keys: "i" is the request id echoed in the response; "a" is 1 to register or 0 to
            // unregister; "c" is one command or several joined with "|".
            request.put("i", registerCommandRequest.requestId);
            request.put("a", action);
            request.put("c", command);
            sendCommand((byte) 3, request.toString().getBytes());
            // The request itself is the timeout runnable. It runs after commandTimeout unless
            // handleRegisterResponse removes it first.
            handler.postDelayed(registerCommandRequest, commandTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知底层，准备建链，进行登录
     */
    private synchronized void notifyNeedConnect() {
        // Asks for a connection only while on Wi-Fi; on any other network type this returns
        // without sending anything.
        if (NET_WIFI != currentNetType) {
            return;
        }
        Message msg = new Message();
        msg.what = EVENT_NEED_CONNECT;
        msg.arg1 = RX_MARKER;
        RxBus.a().a(msg);
    }

    /**
     * Sends a result to NVGlobal.d().pv3 when that is non-null, and always writes the same line to
     * Logan.a with argument 11.
     */
    private void reportStatus(String url, int statusCode, int reponseTime) {
        if (NVGlobal.d() != null) {
            NVGlobal.d().pv3(0, url, 0, 2, statusCode, 0, 0, reponseTime, null, 1);
        }
        Logan.a("SharkPushService-->" + url + " code:" + statusCode + " responseTime:" + reponseTime, 11);
    }

    /**
     * Reports an error for one command key to every request listed under it. After reporting, it
     * drops the timed requests and removes the key's status once no request is left.
     */
    private void notifyError(String command, final int errorCode, final String errorMsg) {
        List<SharkPushRequest> requests = requestsByCommand.get(command);
        if (requests == null || requests.size() <= 0) {
            return;
        }
        final List<SharkPushRequest> toBeDeleted = new ArrayList<SharkPushRequest>();
        for (final SharkPushRequest request : requests) {
            // Requests with a positive type are one-shot timed requests. Their pending timeout is
            // cancelled so it cannot raise a second error, and they are removed after the loop.
            if (request.getType() > 0) {
                handler.removeMessages(MSG_REQUEST_TIMEOUT, request);
                toBeDeleted.add(request);
            }
            // Auto-reconnecting requests get their callback on the main thread; the others are
            // called on the current thread.
            if (request.isAutoReconnect()) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        request.getCallback().onError(request.getKey(), errorCode, errorMsg);
                    }
                });
            } else {
                request.getCallback().onError(request.getKey(), errorCode, errorMsg);
            }
        }

        // Removed straight from the list rather than through removeRequest, so no unregister
        // command is sent for them.
        for (SharkPushRequest deleteRequest : toBeDeleted) {
            requests.remove(deleteRequest);
        }

        // With no request left, the status is dropped so a later addRequest starts again from
        // WAIT_REGISTER.
        if (requests.isEmpty()) {
            commandStatuses.remove(command);
        }
    }

    /**
     * Private; getInstance is the only way to build the service.
     */
    private SharkPushService() {
        super();
        // Loads the stored token; an empty token means the login payload omits "t".
        prefs = NVGlobal.b().getSharedPreferences("shark_push", Context.MODE_PRIVATE);
        pushToken = prefs.getString("spushtoken", "");

        unionId = NVGlobal.h();

        // tunnelReady, handler and mainHandler are declared at the end of the class but are
        // already set here, because field initializers run before the constructor body. If the
        // tunnel is not ready, connection checks start with arg1 0 and arg2 1, so the first retry
        // comes after 1 s.
        if (tunnelReady) {
            registerPushToken();
            reportStatus("sharkpush/tunnelalready", 200, 0);
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT, 0, 1));
        }
        //只关心命令的接收和响应，包括心跳响应
        RxBus.a().a(Message.class).r().a(Schedulers.e()).b(new Action1<Message>() {
            @Override
            public void call(Message message) {
                int msgType = message.what;
                if (message.arg1 == RX_MARKER) {
                    if (msgType == TUNNEL_READY) {
                        // A second ready event while already ready is reported with 201, so it can
                        // be told apart from the 200 sent from the constructor.
                        if (tunnelReady) {
                            reportStatus("sharkpush/tunnelalready", 201, 0);
                        }
                        logDebug(TAG, "tunnel ready");
                        tunnelReady = true;
                        registerPushToken();

                        // The connection-check cycle is stopped because login now proceeds from
                        // the ready event.
                        handler.removeMessages(MSG_CHECK_CONNECT);
                    } else if (msgType == TUNNEL_BROKE) {
                        // Only a change from ready to broken resets command states and restarts
                        // the connection checks from a 1 s delay. A repeated broke event skips
                        // this.
                        if (tunnelReady) {
                            logDebug(TAG, "tunnel broke.");
                            tunnelReady = false;
                            resetCommandStatus();
                            handler.removeMessages(MSG_CHECK_CONNECT);
                            handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT, 0, 1));
                        }

                        // Done for every broke event: the registered network is cleared to
                        // NET_NONE and the client counts as logged out.
                        registeredNetType = NET_NONE;
                        loginStatus = 0;
                    } else if (msgType == 151) {
                        // 从长连接通道读到的数据
                        byte[] result = (byte[]) message.obj;
                        try {
                            dispatchPacket(result);
                        } catch (Exception e) {
                            logDebug(TAG, "read bytes error:" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else if (msgType == NET_MOBILE) {
                        // Records the new network and reports it at once only when logged in;
                        // otherwise the next login sends the current type in "f".
                        if (currentNetType != NET_MOBILE) {
                            currentNetType = NET_MOBILE;
                            if (loginStatus == 2) {
                                reportNetworkState();
                            }
                        }
                    } else if (msgType == NET_WIFI) {
                        if (currentNetType != NET_WIFI) {
                            currentNetType = NET_WIFI;
                            if (loginStatus == 2) {
                                reportNetworkState();
                            }
                        }
                    }
                } else if (msgType == EVENT_LOGIN_STATUS_CHANGE) {
                    NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, loginStatus);
                } else {
                    logDebug(TAG, "unknown type.");
                }
            }
        }, new Action1<Throwable>() {
            // Errors delivered to the subscription are ignored.
            @Override
            public void call(Throwable throwable) {
            }
        });
        // Failure to register the connectivity receiver is only printed; connection checks then
        // rely on tunnel events alone.
        try {
            IntentFilter intentFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            NetworkChangeReceive networkChangeReceive = new NetworkChangeReceive();
            NVGlobal.b().registerReceiver(networkChangeReceive, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the heartbeat cycle. Each MSG_HEARTBEAT reschedules the next one, so this single
        // send keeps it running.
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, heartbeatInterval);
    }

    /**
     * Turns a throwable's stack trace into text for the "extra" field of reports; the writer is
     * closed even if printing throws.
     */
    private String stackTraceToString(Throwable err) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        try {
            err.printStackTrace(printWriter);
            return writer.toString();
        } finally {
            printWriter.close();
        }
    }

    /**
     * 注册命令的状态
     */
    enum Status {
        WAIT_REGISTER,  //等待注册
        REGISTERING,    //注册中
        REGISTER_SUCCESS,   //注册成功
        REGISTER_FAILED,    //注册失败
        WAIT_UNREGISTER,    //等待取消注册
        UNREGISTERING,      //取消注册中
        UNREGISTER_FAILED   //取消注册失败
    }

    /**
     * One instance per command key in commandStatuses, shared by every request for that key.
     */
    private static class PushCommandStatus {
        String command;
        Status status;

        /**
         * True in any of the three unregister states. Register responses skip such commands, and
         * unregister responses act only on them.
         */
        boolean isUnregisterPending() {
            return status == Status.WAIT_UNREGISTER || status == Status.UNREGISTER_FAILED || status == Status.UNREGISTERING;
        }
    }

    /**
     * 错误码定义
     */
    private static final int ERR_REGISTER_FAILED = -1001;
    /**
     * Codes passed to onError. addRequest gives -1003 right away when blocked;
     * handleServerConnectionError passes the server's own code instead.
     */
    private static final int ERR_TIMEOUT = -1002;
    private static final int ERR_SERVER_CONNECTION = -1003;
    private static final int ERR_UNKNOWN = -1004;

    /**
     * Console output depends on SharkPush.a; every line is also written to Logan.a with argument
     * 11.
     */
    private void logDebug(String tag, String message) {
        if (SharkPush.a) { //是否打印到console
            Log.b(tag + ":" + message);
        }
        Logan.a(tag + ":" + message, 11);
    }

    /**
     * Like reportStatus, but also passes a free-text extra to NVGlobal.d().pv4 and into the log
     * line.
     */
    private void reportStatusWithExtra(String url, int statusCode, String extra, int reponseTime) {
        if (NVGlobal.d() != null) {
            NVGlobal.d().pv4(0, url, 0, 2, statusCode, 0, 0, reponseTime, null, extra, 1);
        }
        Logan.a("SharkPushService-->" + url + " code:" + statusCode + " extra:" + extra + " responseTime:" + reponseTime, 11);
    }

    /**
     * On each connectivity broadcast for which NetworkInfoHelper.a(context) is true, any pending
     * check is replaced by a fresh cycle starting at 1 s.
     */
    private class NetworkChangeReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkInfoHelper.a(context)) {
                handler.removeMessages(MSG_CHECK_CONNECT);
                handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT, 0, 1));
            }
        }
    }

    /**
     * 分发长连接收到的数据包
     */
    private void dispatchPacket(byte[] packet) {
        // A packet needs at least the header byte and the command byte; shorter or null packets
        // are ignored.
        if (packet == null || packet.length < 2) {
            return;
        }
        try {
            // The command sits at index 1, the same place sendCommand puts outgoing commands.
            byte cmd = packet[1];
            //登录响应
            if (cmd == 2) {
                handleLoginResponse(packet);
                //注册命令响应
            } else if (cmd == 4) {
                handleRegisterResponse(packet);
                //推送数据
            } else if (cmd == 5) {
                //推送数据接收处理
                handlePushMessage(packet);
                //心跳包
            } else if (cmd == 8) {
                handleHeartbeatResponse(packet);
                //服务器的探测
            } else if (cmd == 9) {
                handleServerSniffing(packet);
                //服务器连接错误
            } else if (cmd == 15) {
                handleServerConnectionError(packet);
            } else if (cmd == 14) {
                //活动状态
                handleActivityStatus(packet);
            } else {
                logDebug(TAG, "unknown cmd:" + cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the synchronized block runs only until the first instance exists.
     */
    public static SharkPushService getInstance() {
        if (null == instance) {
            synchronized (SharkPushService.class) {
                if (null == instance) {
                    instance = new SharkPushService();
                }
            }
        }
        return instance;
    }

    /**
     * Debug event code the subscriber listens for on unmarked messages.
     */
    private static final int EVENT_LOGIN_STATUS_CHANGE = 10004;

    //处理登录请求的响应
    private void handleLoginResponse(byte[] packet) {
        // The login timeout is cancelled first so it cannot fire on top of this response.
        handler.removeMessages(MSG_REGISTER_TIMEOUT);
        // The JSON text follows the 2-byte header and is decoded with the platform default
        // charset.
        String data = new String(packet, 2, packet.length - 2);
        final int responseTime = (int) (System.currentTimeMillis() - registerStartTime);
        try {
            JSONObject push = new JSONObject(data);
            // A missing "s" defaults to 1 and is treated as a failure.
            int statusCode = push.optInt("s", 1);
            if (statusCode == 0) {
                //注册成功
                //记录pushtoken
                pushToken = push.optString("t");
                logDebug(TAG, "register pushtoken success:" + pushToken);
                prefs.edit().putString("spushtoken", pushToken).apply();
                //指定心跳间隔
                this.heartbeatInterval = push.optInt("h", 30) * 1000;
                long sessionTime = push.optLong("e");
                //命令超时时间
                int retryCount = push.optInt("o", 30);
                if (retryCount <= 0) {
                    retryCount = 5;
                }
                commandTimeout = retryCount * 1000;

                loginStatus = 2;
                //重新注册
                StringBuilder registerPushCmds = new StringBuilder();
                StringBuilder unregisterPushCmds = new StringBuilder();
                boolean firstReg = true;
                boolean firstUnReg = true;
                // Every command waiting for or failed at registration becomes REGISTERING and is
                // joined with "|". For example, keys a and b give "a|b", sent as one register
                // request.
                for (PushCommandStatus ss : commandStatuses.values()) {
                    if (ss.status == Status.WAIT_REGISTER || ss.status == Status.REGISTER_FAILED) {
                        ss.status = Status.REGISTERING;
                        if (firstReg) {
                            firstReg = false;
                        } else {
                            registerPushCmds.append("|");
                        }
                        registerPushCmds.append(ss.command);
                    }
                    // This check is separate but cannot match a status just changed to
                    // REGISTERING, so a command lands in at most one batch.
                    if (ss.status == Status.WAIT_UNREGISTER || ss.status == Status.UNREGISTER_FAILED) {
                        ss.status = Status.UNREGISTERING;
                        if (firstUnReg) {
                            firstUnReg = false;
                        } else {
                            unregisterPushCmds.append("|");
                        }
                        unregisterPushCmds.append(ss.command);
                    }
                }
                String cmdReg = registerPushCmds.toString();
                if (!TextUtils.isEmpty(cmdReg)) {
                    registerPushCmd(cmdReg, 1);
                }

                String cmdUnreg = unregisterPushCmds.toString();
                if (!TextUtils.isEmpty(cmdUnreg)) {
                    registerPushCmd(cmdUnreg, 0);
                }
                reportStatus("sharkpush/login", 200, responseTime);
                // If the network changed between sending the login and receiving this response,
                // the new network is reported now.
                if (currentNetType != registeredNetType) {
                    reportNetworkState();
                }

                // Restarts the heartbeat cycle at once so the server's interval applies from this
                // point.
                handler.removeMessages(MSG_HEARTBEAT);
                handler.sendEmptyMessage(MSG_HEARTBEAT);
                //注册失败的大类
            } else {
                // -3 means the server blocked the session (status 3). Any other failure resets to
                // 0, so registerPushToken may try again, since it refuses only while the status is
                // 1.
                if (statusCode == -3) {
                    loginStatus = 3;
                } else {
                    loginStatus = 0;
                }
                String errmsg = push.optString("e");
                logDebug(TAG, "register pushtoken error:" + errmsg);
                // Failures are reported as status minus 100; for example -3 becomes -103, which
                // keeps them apart from 200.
                statusCode -= 100;
                reportStatusWithExtra("sharkpush/login", statusCode, "error:" + errmsg, responseTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable responses are reported as -100 with the stack trace.
            reportStatusWithExtra("sharkpush/login", -100, "error:" + stackTraceToString(e), responseTime);
        }

        // Emitted after every login response, whatever its outcome.
        NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, loginStatus);
    }

    /**
     * 服务器返回探测事件的确认消息
     *
     * @param id
     */
    private void replyServerSniffing(int id) {
        // Echoes the server's probe id in "i" with command 10; nothing is sent while blocked.
        if (isConnectionBlocked()) {
            return;
        }

        logDebug(TAG, "replyServerSniffing  id" + id);
        JSONObject localPush = new JSONObject();
        try {
            localPush.put("i", id);
            sendCommand((byte) 10, localPush.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册命令 响应
    private void handleRegisterResponse(byte[] packet) {
        // Applies the result of one register or unregister request to each command in its
        // "|"-joined list.
        final String data = new String(packet, 2, packet.length - 2);
        try {
            JSONObject push = new JSONObject(data);
            int requestId = push.optInt("i");
            // "c" holds a JSON object as text, mapping each command to its own code. If it is
            // absent, "{}" is used, and every command then reads -9.
            JSONObject successCommands = new JSONObject(push.optString("c", "{}"));

            // Removing the entry claims the request. The timeout runnable removes it too, so only
            // one of the two acts, and unknown or already timed-out ids are ignored.
            final RegisterCommandRequest registerCommandRequest = registerRequests.remove(requestId);
            if (registerCommandRequest != null) {
                final int responseTime = (int) (System.currentTimeMillis() - registerCommandRequest.startTime);
                // Cancels the pending timeout runnable for this request.
                handler.removeCallbacks(registerCommandRequest);
                final int statusCode = push.optInt("s", 1);
                // Overall status 0 is reported as 200; any other status is reported as status
                // minus 100, with the server's "e" text added.
                reportStatusWithExtra("sharkpush/register",
                        statusCode == 0 ? 200 : statusCode - 100,
                        statusCode == 0 ? "command:" + registerCommandRequest.command + " action:" + registerCommandRequest.action
                                : "command:" + registerCommandRequest.command + " action:" + registerCommandRequest.action + " error:" + push.optString("e"), responseTime);
                // Splits the batched key list so each command's status is updated separately, for
                // example "a|b" into a and b.
                String[] commands = registerCommandRequest.command.split("\\|");
                //注册命令的回调
                if (registerCommandRequest.action == 1) {
                    logDebug(TAG, "register command:" + registerCommandRequest.command + "  statuscode:" + statusCode);
                    for (String command : commands) {
                        PushCommandStatus ss = commandStatuses.get(command);
                        // Commands dropped or moved to an unregister state since the request was
                        // sent are left alone.
                        if (ss == null || ss.isUnregisterPending()) {
                            continue;
                        }

                        // With overall success, each command still needs its own code 0 to count
                        // as registered; other codes fail only that command and report its error.
                        if (statusCode == 0) {
                            loginStatus = 2;
                            int successCode = successCommands.optInt(command, -9);//-9是其他未知错误
                            if (successCode == 0) {
                                ss.status = Status.REGISTER_SUCCESS;
                            } else {
                                ss.status = Status.REGISTER_FAILED;
                                notifyError(command, ERR_REGISTER_FAILED, "register push failed: code:" + successCode);
                            }
                        } else if (statusCode == -1) {//token不正确
                            // A token problem (-1 or -2) marks the command failed without an error
                            // callback and logs in again; the next login batch then retries it.
                            ss.status = Status.REGISTER_FAILED;
                            //token不正确，尝试重新获取注token
                            registerPushToken();
                        } else if (statusCode == -2) {
                            ss.status = Status.REGISTER_FAILED;
                            registerPushToken();
                        } else if (statusCode == -3) {
                            // -3 blocks the session and tells the callers, much as the login
                            // response does.
                            ss.status = Status.REGISTER_FAILED;
                            loginStatus = 3;
                            notifyError(command, ERR_SERVER_CONNECTION, "Server connection unknown error, retrying");
                        } else if (statusCode == -5) {
                            // -5 reports failure together with the server's "e" message.
                            ss.status = Status.REGISTER_FAILED;
                            notifyError(command, ERR_REGISTER_FAILED, "register push failed:" + push.optString("e"));
                        } else {
                            // Any other code marks the command failed and reports ERR_UNKNOWN.
                            ss.status = Status.REGISTER_FAILED;
                            //出错时
                            notifyError(command, ERR_UNKNOWN, "Unknown error, retrying");
                        }
                    }
                    //处理取消注册命令
                } else {
                    // The same line is logged whatever the status; per-command outcomes follow
                    // below.
                    logDebug(TAG, "unregister command success:" + registerCommandRequest.command);
                    for (String command : commands) {
                        PushCommandStatus ss = commandStatuses.get(command);
                        // Only commands still waiting to be unregistered are handled here.
                        if (ss == null || !ss.isUnregisterPending()) {
                            continue;
                        } else if (statusCode == 0) {
                            loginStatus = 2;
                            int successCode = successCommands.optInt(command, -9);
                            if (successCode == 0) {
                                // Success removes the status entirely, so the key is no longer
                                // tracked.
                                commandStatuses.remove(command);
                            } else {
                                // A non-zero per-command code leaves UNREGISTER_FAILED, which the
                                // next login batch sends again.
                                ss.status = Status.UNREGISTER_FAILED;
                            }
                        } else if (statusCode == -1) {
                            //token不正确，尝试重新获取注token
                            ss.status = Status.UNREGISTER_FAILED;
                            // Token problems mark the unregister failed and start a new login.
                            registerPushToken();
                        } else if (statusCode == -2) {
                            ss.status = Status.UNREGISTER_FAILED;
                            registerPushToken();
                        } else if (statusCode == -3) {
                            ss.status = Status.UNREGISTER_FAILED;
                            // -3 marks the unregister failed and blocks the session without
                            // telling any caller.
                            loginStatus = 3;
                        } else {//其他未知错误
                            ss.status = Status.UNREGISTER_FAILED;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // If parsing fails before the request is claimed, it stays in registerRequests, so its
            // timeout still marks it failed and retries.
            e.printStackTrace();
            reportStatusWithExtra("sharkpush/register",
                    -100, stackTraceToString(e), 0);
        }
    }

    /**
     * handlePushMessage
     * 推送数据
     *
     * @param packet
     */
    private void handlePushMessage(byte[] packet) {
        // Push packet layout: checksum at bytes 2 and 3, message id at bytes 4 to 11, command
        // length at byte 12, then the command from byte 13. The 16 bytes after the command are
        // skipped; content length is at 29+len and the content starts at 31+len.
        byte[] tmp = new byte[2];

        //校验码
        System.arraycopy(packet, 2, tmp, 0, 2);
        // The 2-byte checksum is compared below with PushUtils.stringHash of the current token.
        char checksum = PushUtils.bytesToChar(tmp);

        //消息id
        tmp = new byte[8];
        System.arraycopy(packet, 4, tmp, 0, 8);
        // Eight bytes form the message id used for duplicate detection and the receipt.
        long pushMsgId = PushUtils.bytesToLong(tmp);

        // command长度
        byte commandLength = packet[12];

        //command
        tmp = new byte[commandLength];
        // The command key selects the requests in requestsByCommand; a negative length byte makes
        // the allocation throw, which dispatchPacket catches.
        System.arraycopy(packet, 13, tmp, 0, commandLength);
        final String key = new String(tmp);

        //检验push数据的合法性
        int pushStatus;
        // A checksum mismatch answers -2 and starts a new login.
        if (checksum != PushUtils.stringHash(pushToken)) {
            pushStatus = -2;
            //push不合法，尝试重新获取token
            registerPushToken();
        } else if (recentMsgIds.contains(pushMsgId)) {
            // A repeat of a recently delivered id answers -4 without calling anyone.
            pushStatus = -4;
        } else {
            final List<SharkPushRequest> requests = requestsByCommand.get(key);
            //判断是否有在sharkpush注册了对应command的请求
            if (requests != null && requests.size() > 0) {
                byte[] bytes = new byte[2];
                //content长度
                System.arraycopy(packet, 29 + commandLength, bytes, 0, 2);
                // Read as an unsigned char, so the content can be up to 65535 bytes long.
                char length = PushUtils.bytesToChar(bytes);
                //content
                final byte[] body = new byte[length];
                // For example, a 5-byte command puts the content length at bytes 34 and 35 and the
                // content from byte 36.
                System.arraycopy(packet, 31 + commandLength, body, 0, length);
                final List<SharkPushRequest> toBeDeleted = new ArrayList<SharkPushRequest>();
                // Debug event raised once per push that has listeners, before any callback runs.
                NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG);
                for (final SharkPushRequest request : requests) {
                    //推送消息回调
                    if (request.isAutoReconnect()) {
                        // Auto-reconnecting requests are called on the main thread; the others get
                        // the body on the current thread.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                request.getCallback().onReceive(request.getKey(), body);
                            }
                        });
                    } else {
                        request.getCallback().onReceive(request.getKey(), body);
                    }
                    // One-shot requests are removed after their first push, with their timeout
                    // cancelled.
                    if (request.getType() > 0) {
                        handler.removeMessages(MSG_REQUEST_TIMEOUT, request);
                        toBeDeleted.add(request);
                    }
                }

                for (SharkPushRequest deleteRequest : toBeDeleted) {
                    // Goes through removeRequest, so removing the last request for a key also
                    // unregisters the key on the server.
                    removeRequest(deleteRequest);
                }
                // Only delivered pushes are recorded, so an id answered -1 can still be delivered
                // if it arrives again.
                addRecentMsgId(pushMsgId);
                pushStatus = 0;
            } else {
                // No request is registered for this key.
                pushStatus = -1;
            }
        }

        //消息返回 即回执
        logDebug(TAG, "receive push message:" + pushMsgId + "  " + key
                + " status:" + pushStatus + " time:" + System.currentTimeMillis() + " msg:" + new String(packet));
        // A receipt is sent for every parsed push, whatever its status.
        sendPushFeedback(pushMsgId, key, pushStatus);
    }

    /**
     * 回执
     *
     * @param pushMsgId
     * @param command
     * @param status
     */
    private void sendPushFeedback(long pushMsgId, String command, int status) {
        // Nothing is sent while blocked, so the server gets no receipt for pushes handled during a
        // wait.
        if (isConnectionBlocked()) {
            return;
        }
        logDebug(TAG, "pushFeedback  cmd:" + command + "  pushMsgId:" + pushMsgId);
        JSONObject request = new JSONObject();
        try {
            // "p" is the message id, "c" the command key, and "s" the status from
            // handlePushMessage (0, -1, -2 or -4).
            request.put("p", pushMsgId);
            request.put("c", command);
            request.put("s", status);
            sendCommand((byte) 6, request.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待响应的注册命令，超时后标记失败并重试
     */
    private class RegisterCommandRequest implements Runnable {
        /**
         * Taken when the request is built, just before sending; used for the response time in
         * reports.
         */
        long startTime;
        String command;
        int action;
        int requestId;

        public RegisterCommandRequest(String command, int requestId, int action) {
            super();
            this.command = command;
            this.requestId = requestId;
            this.action = action;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Claims the request; if the response already removed it, this run does nothing.
            final RegisterCommandRequest registerCommandRequest = registerRequests.remove(requestId);
            if (registerCommandRequest != null) {
                for (String command : registerCommandRequest.command.split("\\|")) {
                    PushCommandStatus ss = commandStatuses.get(command);
                    if (ss == null) {
                        continue;
                    }
                    // Every command in the batch that still has a status is marked failed for its
                    // action.
                    if (action == 0) {
                        logDebug(TAG, "unregister command failed: timeout cmd:" + command);
                        ss.status = Status.UNREGISTER_FAILED;
                    } else {
                        logDebug(TAG, "register command failed: timeout cmd:" + command);
                        ss.status = Status.REGISTER_FAILED;
                    }
                }

                // Timeouts are reported with -200.
                reportStatusWithExtra("sharkpush/register",
                        -200, "command:" + registerCommandRequest.command + " action:" + action
                        , (int) (System.currentTimeMillis() - startTime));
                // Resends the same batch under a new id only while the tunnel is up. Otherwise the
                // failed statuses wait for the next login batch.
                if (tunnelReady) {
                    registerPushCmd(registerCommandRequest.command, registerCommandRequest.action);
                }
            }
        }
    }

    /**
     * Tells the server the current network, without waiting for a reply.
     */
    private void reportNetworkState() {
        if (isConnectionBlocked()) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("i", PushUtils.nextId());
            // "c" is 1 on Wi-Fi and 0 otherwise; "i" is a fresh request id.
            request.put("c", currentNetType == NET_WIFI ? 1 : (currentNetType == NET_MOBILE ? 0 : 0));
            request.put("f", 1);
            sendCommand((byte) 13, request.toString().getBytes());
            // Recorded so handleLoginResponse can tell whether the network changed after login.
            registeredNetType = currentNetType;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 心跳包
     */
    private void sendHeartbeat() {
        // Skipped while blocked; the handler still reschedules the next beat.
        if (isConnectionBlocked()) {
            return;
        }
        logDebug(TAG, "heartbeat  cmd");
        JSONObject registerPush = new JSONObject();
        try {
            // Carries a fresh id, unionId, the app id from NVGlobal.a(), platform 1 and
            // NVGlobal.g().
            registerPush.put("i", PushUtils.nextId());
            registerPush.put("u", unionId);
            registerPush.put("p", NVGlobal.a());
            registerPush.put("o", 1);
            registerPush.put("a", NVGlobal.g());
            sendCommand((byte) 7, registerPush.toString().getBytes());
            logDebug(TAG, "send heartbeat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 0 sets loginStatus back to 2, which is how a session blocked by a server error
     * becomes active again.
     */
    private void handleHeartbeatResponse(byte[] packet) {
        String data = new String(packet, 2, packet.length - 2);
        try {
            JSONObject push = new JSONObject(data);
            int statusCode = push.optInt("s", 1);
            logDebug(TAG, "receive heartbeat :" + data);
            if (statusCode != 0) {
                logDebug(TAG, "heartbeat error code:" + statusCode + " msg:" + push.optString("errormsg"));
                // A token problem triggers a new login; -3 blocks the session; other codes are
                // only logged.
                if (statusCode == -1) {
                    //token不正确
                    registerPushToken();
                } else if (statusCode == -3) {
                    loginStatus = 3;
                }
            } else {
                loginStatus = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置注册命令的状态
     */
    private void resetCommandStatus() {
        // Prepares statuses for the next login so pending work is sent again.
        for (PushCommandStatus ss : commandStatuses.values()) {
            List<SharkPushRequest> requests = requestsByCommand.get(ss.command);
            if (requests == null) {
                continue;
            }

            // Only the first request in each list decides the status (note the break); an empty
            // list leaves the status unchanged.
            for (SharkPushRequest request : requests) {
                // Encrypted requests count as already registered and are never sent in a login
                // batch.
                if (request.isEncrypted()) {//老的置成注册成功
                    ss.status = Status.REGISTER_SUCCESS;
                } else {
                    // Unregister states become WAIT_UNREGISTER; all other states become
                    // WAIT_REGISTER.
                    if (ss.isUnregisterPending()) {
                        ss.status = Status.WAIT_UNREGISTER;
                    } else {
                        ss.status = Status.WAIT_REGISTER;
                    }
                }
                break;
            }
        }
    }

    /**
     * The server probe carries an id in "i", echoed back by replyServerSniffing; a missing "i"
     * echoes 0.
     */
    private void handleServerSniffing(byte[] packet) {
        String data = new String(packet, 2, packet.length - 2);
        logDebug(TAG, "receive server sniffing :" + data);

        try {
            JSONObject localPush = new JSONObject(data);
            int id = localPush.optInt("i");
            replyServerSniffing(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册推送令牌
     */
    private synchronized void registerPushToken() {
        // Login is skipped while blocked, while unionId is empty, and while another login is in
        // flight.
        if (isConnectionBlocked()) {
            return;
        }

        if (TextUtils.isEmpty(unionId)) {
            logDebug(TAG, "registerPushToken  unionid is empty!!");
            return;
        }

        // Status 1 is cleared only by a login response, a login timeout or a tunnel broke event.
        if (loginStatus == 1) {//重复登录
            return;
        }

        // Statuses are reset before logging in so the login response batch re-sends pending
        // commands.
        resetCommandStatus();
        registerStartTime = System.currentTimeMillis();

        logDebug(TAG, "start registerPushToken.");
        if (networkInfoHelper == null) {
            networkInfoHelper = new NetworkInfoHelper(NVGlobal.b());
        }

        JSONObject registerPush = new JSONObject();
        try {
            registerPush.putOpt("i", PushUtils.nextId());
            registerPush.putOpt("v", PROTOCOL_VERSION);
            //pushtoken
            if (!TextUtils.isEmpty(pushToken)) {
                registerPush.putOpt("t", pushToken);
            }
            //注册的网络
            registeredNetType = currentNetType;
            // "f" is 1 on Wi-Fi and 0 otherwise, matching reportNetworkState.
            registerPush.putOpt("f", currentNetType == NET_WIFI ? 1
                    : (currentNetType == NET_MOBILE ? 0 : 0));
            // 应用id
            registerPush.putOpt("p", NVGlobal.a());
            //unionId
            registerPush.putOpt("u", unionId);
            //网络类型
            registerPush.putOpt("n", networkInfoHelper.f());
            // 0:iOS  1:Android
            registerPush.putOpt("o", 1);
            // 应用版本
            registerPush.putOpt("a", NVGlobal.g());
            // Built with putOpt, so null values such as an absent app version are left out.
            byte[] payload = registerPush.toString().getBytes();
            sendCommand((byte) 1, payload);
            // The status becomes 1 only after the send call; a JSON failure leaves it unchanged
            // and arms no timeout.
            loginStatus = 1;
            NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, loginStatus);
            //register timeout
            handler.removeMessages(MSG_REGISTER_TIMEOUT);
            // Armed with commandTimeout at this moment: 30 s at first, and the server's "o" value
            // after a login.
            handler.sendEmptyMessageDelayed(MSG_REGISTER_TIMEOUT, commandTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logged; activity status changes no state.
     */
    private void handleActivityStatus(byte[] packet) {
        String data = new String(packet, 2, packet.length - 2);
        logDebug(TAG, "receive activity status : " + data);
    }

    /**
     * 长链接上的错误，在服务器指定的时间内停止收发
     */
    private void handleServerConnectionError(byte[] packet) {
        // The session is blocked even when the payload below cannot be parsed.
        loginStatus = 3;
        String data = new String(packet, 2, packet.length - 2);
        try {
            JSONObject push = new JSONObject(data);
            int id = push.optInt("i", 0);
            // "t" (seconds) and "c" are required; if either is missing, getInt throws, so no wait
            // is set and no caller is told.
            final int time = push.getInt("t");//second
            final int code = push.getInt("c");

            // For example, t=60 blocks outgoing commands until 60000 ms from now.
            lastErrorTime = System.currentTimeMillis() + time * 1000;
            final Collection<List<SharkPushRequest>> allRequests = requestsByCommand.values();
            // Every request of every command gets the server's code; none of them is removed.
            for (final List<SharkPushRequest> requests : allRequests) {
                if (requests == null || requests.size() <= 0) {
                    continue;
                }
                for (final SharkPushRequest request : requests) {
                    if (request.isAutoReconnect()) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                request.getCallback().onError(request.getKey(), code, "Server connection error\uff0c retry after " + time);
                            }
                        });
                    } else {
                        request.getCallback().onError(request.getKey(), code, "Server connection error\uff0c retry after " + time);
                    }
                }
            }

            // Heartbeats and the login timeout stop during the wait.
            handler.removeMessages(MSG_HEARTBEAT);
            handler.removeMessages(MSG_REGISTER_TIMEOUT);
            handler.removeMessages(MSG_RECONNECT_AFTER_ERROR);
            // Fires 10 ms after the block ends, for example at 60010 ms for t=60, so the heartbeat
            // it sends is no longer blocked.
            handler.sendEmptyMessageDelayed(MSG_RECONNECT_AFTER_ERROR, time * 1000 + 10);
        } catch (JSONException je) {
            //ignore 解析错误 或服务器下发指令错误
            je.printStackTrace();
        }
    }

    /**
     * True while NVGlobalConfig.af().O() returns true, or until lastErrorTime has passed; a
     * lastErrorTime of 0 never blocks.
     */
    private synchronized boolean isConnectionBlocked() {
        return NVGlobalConfig.af().O() || (lastErrorTime > 0 && lastErrorTime >= System.currentTimeMillis());
    }

    /**
     * Ignores an empty id or the current id; any other value starts a new login.
     */
    void updateUnionId(String id) {
        if (!TextUtils.isEmpty(id) && !id.equals(unionId)) {
            logDebug(TAG, "update unionid:" + id);
            unionId = id;
            registerPushToken();
        }
    }

    /**
     * True only in status 2, the state in which the server accepts commands.
     */
    public boolean isLoggedIn() {
        return this.loginStatus == 2;
    }

    /**
     * Accepts one request per command key. It returns false when blocked (after calling onError)
     * or when a request for the key is already listed (with no callback).
     */
    public boolean addRequest(SharkPushRequest request) {
        if (isConnectionBlocked()) {
            request.getCallback().onError(request.getKey(), ERR_SERVER_CONNECTION, "Server connection error");
            return false;
        }
        List<SharkPushRequest> requests = requestsByCommand.get(request.getKey());
        //判断对应命令的请求是否已存在
        if (requests != null && requests.size() > 0) {
            return false;
        }

        if (requests == null) {
            // CopyOnWriteArrayList, so handlers iterating this list are not disturbed by
            // concurrent adds and removes.
            requests = new CopyOnWriteArrayList<SharkPushRequest>();
            requestsByCommand.put(request.getKey(), requests);
        }

        requests.add(request);
        if (request.getType() > 0) {
            // A positive type is the delay in milliseconds before the request times out with
            // ERR_TIMEOUT.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REQUEST_TIMEOUT, request), request.getType());
        }

        PushCommandStatus ss = commandStatuses.get(request.getKey());
        if (ss == null) {
            ss = new PushCommandStatus();
            ss.command = request.getKey();
            // Encrypted requests count as registered at once, so no register command is ever sent
            // for them.
            if (request.isEncrypted()) {
                ss.status = Status.REGISTER_SUCCESS;
            } else {
                ss.status = Status.WAIT_REGISTER;
            }
            commandStatuses.put(request.getKey(), ss);
        }

        // Nothing is sent if the key is registered or already registering. Any other state, such
        // as WAIT_UNREGISTER left by a recent removal, registers the key again.
        if (ss.status != Status.REGISTER_SUCCESS &&
                ss.status != Status.REGISTERING) {
            // When logged in, registration is sent now; otherwise the status waits for the next
            // login batch and a connection is requested.
            if (loginStatus == 2) {
                ss.status = Status.REGISTERING;
                registerPushCmd(request.getKey(), 1);
            } else {
                ss.status = Status.WAIT_REGISTER;
                notifyNeedConnect();
            }
        }
        return true;
    }

    /**
     * Encrypted requests are never removed.
     */
    public void removeRequest(SharkPushRequest request) {
        if (request.isEncrypted()) {
            return;
        } else {
            List<SharkPushRequest> requests = requestsByCommand.get(request.getKey());
            if (requests == null) {
                return;
            }
            // Unregistering is decided only when this is the last request for the key, or the list
            // is already empty.
            if (requests.isEmpty() || (requests.size() == 1 && requests.get(0) == request)) {
                if (commandStatuses.containsKey(request.getKey())) {
                    PushCommandStatus ss = commandStatuses.get(request.getKey());
                    // Keys the server knows about are unregistered now if logged in, or marked
                    // WAIT_UNREGISTER for the next login.
                    if (ss.status == Status.REGISTER_SUCCESS || ss.status == Status.WAIT_UNREGISTER
                            || ss.status == Status.UNREGISTER_FAILED) {
                        if (loginStatus == 2) {
                            ss.status = Status.UNREGISTERING;
                            registerPushCmd(request.getKey(), 0);
                        } else {
                            ss.status = Status.WAIT_UNREGISTER;
                            notifyNeedConnect();
                        }
                    } else {
                        // A key never confirmed, including one still REGISTERING, just loses its
                        // status; a late register response then finds no status and skips it.
                        commandStatuses.remove(request.getKey());
                    }
                }
            }

            // The key's list entry is removed once its last request is gone.
            requests.remove(request);
            if (requests.isEmpty()) {
                requestsByCommand.remove(request.getKey());
            }
        }
    }

    /**
     * Returns the network type sent with the last login or network report; it is reset to NET_NONE
     * when the tunnel breaks.
     */
    public int getRegisteredNetType() {
        return registeredNetType;
    }

    /**
     * Used by runOnMainThread to post callbacks for auto-reconnecting requests.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Worker handler on the looper from Daemon.c(); all timers and retries of the service run
     * here.
     */
    private final Handler handler = new Handler(Daemon.c()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The heartbeat is sent only when logged in, but the next beat is always scheduled, so
            // the cycle never stops here.
            if (msg.what == MSG_HEARTBEAT) {
                if (loginStatus == 2) {
                    //登录成功状态，发送心跳
                    sendHeartbeat();
                }
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, heartbeatInterval);
            } else if (msg.what == MSG_REQUEST_TIMEOUT) {
                logDebug(TAG, "push timeout.");
                // The timed request gets ERR_TIMEOUT and is then removed through removeRequest,
                // which may unregister its key.
                final SharkPushRequest request = (SharkPushRequest) msg.obj;
                if (request.isAutoReconnect()) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            request.getCallback().onError(request.getKey(), ERR_TIMEOUT, "push timeout.");
                        }
                    });
                } else {
                    request.getCallback().onError(request.getKey(), ERR_TIMEOUT, "push timeout.");
                }
                removeRequest(request);
            } else if (msg.what == MSG_REGISTER_TIMEOUT) {
                //注册超时，登陆状态恢复为未登录
                loginStatus = 0;
                // Reported with -200; the login is retried only while the tunnel is up and nothing
                // blocks it.
                logDebug(TAG, "register pushtoken timeout.");
                reportStatus("sharkpush/login", -200,
                        (int) (System.currentTimeMillis() - registerStartTime));
                if (tunnelReady && !isConnectionBlocked()) {
                    registerPushToken();
                }
            } else if (msg.what == MSG_CHECK_CONNECT) {
                // Checks only while the tunnel is down on Wi-Fi; otherwise the cycle ends and
                // login resumes from the tunnel ready event.
                if (!tunnelReady && NET_WIFI == currentNetType) {
                    //通知底层需要建链，进行登陆
                    notifyNeedConnect();
                    //重试间隔逐步增加，最大30s
                    int delay = msg.arg1 + msg.arg2;
                    // The delay is the sum of the previous two delays, capped at 30 s: starting
                    // from (0,1), the retries come after 1, 2, 3, 5, 8, 13, 21 and then 30 s each
                    // time.
                    if (delay > 30) {
                        delay = 30;
                    }
                    Log.b(TAG, "check connect and retry after " + delay + "s.");
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT, msg.arg2, delay),
                            delay * 1000);
                } else {
                    //会在建链成功事件里重试登录
                    handler.removeMessages(MSG_CHECK_CONNECT);
                }
            } else if (msg.what == MSG_RECONNECT_AFTER_ERROR) {
                // Once the server's wait is over, a heartbeat is sent straight away and the
                // heartbeat cycle restarts.
                sendHeartbeat();
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, heartbeatInterval);
            }
        }
    };
    //通道是否创建好
    private boolean tunnelReady = SharkPush.b()
            == TUNNEL_READY;
    /**
     * NET_NONE equals the starting value of both network-type fields. NET_WIFI and NET_MOBILE also
     * arrive as marked message codes in the constructor's subscriber.
     */
    private static final int NET_WIFI = 10001;
    private static final int NET_MOBILE = 10002;
    private static final int NET_NONE = 10003;
}
