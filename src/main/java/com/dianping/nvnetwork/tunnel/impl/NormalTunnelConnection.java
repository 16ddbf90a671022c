/*
 * Runs one tunnel connection over a socket. Packets for register, hello, ping and requests are
 * written through a NormalProtocol, and a background "tunnel_in" thread reads incoming packets and
 * dispatches them to the owning Tunnel. A second thread pings every 30 seconds and closes the
 * connection when a pong is overdue. setTunnel and setSocket must come before startReceiving, or
 * receiving never starts. close acts once, guarded by closeLock, and reports an error code through
 * the tunnel's onClosed.
 */
package com.dianping.nvnetwork.tunnel.impl;

import android.os.Message;
import android.util.Log;

import com.dianping.networklog.NetWorkLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.tunnel.BlackWhiteList;
import com.dianping.nvnetwork.tunnel.Tunnel;
import com.dianping.nvnetwork.tunnel.TunnelConnection;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.protocol.NormalProtocol;
import com.dianping.nvnetwork.util.UtilTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormalTunnelConnection implements TunnelConnection {
	private Tunnel tunnel;
	private Socket socket;
	/**
	 * All three are in the tunnel's clock (see now()); latency holds the last completed round trip
	 * and is written by the reader thread.
	 */
	private long pingSentAt, pongReceivedAt, latency;
	private String extraJson = "{}";
	private Exception lastException;
	private OutputStream outputStream;
	private InputStream inputStream;
	private boolean started = false;
	/**
	 * Volatile because the ping thread polls it in its loop while other threads set it in close.
	 */
	private volatile boolean closed = false;
	private NormalProtocol protocol = new NormalProtocol() {

		@Override
		public void log(String str) {
			NormalTunnelConnection.this.log(str);
		}

		@Override
		public boolean isDebug() {
			return NormalTunnelConnection.this.isDebug();
		}
	};
	private Thread pingThread = null;
	/**
	 * -1 means no cause recorded yet; close turns it into -152.
	 */
	private int errorCode = -1;
	private final Object closeLock = new Object();

	@Override
	public void onMessage(Message msg) {

	}

	@Override
	public void setTunnel(Tunnel tunnel) {
		if (tunnel != null) {
			this.tunnel = tunnel;
		}
	}

	private void send(OutputStream output, int type, String json)
			throws IOException {
		sendPacket(output, type, json, null, 0, 0);
	}

	/**
	 * Synchronized so a ping from the ping thread and a request from a caller cannot interleave
	 * their bytes on the shared stream.
	 */
	private synchronized void sendPacket(OutputStream output, int type,
			String json, byte[] extra, int offset, int len) throws IOException {
		protocol.write(output, type, json, extra, offset, len);
	}

	@Override
	public void sendRequest(TunnelRequest req) throws Exception {

		// An invalid URL is answered locally with status -146 through the tunnel, and nothing is
		// written to the socket.
		if (UtilTool.isInvalidUrl(req.url)) {
			TunnelResponse resp = new TunnelResponse();
			resp.id = req.id;
			resp.statusCode = -146;
			tunnel.onResponse(resp);
			return;
		}

		JSONObject hdr = new JSONObject();

		hdr.put("m", req.method);
		hdr.put("u", req.url);
		hdr.put("h", (req.headers == null) ? new JSONObject() : req.headers);
		hdr.put("i", req.id);
		// The request's own timeout wins; the tunnel default is used only when positive; otherwise
		// no "t" key is sent.
		if (req.timeout > 0) {
			hdr.put("t", req.timeout);
		} else if (tunnel.getDefaultTimeout() > 0) { // fall back to the tunnel's timeout
			hdr.put("t", tunnel.getDefaultTimeout());
		}
		if (outputStream == null) {
			outputStream = socket.getOutputStream();
		}
		// Type 102 carries the header JSON plus the raw body; a null body is sent with length 0.
		sendPacket(outputStream, 102, hdr.toString(), req.body,
				0, (req.body == null ? 0 : req.body.length));
	}

	@Override
	public void onObject(Object extra) {
	}

	@Override
	public Object getExtra() {
		return null;
	}

	@Override
	public void setSocket(Socket socket) {
		// A null argument keeps any earlier socket, but the streams are still re-read from it.
		if (socket != null) {
			this.socket = socket;
		}
		try {
			if (this.socket != null) {
				inputStream = this.socket.getInputStream();
				outputStream = this.socket.getOutputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Socket getSocket() {
		return socket;
	}

	@Override
	public void startReceiving() {
		// The started flag allows only one reader thread; without a socket or tunnel the call
		// silently does nothing.
		if (!started && socket != null && tunnel != null) {
			started = true;
			new Thread("tunnel_in") {

				private NormalProtocol parser = new NormalProtocol() {

					@Override
					public void log(String str) {
						NormalTunnelConnection.this.log(str);
					}

					@Override
					public boolean isDebug() {
						return NormalTunnelConnection.this.isDebug();
					}

				};

				public void run() {

					try {
						if (inputStream == null)
							inputStream = socket.getInputStream();

						while (true) {
							NormalProtocol.NormalProtocolData pack = null;
							// Leaving the loop by disconnect, a null packet or end of stream skips
							// the catch, so close reports the default -152.
							if (socket.isConnected() == false) {
								break;
							}
							try {
								pack = parser.read(inputStream);
								if (pack == null || pack.isEndOfStream()) {
									break;
								}
							} catch (Exception e) {
								// a failed read ends the loop and is handled below
								throw e;
							}

							// Type 0 is a pong. For example, a ping at 1000 and a pong at 1080
							// give latency 80.
							if (pack.type == 0) {
								pongReceivedAt = now();
								latency = pongReceivedAt - pingSentAt;
								if (isDebug())
									log("ping in " + latency + "ms");
							} else if (pack.type == 2) {
								JSONObject obj = new JSONObject(
										pack.json.toString());

								// A registration reply without a positive "t" is fatal: code -168
								// is set, then the throw ends the loop and closes the connection.
								if (obj.optInt("t") <= 0) {
									errorCode = -168;
									throw new Exception(
											"tunnel does not support tunnel");
								}

								JSONArray wl = obj.optJSONArray("wl");
								JSONArray bl = obj.optJSONArray("bl");

								BlackWhiteList list = new BlackWhiteList(wl, bl);
								if (isDebug()) {
									log("tunnel reged, wl=" + wl + ", bl=" + bl);
								}
								tunnel.onRegistered(NormalTunnelConnection.this, list);
							} else if (pack.type == 3) {
								errorCode = -160;
								throw new Exception(
										"tunnel server register fail");
							} else if (pack.type == 6) {
								errorCode = -167;
								throw new Exception(
										"tunnel server has been full");
							} else if (pack.type == 83) {
								// Type 83 lists server addresses as objects with host "s" and port
								// "p"; a missing key throws and closes the connection.
								JSONArray arr = new JSONArray(
										pack.json.toString());
								int len = arr.length();
								SocketAddress[] addresses = new SocketAddress[len];
								for (int i = 0; i < len; i++) {
									JSONObject sa = arr.getJSONObject(i);
									addresses[i] = new InetSocketAddress(
											sa.getString("s"), sa.getInt("p"));
								}
								tunnel.onServerAddresses(NormalTunnelConnection.this, addresses);
							} else if (pack.type == 103) {
								// Type 103 is a response matched to its request by id "i", with
								// status from "c".
								JSONObject obj = new JSONObject(
										pack.json.toString());
								TunnelResponse resp = new TunnelResponse();
								resp.id = obj.getString("i");
								resp.statusCode = obj.getInt("c");
								resp.headers = obj.optJSONObject("h");
								resp.body = pack.body.toByteArray();
								tunnel.onResponse(resp);
							} else if (isDebug()) {
								log("unsupported tunnel type " + pack);
							}
						}
					} catch (Exception e) {
						String es = Log.getStackTraceString(e);
						if (isDebug()) {
							log("recv error :" + es);
						}
						NetWorkLog.write("recv error :" + es);
						lastException = e;
						// An IOException replaces any earlier code with -156; other exceptions
						// keep the code set just before the throw, such as -160 or -167.
						if (e instanceof IOException) {
							errorCode = -156;
						}
					} finally {
						close();
					}
				}

			}.start();
		}

	}

	@Override
	public void close() {
		boolean wasClosed;
		// Test-and-set under the lock, so when the reader and ping threads both call close, only
		// the first tears down and calls onClosed.
		synchronized (closeLock) {
			wasClosed = closed;
			closed = true;
		}
		if (!wasClosed) {
			// The interrupt wakes the ping thread from its sleep so it can see closed and exit.
			if (pingThread != null) {
				pingThread.interrupt();
			}
			try {
				socket.close();
			} catch (Exception e) {
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (errorCode == -1)
				errorCode = -152;
			// onClosed receives the recorded code, or -152 when no cause was set.
			tunnel.onClosed(this, errorCode);
		}
	}

	@Override
	public void sendPing() throws Exception {
		pingSentAt = now();
		if (outputStream == null) {
			outputStream = socket.getOutputStream();
		}
		send(outputStream, 0, null);
	}

	@Override
	public void sendRegister() throws Exception {
		StringBuilder sb = new StringBuilder();
		// The JSON is built by hand with unquoted keys; the token entry is left out when the token
		// is null.
		sb.append("{d:\"").append(tunnel.getDeviceId()).append("\",");
		String token = tunnel.getToken();
		if (token != null)
			sb.append("t:\"").append(token).append("\",");
		sb.append("b:\"1\",");
		sb.append("v:\"").append(tunnel.getVersion()).append("\"}");

		if (outputStream == null) {
			outputStream = socket.getOutputStream();
		}
		send(outputStream, 1, sb.toString());
	}

	@Override
	public void startPinging() {
		if (pingThread == null) {
			// Each loop pass sleeps 30 seconds, then either checks an unanswered ping for timeout
			// or sends a new one.
			pingThread = new Thread(new Runnable() {
				public void run() {
					while (closed == false) {

						try {
							// An interrupt from close lands here; the stack trace is printed and
							// the loop condition then ends the thread.
							Thread.sleep(30000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// While a pong is pending no new ping is sent. For example, with a 15000
						// ms timeout and a ping at 0, the check at 30000 finds 30000 > 15000 and
						// closes.
						if (pingSentAt > pongReceivedAt) { // waiting for pong
							// after a certain
							// period, consider the
							// tunnel is dead
							if (tunnel.getPingTimeout() > 0
									&& now() - pingSentAt > tunnel.getPingTimeout()) {
								String host = "";
								try {
									host = socket.getInetAddress()
											.getHostAddress();
								} catch (Exception e) {
									// ignore
								}
								com.dianping.nvnetwork.util.Log
										.debug("ping timeout");
								NVGlobal.monitorService().pv3(0L, "ping_timeout", 0, 1,
										-158, 0, 0, 0, host);
								close();
							}
							// After a close, this jumps to the loop test, which now sees closed
							// and stops.
							continue;
						}
						try {
							com.dianping.nvnetwork.util.Log.debug("start ping.");
							// A failed send closes the connection, which ends the loop on its next
							// test.
							sendPing();
						} catch (Exception ex) {
							ex.printStackTrace();
							close();
						}
					}
				}
			});
			pingThread.start();
		}
	}

	@Override
	public void sendHello() throws Exception {
		StringBuilder json = new StringBuilder();
		json.append("{d:\"").append(tunnel.getDeviceId()).append("\",");
		String token = tunnel.getToken();
		if (token != null) {
			json.append("t:\"").append(token).append("\",");
		}
		json.append("b:\"1\",");
		json.append("v:\"").append(tunnel.getVersion()).append("\"}");
		if (outputStream == null) {
			outputStream = socket.getOutputStream();
		}
		// Same payload as sendRegister, sent as packet type 80.
		send(outputStream, 80, json.toString());
	}

	@Override
	public long getPingSentAt() {
		return pingSentAt;
	}

	@Override
	public long getPongReceivedAt() {
		return pongReceivedAt;
	}

	@Override
	public int getLatency() {
		int result;
		// Integer.MAX_VALUE before any ping, so unpinged connections rank worst.
		if (pingSentAt == 0)
			result = Integer.MAX_VALUE; // not yet pinged
		else {
			long diff = pongReceivedAt - pingSentAt;
			if (diff < 0) { // no pong answered yet
				// While a pong is pending, the elapsed wait counts when it exceeds the last
				// latency. For example, last latency 80, ping at 1000, now 1500 gives 500.
				diff = now() - pingSentAt;
				result = (int) Math.min(Integer.MAX_VALUE,
						Math.max(latency, diff));
			} else {
				result = (int) Math.min(Integer.MAX_VALUE, diff);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// Also used as the prefix of every log line through log().
		SocketAddress isa = socket.getRemoteSocketAddress();
		return isa == null ? socket.toString() : isa.toString();
	}

	private long now() {
		return tunnel.currentTimeMillis();
	}

	private void log(String msg) {
		tunnel.log(this + " " + msg);
	}

	private boolean isDebug() {
		return tunnel.isDebug();
	}
}
