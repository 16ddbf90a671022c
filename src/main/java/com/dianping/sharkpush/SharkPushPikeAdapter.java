/*
 * Maps SharkPush requests onto one PikeClient per bizId, kept in a shared singleton. startAdapt
 * creates or reuses the cached client and attaches a receiver that passes each message body to the
 * request's callback. stopAdapt stops the client unless the request is keep-alive, and
 * updateUnionId reaches every cached client. Login and logout are processed one at a time through
 * a queue whose head is the request in flight. A success removes the head and sends the next
 * request. A failure sends the same head again after a backoff delay.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.nvtunnelkit.utils.Utils;
import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeClient;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.util.PikeUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class SharkPushPikeAdapter {
    private static final String logTag = "SharkPushPikeAdapter";

    /**
     * Caps retryCount, which is the value passed to the backoff calculation.
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Once 50 requests are queued, new login or logout requests are logged and dropped.
     */
    private static final int MAX_QUEUE_SIZE = 50;

    /**
     * Shared by all queued requests. It is reset to 0 on any success and raised on each failure.
     */
    private int retryCount;

    private Context context;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SharkPushPikeAdapter instance;

    /**
     * Entries are only added, never removed, so a stopped client is reused and started again by a
     * later startAdapt for the same bizId.
     */
    private Map<String, PikeClient> pikeClients = new ConcurrentHashMap<>();

    /**
     * Guarded by synchronizing on the queue itself. The head stays in the queue until its call
     * succeeds, which is how the other methods know a request is in flight.
     */
    private Queue<UserIdChangeRequest> userIdChangeQueue = new LinkedList<>();

    private SharkPushPikeAdapter(Context context) {
        this.context = context;
        // In a debuggable app, turns on SharkPush debug logging and points Pike at a fixed debug
        // server address.
        if (PikeUtils.isDebuggable(context)) {
            SharkPush.debug = true;
            PikeGlobal.setDebugServerAddress("10.73.250.151:8000");
        }
    }

    public static SharkPushPikeAdapter getInstance() {
        if (instance == null) {
            synchronized (SharkPushPikeAdapter.class) {
                if (instance == null) {
                    instance = new SharkPushPikeAdapter(NVGlobal.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * A switch set explicitly for the bizId wins over the default. An empty bizId, or an exception
     * while reading the config, gives false.
     */
    private boolean isPikeEnabled(String bizId) {
        if (StringUtils.isNotEmpty(bizId)) {
            try {
                Map<String, Boolean> bizIdSwitches = PikeCoreConfig.getBizIdSwitches();
                if (bizIdSwitches.containsKey(bizId)) {
                    return bizIdSwitches.get(bizId);
                } else if (PikeCoreConfig.isDefaultPikeEnabled()) {
                    return true;
                }
            } catch (Exception e) {
                PushUtils.log(logTag, e.toString());
            }
        }
        return false;
    }

    public void postTask(Runnable r) {
        PikeGlobal.execute(r);
    }

    public boolean startAdapt(final SharkPushRequest request) {
        if (request == null || context == null) {
            return false;
        }
        final String bizId = request.getBizId();
        // Returns false when Pike is not enabled for this bizId. It also returns false when the
        // request or context is null.
        if (this.isPikeEnabled(bizId)) {
            PushUtils.log(logTag, "sharkpush adapt to pike client start, bzId: " + bizId);
            PikeClient client;
            if (pikeClients.containsKey(bizId)) {
                client = pikeClients.get(bizId);
            } else {
                PikeConfig config = new PikeConfig.Builder()
                        .setBizId(bizId)
                        .setAppId(PikeCoreConfig.getAppId())
                        .build();
                client = PikeClient.create(context, config);
                pikeClients.put(bizId, client);
            }
            // A receiver is attached on every call and is bound to this request's callback and
            // bizId.
            client.setMessageReceiver(new MessageReceiver() {
                @Override
                public void onMessagesReceived(List<PikeRecvMessage> messages) {
                    // The try covers the whole loop, so an exception on one message skips the rest
                    // of that batch and is only logged.
                    try {
                        for (final PikeRecvMessage message : messages) {
                            PushUtils.log(logTag, "pike recv bizId: " + message.getBizId()
                                    + ", messageID: " + message.getMessageId()
                                    + ", msg: " + (message.getBody() != null ? new String(message.getBody()) : null));
                            if (request.getCallback() != null) {
                                // Sync callbacks run on the receiver's thread. Otherwise each
                                // message gets its own ExecutorTask runnable.
                                if (request.isSyncCallback()) {
                                    request.getCallback().onReceive(bizId, message.getBody());
                                } else {
                                    ExecutorTask.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.getCallback().onReceive(bizId, message.getBody());
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        PushUtils.log(logTag, e.toString());
                    }
                }
            });
            client.start();
            return true;
        }
        return false;
    }

    public void stopAdapt(SharkPushRequest request) {
        if (request == null) {
            return;
        }
        String bizId = request.getBizId();
        // Keep-alive requests leave the client running. A bizId with no cached client does
        // nothing.
        if (StringUtils.isNotEmpty(bizId) && this.pikeClients.containsKey(bizId) && !request.isKeepAlive()) {
            PushUtils.log(logTag, "sharkpush adapt to pike client stop, bzId: " + bizId);
            pikeClients.get(bizId).stop();
        }
    }

    public void updateUnionId(String unionId) {
        PushUtils.log(logTag, "update unionId: " + unionId);
        // An empty unionId is ignored. A non-empty one is sent to every cached client.
        if (StringUtils.isNotEmpty(unionId) && pikeClients.size() > 0) {
            for (Map.Entry<String, PikeClient> entry : pikeClients.entrySet()) {
                entry.getValue().updateUnionId(unionId);
            }
        }
    }

    public void loginUser(String userId) {
        PushUtils.log(logTag, "login userId: " + userId);
        if (StringUtils.isNotEmpty(userId)) {
            enqueueUserIdChange(new UserIdChangeRequest(UserIdChangeType.Login, userId));
        }
    }

    public void logoutUser() {
        PushUtils.log(logTag, "logout userId");
        // The empty userId is never used, because dispatch for Logout passes only the callback.
        enqueueUserIdChange(new UserIdChangeRequest(UserIdChangeType.Logout, ""));
    }

    private void enqueueUserIdChange(UserIdChangeRequest request) {
        synchronized (userIdChangeQueue) {
            if (userIdChangeQueue.size() >= MAX_QUEUE_SIZE) {
                PushUtils.log(logTag, "userIdChangeCacheQueue size beyond max");
                return;
            }
            // Emptiness is checked before the offer. Only a request added to an empty queue is
            // sent straight away. A request added behind one in flight waits for that request's
            // success. For example, logging in as A and then logging out while A is pending gives
            // the queue [A, Logout], and Logout is sent once A succeeds.
            boolean isEmpty = userIdChangeQueue.isEmpty();
            userIdChangeQueue.offer(request);
            if (isEmpty) {
                dispatchUserIdChange(request);
            }
        }
    }

    private void processNextUserIdChange() {
        synchronized (userIdChangeQueue) {
            if (userIdChangeQueue.size() > 0) {
                // Poll removes the head that just succeeded. Peek leaves the next request in the
                // queue as the new in-flight marker. When the queue is empty, peek gives null and
                // dispatch does nothing.
                userIdChangeQueue.poll();
                UserIdChangeRequest next = userIdChangeQueue.peek();
                dispatchUserIdChange(next);
            }
        }
    }

    private void dispatchUserIdChange(@Nullable final UserIdChangeRequest request) {
        if (request == null) {
            return;
        }
        switch (request.type) {
            case Login:
                PikeGlobal.login(request.userId, userIdCallback);
                break;
            case Logout:
                PikeGlobal.logout(userIdCallback);
                break;
        }
    }

    private final CommonCallback userIdCallback = new CommonCallback() {
        @Override
        public void onSuccess(String msg) {
            retryCount = 0;
            processNextUserIdChange();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // With a cap of 10, the 11th and later failures in a row all reuse the backoff for 10.
            // The head stays queued, so the retry task sends the same request again.
            retryCount++;
            if (retryCount > MAX_RETRY_COUNT) {
                retryCount = MAX_RETRY_COUNT;
            }
            long delayMillis = Utils.backoffSeconds(retryCount) * 1000L;
            ExecutorTask.getInstance().executeDelayed(userIdChangeRetryTask, delayMillis);
        }
    };

    private final Runnable userIdChangeRetryTask = new Runnable() {
        @Override
        public void run() {
            synchronized (userIdChangeQueue) {
                PushUtils.log(logTag, "userIdChangeRetryTask exec queue size: " + userIdChangeQueue.size());
                // Peek rather than poll, so the request stays at the head until a success removes
                // it.
                UserIdChangeRequest head = userIdChangeQueue.peek();
                dispatchUserIdChange(head);
            }
        }
    };

    private enum UserIdChangeType {
        Login,
        Logout
    }

    private static class UserIdChangeRequest {
        public UserIdChangeType type;
        public String userId;
        public UserIdChangeRequest(UserIdChangeType type, String userId) {
            this.type = type;
            this.userId = userId;
        }
    }
}
