/*
 * Tunnel connection owned by SharkPushTunnel. It sends outgoing push payloads and passes frames
 * with flag 151 up as FLAG_DATA events. After h() it runs a heartbeat every 30 seconds, and in b()
 * it cancels that heartbeat and reports FLAG_DISCONNECTED and then its closure. All timed tasks go
 * through the tunnel's handler.
 */
package com.dianping.sharkpush;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel2.BaseTunnelConnection;
import com.dianping.nvnetwork.util.Log;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicReference;

public class SharkPushTunnelConnection extends BaseTunnelConnection {
	private static final int HEARTBEAT_INTERVAL = 30000;
	private SharkPushTunnel tunnel;
	/**
	 * Holds the single heartbeat runnable; compareAndSet in h() stops repeated h() calls from
	 * starting a second loop or posting FLAG_CONNECTED twice.
	 */
	private AtomicReference<Runnable> heartbeatTask = new AtomicReference<Runnable>();

	public SharkPushTunnelConnection(SharkPushTunnel tunnel, SocketAddress socketAddress) {
		super(socketAddress);
		this.tunnel = tunnel;
	}
	
	/**
	 * Messages whose what is not 150 are ignored; a payload that is not a byte[] fails the cast
	 * and is only logged, and an IOException while sending leads to a().
	 */
	public void sendMessage(Message msg) {
		if (msg != null && msg.what == 150) {
			SecureProtocolData data = new SecureProtocolData();
			boolean hasException = false;
			try {
				byte[] rawData = (byte[])msg.obj;
				data.flag = 150;
				data.isSecure = g();
				data.source = rawData;
			} catch (Exception e) {
				e.printStackTrace();
				hasException = true;
			}
			
			if (!hasException) {
				try {
					b(data);
				} catch (IOException e) {
					a();
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void a(SecureProtocolData spd) throws Exception {
		super.a(spd);
		// Any other flag is only logged.
		if (spd.flag == 151) {
			Message msg = new Message();
			msg.what = SharkPushTunnel.FLAG_DATA;
			msg.obj = spd.array;
			tunnel.onConnectionEvent(SharkPushTunnelConnection.this, msg);
		} else {
			Log.b("unsupported tunnel type " + spd.flag);
		}
	}

	@Override
	protected void a(Runnable runnable) {
		tunnel.removeTask(runnable);
	}

	@Override
	protected void a(Runnable runnable, long l) {
		tunnel.postTask(runnable, l);
	}

	@Override
	protected void b() {
		super.b();
		Runnable task = heartbeatTask.get();
		if (task != null) {
			tunnel.removeTask(task);
		}
		// FLAG_DISCONNECTED must go out before onConnectionClosed clears the tunnel's reference,
		// because onConnectionEvent drops events from a connection that is no longer current.
		Message msg = new Message();
		msg.what = SharkPushTunnel.FLAG_DISCONNECTED;
		tunnel.onConnectionEvent(SharkPushTunnelConnection.this, msg);

		tunnel.onConnectionClosed(this);
	}

	@Override
	public void h() {
		super.h();
		if (heartbeatTask.get() == null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The runnable reposts itself before doing any work, so the heartbeat
                    // continues after a caught failure and stops only when b() removes it.
                    tunnel.postTask(this, HEARTBEAT_INTERVAL);
                    try {
                        if (a(HEARTBEAT_INTERVAL)) {
                            // 如果在HEARTBEAT_INTERVAL时间内没有流量，发一个消息
							try {
								d();
							} catch (Exception e) {
								a();
							}
                        }
                    } catch (IOException e) {
                        a();
                    }
                }
            };
            if (heartbeatTask.compareAndSet(null, r)) {
                Message msg = new Message();
                msg.what = SharkPushTunnel.FLAG_CONNECTED;
                tunnel.onConnectionEvent(SharkPushTunnelConnection.this, msg);
                tunnel.postTask(r, HEARTBEAT_INTERVAL);
            }
        }
	}

}
