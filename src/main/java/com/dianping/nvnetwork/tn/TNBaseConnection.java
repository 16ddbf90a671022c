/*
 * Wraps a binary connection with load statistics (a count of outstanding requests plus recent send
 * and receive byte averages) and turns them into a score. The constructor routes the socket
 * delegate's connect, error and state callbacks back into this connection's own handlers.
 * incrementPending, decrementPending, recordSend and recordReceive update the statistics.
 * computeScore combines them with the round-trip time and the configured weights, and getScore
 * returns the last value it stored.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvbinarytunnel.BinaryConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.RecentAverage;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class TNBaseConnection extends BinaryConnection {
    private final static String logTag = LogTagUtils.buildTag("TNBaseConnection");

    /**
     * Count of outstanding requests; AtomicInteger so concurrent increments and decrements are not
     * lost.
     */
    private final AtomicInteger pending = new AtomicInteger(0);
    private final RecentAverage receiveAverage = new RecentAverage(10);
    private final RecentAverage sendAverage = new RecentAverage(10);
    private boolean enabled;
    private double score;

    public TNBaseConnection(ConnectionConfig config, SocketAddress address, SocketKitDelegate socketKitDelegate) {
        super(config, address, socketKitDelegate);
        // With no delegate the connection is still constructed, but no callback is registered, so
        // connect, error and state events never reach this object.
        if (socketKitDelegate == null) {
            Logger.error(logTag, "err!, SocketKitDelegate is null.");
            return;
        }
        socketKitDelegate.setCallback(new SocketKitDelegate.Callback() {
            @Override
            public void onConnected() {
                handleConnected();
            }

            @Override
            public void onError(Throwable cause) {
                TNBaseConnection.this.handleError(cause);
            }

            @Override
            public void onStateChanged(int currentState) {
                handleStateChanged(currentState);
            }

            @Override
            public ConnectionConfig getConnectionConfig() {
                return TNBaseConnection.this.getConnectionConfig();
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void incrementPending() {
        this.pending.incrementAndGet();
    }

    public void decrementPending() {
        this.pending.decrementAndGet();
    }

    public void recordSend(int bytes) {
        this.sendAverage.add(bytes);
    }

    public void recordReceive(int bytes) {
        this.receiveAverage.add(bytes);
    }

    public int getPending() {
        return this.pending.get();
    }

    public int getSendAverage() {
        return this.sendAverage.getAverage();
    }

    public int getReceiveAverage() {
        return this.receiveAverage.getAverage();
    }

    @Override
    public double computeScore() {
        // Each statistic passes through atan, which keeps it below pi/2, so one large value cannot
        // swamp the others. The send average adds to the score, while RTT, receive average and
        // pending subtract, and a negative RTT counts as 1. Example: weights {1,1,1,1}, zero
        // averages and pending, RTT -1 gives 0 - atan(1) - 0 - 0 ≈ -0.785.
        int[] weights = getConnectionConfig().getScoreWeights();
        if (weights != null && weights.length == 4) {
            score = (double) weights[0] * Math.atan((double) getSendAverage()) - (double) weights[1] * Math.atan(getRtt() >= 0 ? ((double) getRtt()) : 1d) - (double) weights[2] * Math.atan((double) getReceiveAverage())
                    - (double) weights[3] * Math.atan((double) getPending());
            return score;
        } else {
            // Without exactly four weights the result is a constant 1 and the stored score is left
            // unchanged.
            return 1d;
        }
    }

    /**
     * Last value stored by computeScore; it is 0 until a four-weight computation has run.
     */
    public double getScore() {
        return score;
    }
}
