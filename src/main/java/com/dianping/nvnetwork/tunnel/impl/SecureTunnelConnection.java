/*
 * Carries one tunnel socket: outgoing requests, heartbeats, registration and raw data are framed
 * through a SecureProtocol writer, while a background "tunnel_in" thread reads frames and
 * dispatches them by flag to the owning Tunnel. A SocketSecureManager created per connection
 * handles key exchange: secure-protocol frames go to it, it writes back through writeSecure, and
 * encrypted payloads are decrypted with keys it looks up. setSocket and setTunnel must run before
 * startReceiving, which does nothing while either is missing. startTunnel registers with the
 * manager and starts a 30-second ping loop. close runs its teardown once, whoever calls it first,
 * and reports the recorded error code to the tunnel.
 */
package com.dianping.nvnetwork.tunnel.impl;

import android.os.Message;
import android.text.TextUtils;

import com.dianping.networklog.NetWorkLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.tunnel.BlackWhiteList;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.Tunnel;
import com.dianping.nvnetwork.tunnel.TunnelConnection;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvnetwork.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureTunnelConnection implements SocketSecureCell, TunnelConnection {
	private Tunnel tunnel;
	/**
	 * pingSentTime is set in ping and pingReplyTime when a flag 0 frame arrives; the ping thread
	 * treats sent > reply as an unanswered ping.
	 */
	private long pingSentTime, pingReplyTime;
	private OutputStream outputStream;
	private InputStream inputStream;
	private Object tag;
	private Socket socket;
	private Thread pingThread = null;
	/**
	 * Volatile because the ping thread's loop reads it while close sets it from other threads.
	 */
	private volatile boolean closed = false;
	private String defaultPayload = "{}";
	/**
	 * Writer-side protocol; its log hooks forward to the tunnel log, prefixed with this
	 * connection's remote address.
	 */
	private SecureProtocol protocol = new SecureProtocol() {
		@Override
		public void log(String message) {
			logMessage(message);
		}

		@Override
		public boolean loggable() {
			return isLoggable();
		}
	};

	/**
	 * Synchronized so frames from request callers, the ping thread and the secure manager (via
	 * writeSecure) never interleave bytes on the shared stream.
	 */
	private synchronized void writeFrame(int type, String payload, byte[] data,
			boolean isSecure, int totalLength, int noSecureLength)
			throws IOException {
		// Lazily fetched when setSocket could not obtain it; requires a socket to be set.
		if (outputStream == null) {
			outputStream = socket.getOutputStream();
		}
		protocol.write(outputStream, type, payload, data, isSecure,
				totalLength, noSecureLength);
	}

	private void logMessage(String msg) {
		tunnel.log(this + " " + msg);
	}

	private boolean isLoggable() {
		return tunnel.isLogEnabled();
	}

	private long currentTime() {
		return tunnel.currentTime();
	}

	@Override
	public void sendRequest(TunnelRequest request) throws Exception {
		// A request that demands security is refused through onSecureNotReady, with nothing
		// written, until the manager reports it is encrypted.
		if (request.secure && !secureManager.isEncrypted()) {
			this.tunnel.onSecureNotReady(request.id);
			return;
		}
		// isSecure returns true in this class, so an unencrypted manager is initialised before the
		// frame is built.
		boolean isSecure = isSecure();
		if (!secureManager.isEncrypted() && isSecure) {
			secureManager.init();
		}
		// Header keys: m method, h headers (empty object when null), u url, i id, t timeout; the
		// body travels separately as data.source.
		JSONObject object = new JSONObject();
		object.put("m", request.method);
		object.put("h", request.headers == null ? new JSONObject() : request.headers);
		object.put("u", request.url);
		object.put("i", request.id);
		// The request's own timeout wins, then the tunnel default; if both are 0 or less no "t"
		// key is sent. Example: request.timeout 0 and requestTimeout 15000 give t=15000.
		if (request.timeout > 0) {
			object.put("t", request.timeout);
		} else if (this.tunnel.requestTimeout() > 0) {
			object.put("t", this.tunnel.requestTimeout());
		}
		SecureProtocolData data = new SecureProtocolData();
		data.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
		data.securePayload = object.toString();
		data.isSecure = isSecure;
		data.id = request.id;
		data.source = request.body;
		data.zip = request.zip;
		sendRequestData(data, request);
	}

	/**
	 * createProtocolData fills payload, array and the two lengths from the fields set by the
	 * caller before the frame is written.
	 */
	private void sendData(SecureProtocolData data) throws IOException {
		SecureTools.createProtocolData(data);
		writeFrame(data.flag, data.payload, data.array, data.isSecure,
				data.totalLength, data.noSecureLength);
	}

	private void sendRequestData(SecureProtocolData data, TunnelRequest request)
			throws IOException {
		SecureTools.createProtocolData(data);
		// If the built frame is not secure but the request requires it, nothing is sent; the
		// tunnel instead gets a local response for that id with status code -146.
		if (request.secure && !data.isSecure) {
			TunnelResponse tunnelResponse = new TunnelResponse();
			tunnelResponse.id = request.id;
			tunnelResponse.statusCode = -146;
			tunnel.onResponse(tunnelResponse);
		} else {
			writeFrame(data.flag, data.payload, data.array, data.isSecure,
					data.totalLength, data.noSecureLength);
		}
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public void setSocket(Socket socket) {
		// A null argument keeps the earlier socket; the streams are then re-read from whichever
		// socket is held.
		if (socket != null) {
			this.socket = socket;
		}
		if (this.socket != null) {
			try {
				outputStream = this.socket.getOutputStream();
			} catch (IOException e1) {
				// A failure leaves the stream null; writeFrame and the reader thread fetch it
				// again lazily.
				e1.printStackTrace();
			}
			try {
				inputStream = this.socket.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public Socket getSocket() {
		return socket;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTunnel(Tunnel tunnel) {
		// A null tunnel is ignored so the previous one stays in place.
		if (tunnel != null) {
			this.tunnel = tunnel;
		}
	}

	@Override
	public void close() {
		boolean wasClosed;
		// Check-and-set under the lock, so only the first caller tears down; later calls from the
		// reader's finally, the ping thread or write failures do nothing.
		synchronized (closeLock) {
			wasClosed = closed;
			closed = true;
		}
		if (!wasClosed) {
			if (pingThread != null) {
				// Wakes the ping thread from its sleep so it can see closed.
				pingThread.interrupt();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Unregisters from the secure manager before closing the socket; failures are
				// ignored so the error report below still happens.
				secureManager.removeSocketSecureHandler(this);
				socket.close();
			} catch (Exception e) {

			}
			// -1 means no specific failure was recorded. Example: an IOException in the reader
			// sets -156 and that is reported; a decrypt failure sets nothing and -152 is reported.
			if (errorCode == -1) {
				errorCode = -152;
			}
			tunnel.onConnectionError(this, errorCode);
			// After the error callback the tunnel gets a what 2 message; startTunnel sends what 1
			// and forwarded data uses what 4.
			Message msg = new Message();
			msg.what = 2;
			tunnel.onMessage(this, msg);
		}
	}

	@Override
	public void startReceiving() {
		// Runs once per connection and only when both socket and tunnel are present.
		if (started || socket == null || tunnel == null) {
			return;
		}
		started = true;
		Thread wt = new Thread("tunnel_in") {
			// The reading thread uses its own SecureProtocol instance with the same logging hooks.
			private SecureProtocol reader = new SecureProtocol() {
				@Override
				public void log(String message) {
					logMessage(message);
				}

				@Override
				public boolean loggable() {
					return isLoggable();
				}
			};

			// Frames without a byte array are dropped.
			private void forwardData(SecureProtocolData data) {
				if (data.array != null) {
					Message message = new Message();
					message.what = 4;
					message.obj = data.array;
					tunnel.onMessage(SecureTunnelConnection.this, message);
				}
			}

			// The decoded load must be a JSON array of objects with host "s" and port "p", e.g.
			// [{"s":"h","p":443}] gives one address; any bad entry discards the whole list.
			private void handleAddresses(SecureProtocolData data) {
				if (!SecureTools.isEmpty(data.array)) {
					SecureTools.ParseData parseData = SecureTools.parseData(data.zip,
							data.array);
					if (SecureTools.isEmpty(parseData.secureLoad)) {
						return;
					}
					try {
						JSONArray jsa = new JSONArray(parseData.secureLoad);
						int length = jsa.length();
						SocketAddress[] addresses = new SocketAddress[length];
						for (int i = 0; i < length; ++i) {
							JSONObject jso = jsa.getJSONObject(i);
							addresses[i] = new InetSocketAddress(jso
									.getString("s"), jso.getInt("p"));
						}
						tunnel.onAddressList(SecureTunnelConnection.this, addresses);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// A missing or non-positive "t" sets -168 and throws; that exception is not a
			// JSONException, so it reaches run, ends the read loop and closes the connection.
			private void handleTunnelReg(SecureProtocolData data)
					throws Exception {
				if (!SecureTools.isEmpty(data.array)) {
					SecureTools.ParseData parseData = SecureTools.parseData(data.zip,
							data.array);
					if (!SecureTools.isEmpty(parseData.secureLoad)) {
						try {
							JSONObject jso = new JSONObject(parseData.secureLoad);
							int ti = jso.optInt("t");
							if (ti <= 0) {
								errorCode = -168;
								throw new Exception(
										"tunnel does not support tunnel");
							}
							// wl and bl are optional and may be null when handed to
							// BlackWhiteList.
							JSONArray wl = jso.optJSONArray("wl");
							JSONArray bl = jso.optJSONArray("bl");
							BlackWhiteList blackWhiteList = new BlackWhiteList(
								wl, bl);
							if (isLoggable()) {
								logMessage("tunnel reged, wl=" + wl + ", bl="
										+ bl);
							}
							tunnel.onRegistered(SecureTunnelConnection.this,
									blackWhiteList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The response is delivered first; only afterwards, if "s" marks a secure exception,
			// the manager handles the frame. Any parse failure drops the response after printing
			// it.
			private void handleResponse(SecureProtocolData data) {
				TunnelResponse tr = new TunnelResponse();
				try {
					SecureTools.ParseData parsedData = SecureTools
							.parseData(data.zip, data.array);
					JSONObject object = new JSONObject(parsedData.secureLoad);
					tr.id = object.getString("i");
					tr.statusCode = object.getInt("c");
					// Headers may be null when "h" is absent; "s" defaults to -1.
					tr.headers = object.optJSONObject("h");
					tr.body = parsedData.rsp;
					data.encryptFlag = object.optInt("s", -1);
					tunnel.onResponse(tr);
					if (SecureProtocol.DataPacketType.isSecureException(data.encryptFlag)) {
						secureManager.handlerSecureProtocol(
								SecureTunnelConnection.this, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Maps the "s" code to status -140 to -143; an unrecognised code leaves the status at
			// its default. The id comes from the frame's payload, not from the decoded load.
			private void handleErrorResponse(SecureProtocolData data) {
				if (!SecureTools.isEmpty(data.payload)) {
					SecureTools.ParseData parseData = SecureTools.parseData(
							data.zip, data.array);
					if (SecureTools.isEmpty(parseData.secureLoad)) {
						return;
					}
					TunnelResponse tunnelResponse = new TunnelResponse();
					try {
						JSONObject json = new JSONObject(
								parseData.secureLoad);
						if (!SecureTools.isEmpty(data.payload)) {
							JSONObject jsonSend = new JSONObject(data.payload);
							if (jsonSend.has("i")) {
								tunnelResponse.id = jsonSend.getString("i");
							}
						}
						if (json.has("s")) {
							int encryptFlag = json.getInt("s");
							data.encryptFlag = encryptFlag;
							if (encryptFlag == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE
									.getType()) {
								tunnelResponse.statusCode = -140;
							} else if (encryptFlag == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE
									.getType()) {
								tunnelResponse.statusCode = -141;
							} else if (encryptFlag == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE
									.getType()) {
								tunnelResponse.statusCode = -142;
							} else if (encryptFlag == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE
									.getType()) {
								tunnelResponse.statusCode = -143;
							}

							// With "s" present the response is delivered only when an id was
							// found, but the manager is told in any case; without "s" a -144
							// response is delivered even without an id.
							if (!TextUtils.isEmpty(tunnelResponse.id)) {
								tunnel.onResponse(tunnelResponse);
							}
							secureManager.handlerSecureProtocol(
									SecureTunnelConnection.this, data);
						} else {
							tunnelResponse.statusCode = -144;
							tunnel.onResponse(tunnelResponse);
						}
					} catch (Exception e) {

					}

				}
			}

			// The payload must carry both "b" and "t"; when the manager finds no key, the array is
			// left as received. An unparsable payload throws, which ends the read loop.
			private void decryptPayload(SecureProtocolData data)throws Exception {
				JSONObject json = new JSONObject(data.payload);
				if (json.has("b") && json.has("t")) {
					String b2 = json.getString("b");
					String tid = json.getString("t");
					if (!SecureTools.isEmpty(b2) && !SecureTools.isEmpty(tid)) {
						String b2Key = secureManager.getB2keyByB2(tid, b2);
						if (!SecureTools.isEmpty(b2Key)) {
							data.array = secureManager.decryptData(data.array,
									b2Key);
							logMessage("decryptData,b2key value : ");
						}
					}
				}
			}

			private void handleRawMessage(SecureProtocolData data){
				try {
					// Decoded with the platform default charset; "s" defaults to 0 and "i" to
					// null.
					JSONObject jsonObject = new JSONObject(new String(data.array));
					int s = jsonObject.optInt("s", 0);
					String i = jsonObject.optString("i", null);
					tunnel.onServerMessage(SecureTunnelConnection.this, s, i);
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void run() {
				try {
					if (inputStream == null) {
						inputStream = socket.getInputStream();
					}
					// The loop ends on a null read, flag -1, a break or an exception; every exit
					// reaches finally and closes.
					while (socket.isConnected()) {
						SecureProtocolData data = reader.read(inputStream);
						if (data == null || data.flag == -1) {
							break;
						}
						// A decrypt failure breaks the loop without setting errorCode.
						if (data.isSecure) {
							if (!SecureTools.isEmpty(data.payload)) {
								try {
									decryptPayload(data);
								} catch (Exception exp) {
									Log.debug("fail to encrypt data by DES : "
											+ exp.getMessage());
									break;
								}
							}
						}
						// Secure-protocol flags are checked first, so those frames never reach the
						// numeric branches below.
						if (SecureProtocol.DataPacketType.isSecureProtocol(data.flag)) {
							data.encryptFlag = data.flag;
							secureManager.handlerSecureProtocol(
									SecureTunnelConnection.this, data);
							continue;
						} else if (data.flag == 0) {
							// pingDelay keeps the last measured round trip for getPingDelay.
							pingReplyTime = currentTime();
							pingDelay = pingReplyTime - pingSentTime;
							if (isLoggable()) {
								logMessage("ping in " + pingDelay + "ms");
							}
							continue;
						} else if (data.flag == 2) {
							handleTunnelReg(data);
							continue;
						} else if (data.flag == 3) {
							// Flags 3 and 6 set their code, then throw; the catch keeps that code
							// because the exception is not an IOException.
							errorCode = -160;
							throw new Exception("tunnel server register fail");
						} else if (data.flag == 6) {
							errorCode = -167;
							throw new Exception(
									"tunnel server has been full");
						} else if (data.flag == 83) {
							handleAddresses(data);
							continue;
						} else if (data.flag == 103) {
							// A flag 103 frame without a byte array is skipped.
							if (data.array != null) {
								handleResponse(data);
								continue;
							}
						} else if (data.flag == 69) {
							handleErrorResponse(data);
							continue;
						} else if (data.flag == 151) {
							forwardData(data);
							continue;
						} else if (data.flag == 70) {
							// Flag 70 frames are handled only while the global config enables
							// tunnel messages.
							if (NVGlobalConfig.instance().tunnelMessageEnabled()) {
								handleRawMessage(data);
							}
						} else if (isLoggable()) {
							logMessage("unsupported tunnel type " + data);
						}
					}
				} catch (Exception ex) {
					String msg = android.util.Log.getStackTraceString(ex);
					if (isLoggable()) {
						logMessage("recv error :" + msg);
					}
					NetWorkLog.log("recv error :" + msg);
					exception = ex;
					// An IOException replaces any earlier code with -156.
					if (ex instanceof IOException) {
						errorCode = -156;
					}
				} finally {
					close();
				}
			}
		};
		wt.start();
	}

	@Override
	public void ping() throws Exception {
		// Stamped before writing, so a reply's timestamp is never older than its ping.
		pingSentTime = currentTime();
		SecureProtocolData data = new SecureProtocolData();
		data.flag = SecureProtocol.DataPacketType.HEARTBEAT.getType();
		sendData(data);
	}

	@Override
	public void register() throws Exception {
		StringBuilder payload = new StringBuilder();
		// Unquoted keys: d device id, t token (only when non-null), b fixed "1", v version.
		payload.append("{d:\"").append(tunnel.deviceId()).append("\",");
		String ct = tunnel.token();
		if (ct != null) {
			payload.append("t:\"").append(ct).append("\",");
		}
		payload.append("b:\"1\",");
		payload.append("v:\"").append(tunnel.version()).append("\"}");
		SecureProtocolData data = new SecureProtocolData();
		data.flag = SecureProtocol.DataPacketType.REGISTER.getType();
		data.securePayload = payload.toString();
		sendData(data);
	}

	@Override
	public boolean isSocketConnected() {
		return socket.isConnected();
	}

	@Override
	public long getPingSentTime() {
		return pingSentTime;
	}

	@Override
	public long getPingReplyTime() {
		return pingReplyTime;
	}

	@Override
	public int getPingDelay() {
		// No ping yet gives MAX_VALUE. Example: sent 1000, reply 1040 gives 40; sent again at 5000
		// with no reply and now 5200, the delay is negative, so max(40, 200) = 200.
		int value = Integer.MAX_VALUE;
		if (pingSentTime == 0) {
			value = Integer.MAX_VALUE;
		} else {
			long delay = (pingReplyTime - pingSentTime);
			if (delay < 0) {
				delay = currentTime() - pingSentTime;
				value = (int) Math.min(Integer.MAX_VALUE, Math.max(pingDelay, delay));
			} else {
				value = (int) Math.min(Integer.MAX_VALUE, delay);
			}
		} 
		return value;
	}

	@Override
	public void notifyMessage(Message msg) {

	}

	@Override
	public InetAddress getSecureSocketAddress() {
		// Returns the local, not the remote, address of the socket.
		return socket != null ? socket.getLocalAddress() : null;
	}

	@Override
	public void readSecure(SocketSecureCell secureCell) {

	}

	@Override
	public boolean writeSecure(SecureProtocolData data) {
		// A write failure closes the connection and tells the manager by returning false.
		try {
			sendData(data);
		} catch (IOException e) {
			e.printStackTrace();
			close();
			return false;
		}
		return true;
	}

	@Override
	public void startTunnel() {
		// The null check keeps repeated calls from re-registering or starting a second ping
		// thread, but sendDeviceInfo runs on every call.
		if (pingThread == null) {
			secureManager.addSocketSecureHandler(this);
			Message msg = new Message();
			msg.what = 1;
			tunnel.onMessage(SecureTunnelConnection.this, msg);
			if (!secureManager.isEncrypted() && isSecure()) {
				secureManager.init();
			}
			pingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Every 30 seconds: if a ping is unanswered and pingTimeout is positive and
					// exceeded, the timeout is reported and the connection closed; otherwise a new
					// ping is sent. Example: timeout 10000, sent at 0, no reply, checked at 30000
					// closes. While a ping stays unanswered with no timeout configured, no new
					// ping is sent.
					while (!closed) {
						try {
							Thread.sleep(30 * 1000);
						} catch (InterruptedException e1) {
							// An interrupt from close lands here; the loop then re-checks closed.
							e1.printStackTrace();
						}
						if (pingSentTime > pingReplyTime) {
							if (tunnel.pingTimeout() > 0
									&& (currentTime() - pingSentTime) > tunnel
											.pingTimeout()) {
								// Stays empty when the remote address cannot be read.
								String ip = "";
								try {
									ip = socket.getInetAddress()
											.getHostAddress();
								} catch (Exception e) {

								}
								Log.debug("Tunnel ping timeout~");
								NVGlobal.monitorService().pv3(0, "ping_timeout", 0, 1,
										-158,
										0,0,0, ip);
								close();
							}
						} else {
							try {
								Log.debug("Tunnel start ping~.");
								ping();
							} catch (Exception e) {
								e.printStackTrace();
								close();
							}
						}
					}
				}
			});
			pingThread.start();
		}
		sendDeviceInfo();
	}

	/**
	 * Sends app id, app version, "p" 1 and union id as a distribution request; a JSON error only
	 * prints, an IOException also closes.
	 */
	private void sendDeviceInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("i", NVGlobal.appId());
			jsonObject.put("v", NVGlobal.appVersion());
			jsonObject.put("p", 1);
			jsonObject.put("u", NVGlobal.unionId());
			SecureProtocolData data = new SecureProtocolData();
			data.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
			data.securePayload = jsonObject.toString();
			sendData(data);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}

	}

	@Override
	public void sendDistribution() throws Exception {
		StringBuilder payload = new StringBuilder();
		payload.append("{d:\"").append(tunnel.deviceId()).append("\",");
		String ct = tunnel.token();
		if (ct != null) {
			payload.append("t:\"").append(ct).append("\",");
		}
		payload.append("b:\"1\",");
		payload.append("v:\"").append(tunnel.version()).append("\"}");
		SecureProtocolData data = new SecureProtocolData();
		data.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
		data.securePayload = payload.toString();
		sendData(data);
	}

	/**
	 * Always true here; it decides manager initialisation and the isSecure flag of outgoing
	 * frames.
	 */
	public boolean isSecure() {
		return true;
	}

	@Override
	public String toString() {
		// Falls back to the socket's own text when there is no remote address; requires a socket
		// to be set.
		SocketAddress socketAddress = socket.getRemoteSocketAddress();
		return socketAddress == null ? socket.toString() : socketAddress
				.toString();
	}

	@Override
	public void sendRaw(final Message msg){
		// Only what 150 messages are sent; if obj is not a byte array the cast fails and nothing
		// is written.
		if(msg != null && msg.what == 150){
			boolean success = false;
			SecureProtocolData data = new SecureProtocolData();
			try{
				final byte[] rawData = (byte[]) msg.obj;
				data.flag = 150;
				data.isSecure = isSecure();
				data.source = rawData;
				success = true;
			}catch (Exception e){
				e.printStackTrace();
			}
			if(success) {
				try {
					sendData(data);
				} catch (IOException e) {
					close();
					e.printStackTrace();
				}
			}
		}
	}

/**
 * Created per connection by the initializer; started guards startReceiving, errorCode -1 means
 * nothing recorded yet.
 */
private SocketSecureManager secureManager;
private boolean started = false;
private int errorCode = -1;
private final Object closeLock = new Object();
private Exception exception;
private long pingDelay;

{
	// Runs before any constructor body; the sign flag is read from the global config once, at
	// creation.
	secureManager = SocketSecureManager.newInstance();
	secureManager.enableSignB2key(NVGlobalConfig.instance().signB2keyEnabled());
}

}
