/*
 * Holds one current push connection in an atomic reference and drives it through bus messages. The
 * constructor subscribes to RxBus: Message events start connect, hand outgoing payloads to the
 * current connection or act on it, and SmartRoutingMsg events lead to applyRouting after a
 * 3-second delay. connect checks NVGlobalConfig and network state and then starts a racing task
 * whose winning connection is swapped into the reference. Connections report back through
 * onConnectionEvent and onConnectionClosed, which turn their flags into status Messages posted on
 * RxBus. Connections also route their timed work through postTask, onto a handler built on
 * Daemon.c().
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.tunnel.FetchIPListManager;
import com.dianping.nvnetwork.tunnel2.BaseTunnelConnection;
import com.dianping.nvnetwork.tunnel2.ConnectRacingTask;
import com.dianping.nvnetwork.tunnel2.SmartRouting;
import com.dianping.nvnetwork.tunnel2.SmartRoutingMsg;
import com.dianping.nvnetwork.util.Daemon;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.RxBus;

import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SharkPushTunnel implements NVGlobalConfig.TunnelSwitchChangeListener {
	public static final int MSG_RECONNECT = 20000;
	public static final int MSG_DISCONNECT = 30000;
	/**
	 * When set in arg1, MESSAGE_ARG marks bus messages for this tunnel; MSG_RECONNECT and the 150
	 * payload path require it, while MSG_DISCONNECT and the private codes check only what.
	 */
	public static final int MESSAGE_ARG = 13579;
	
	private static final int MSG_TUNNEL_STATUS = 10004;
	private static final int MSG_CLOSE = 10005;

	private static final int MSG_RECONNECT_CHECK = 10006;

	/**
	 * STATUS_ values are both the what codes of the Messages that onConnectionEvent posts and the
	 * values stored in status.
	 */
	public static final int STATUS_CONNECTED = 10000;
	
	public static final int STATUS_DISCONNECTED = -10000;

	/**
	 * FLAG_ values are the what codes that a connection passes to onConnectionEvent.
	 */
	public static final int FLAG_CONNECTED = 1;
	public static final int FLAG_DISCONNECTED = 2;
	public static final int FLAG_DATA = 4;
	private Context context;
	/**
	 * The current connection; winners are swapped in with getAndSet, and onConnectionClosed clears
	 * it only when it still holds the closing connection.
	 */
	private AtomicReference<SharkPushTunnelConnection> connection = new AtomicReference<SharkPushTunnelConnection>();
	/**
	 * Non-null while a race is running; connect stores its task only via compareAndSet from null,
	 * so two races never run together.
	 */
	private AtomicReference<MyConnectRacingTask> connectingTask = new AtomicReference<MyConnectRacingTask>();
	/**
	 * The pending delayed soft-close runnable, or null; it lets scheduleSoftClose arm only once
	 * and lets a switch-off cancel it.
	 */
	private AtomicReference<Runnable> softCloseTask = new AtomicReference<Runnable>();
	/**
	 * Every delayed task, connection heartbeats included, runs on this handler.
	 */
	private Handler handler = new Handler(Daemon.c());
	private FetchIPListManager ipListManager;
	/**
	 * Changed only by onConnectionEvent; it starts out disconnected.
	 */
	private int status = STATUS_DISCONNECTED;

	public SharkPushTunnel(Context context) {
		// Keeping the application context stops this long-lived object from holding a
		// shorter-lived context.
		this.context = context.getApplicationContext();
		ipListManager = FetchIPListManager.a(this.context);
		NVGlobalConfig.af().b(this);
		RxBus.a().a(Message.class).a(Schedulers.e()).b(new Action1<Message>() {
			@Override
			public void call(Message msg) {
				// MSG_RECONNECT and code 150 also need arg1 MESSAGE_ARG; a 150 payload goes to the
				// current connection's sendMessage and is dropped when there is none.
				if (msg.arg1 == MESSAGE_ARG && msg.what == MSG_RECONNECT) {
					connect();
				} else if (msg.arg1 == MESSAGE_ARG && msg.what == 150) {
					SharkPushTunnelConnection conn = connection.get();
					if (conn != null) {
						conn.sendMessage(msg);
					}
				} else if (msg.what == MSG_DISCONNECT) {
					Log.d(">>>> notify disconnect.");
					SharkPushTunnelConnection conn = connection.get();
					if (conn != null) {
						conn.a();
					}
					// connect starts a new race only once the connection reference has been
					// cleared, which happens through onConnectionClosed.
					connect();
				} else if (msg.what == MSG_TUNNEL_STATUS) {
					SharkPushTunnelConnection conn = connection.get();
					if (conn != null) {
						// Reports the current connection's o() value, or null when there is none,
						// as a debug status-change event.
						NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, conn.o());
					} else {
						NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, null);
					}
				} else if (msg.what == MSG_CLOSE) {
					SharkPushTunnelConnection conn = connection.get();
					if (conn != null) {
						conn.a();
					}
				} else if (msg.what == MSG_RECONNECT_CHECK) {
					connect();
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
		
		
		RxBus.a().a(SmartRoutingMsg.class).r().a(Schedulers.d()).g(new Action1<SmartRoutingMsg>() {
			@Override
			public void call(SmartRoutingMsg msg) {
				// Only c == 1 carries a routing list in d; applyRouting runs on it after a delay
				// of 3 seconds.
				if (msg.c == 1) {
					final LinkedList<SmartRouting.RountingBean> list = (LinkedList<SmartRouting.RountingBean>) msg.d;
					Observable.c().e(3, TimeUnit.SECONDS).g(new Action1() {
						@Override
						public void call(Object o) {
							applyRouting(list);
						}
					});
				}
			}
		});
	}
	
	/**
	 * The first routing entry is the target. The current b value comes from the list entry whose
	 * address equals the current connection's address, otherwise from connection.i(). Example:
	 * current b 80 and aa() 10 switches when target.b > 90.
	 */
	private void applyRouting(LinkedList<SmartRouting.RountingBean> routings) {
		SharkPushTunnelConnection connection = this.connection.get();
		if (routings.isEmpty() || connection==null) {
			return ;
		}
		SmartRouting.RountingBean target = routings.get(0);
		LinkedList<SocketAddress> addrs = new LinkedList<SocketAddress>();
		for (SmartRouting.RountingBean bean : routings) {
			addrs.add(bean.a);
		}
		
		// indexOf compares with SocketAddress.equals, and -1 means the current address is absent
		// from the routing list.
		int i = addrs.indexOf(connection.n());
		int pow = (i != -1) ? routings.get(i).b : connection.i();
		// i != 0 blocks any switch when the connection already uses the first entry's address,
		// whatever its value.
		if (i != 0 && target.b > pow + NVGlobalConfig.af().aa()) {
			// connectTo opens a separate connection, and the current one is replaced only when the
			// new one reports success.
			connectTo(target.a);
		}
	}
	
	/**
	 * Arms one delayed task that calls a() on the connection after getConnectTimeout()
	 * milliseconds; does nothing when a task is already pending or no connection exists.
	 */
	private void scheduleSoftClose() {
		if (softCloseTask.get() == null && connection.get() != null) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// compareAndSet(this, null) lets the task act only if it was not cancelled
					// meanwhile, so a cancelled task that still fires does nothing.
					if (softCloseTask.compareAndSet(this, null) ) {
						Log.d("start soft close sharkpush connection.");
						// start SoftClose
						SharkPushTunnelConnection connection = SharkPushTunnel.this.connection.get();
						// The connection is read when the task fires, so the task acts on
						// whichever connection is current at that moment.
						if (connection != null) {
							connection.a();
						}
					}
				}
			};
			// Guards against two callers that both passed the null check; the losing task is
			// discarded without being posted.
			if (softCloseTask.compareAndSet(null, task)) {
				postTask(task, getConnectTimeout());
			}
		}
	}

	private boolean isNetworkAvailable() {
		return NetworkInfoHelper.a(context);
	}

	/**
	 * Returns without effect when C() is true, when NVGlobal.n() is 10000, or when it is 10002 and
	 * F() is true; otherwise, with R() true, no current connection, no running race and an
	 * available network, it starts a racing task.
	 */
	public void connect() {
		if (!NVGlobalConfig.af().C()) {
			// 判断网络可用
			if (NVGlobal.n() == 10000 || (NVGlobal.n() == 10002 &&
					NVGlobalConfig.af().F())) {
				return;
			}
			//判断push 开关
			if (NVGlobalConfig.af().R()) {
				SharkPushTunnelConnection oldConn = connection.get();
				
				if (oldConn != null) {
					return ;
				}
				
				MyConnectRacingTask connectingTask = this.connectingTask.get();
				// Without a network no race starts, and a later connect call is needed to try
				// again.
				if (connectingTask == null && isNetworkAvailable()) { //如果网络不可用，暂不起竞速
					FetchIPListManager.IPServersModel ipServersModel = ipListManager.b();

					// b == 3 picks the NIO-blocking task, which dispatches connections from its
					// own thread; any other value uses the standard racing task.
					if (ipServersModel.b == 3) {
						connectingTask = new NIOBlockConnectingTask(ipServersModel);
					} else {
						connectingTask = new MyConnectRacingTask(ipListManager.b());
					}
					// Only the caller whose task was stored starts it; a task built by a
					// concurrent caller is discarded.
					if (this.connectingTask.compareAndSet(null, connectingTask)) {
						connectingTask.a(new ConnectRacingTask.RacingConnectListener<SharkPushTunnelConnection>() {
							@Override
							public void a(int flag) {
								Log.b("shark push racing connect complete.");
								// The task is cleared both here and on failure, so the next
								// connect can race again.
								SharkPushTunnel.this.connectingTask.set(null);
							}
							
							@Override
							public void a(SharkPushTunnelConnection c, int connectAttempts) {
								// getAndSet must come before c.h(), because h() sends
								// FLAG_CONNECTED and onConnectionEvent ignores events from any
								// connection other than the current one.
								SharkPushTunnelConnection oldConn = connection.getAndSet(c);
								if (oldConn != null) {
									oldConn.a();
								}
								c.h();
								NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, c.o());
							}
							
							@Override
							public void a(Object reason) {
								Log.b("shark push racing connect failed:" + reason);
								SharkPushTunnel.this.connectingTask.set(null);
							}
						});
					}
				}
			}
		}
	}

	public int getStatus() {return status;}

	/**
	 * A connection that was already replaced closes without clearing the newer one.
	 */
	void onConnectionClosed(SharkPushTunnelConnection connection){
		if (this.connection.compareAndSet(connection, null)){
			NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, null);
		}
	}

	/**
	 * Turns a flag from the current connection into a Message with arg1 MESSAGE_ARG and posts it
	 * on RxBus; connected and disconnected also update status, and events from connections that
	 * are no longer current are dropped.
	 */
	public void onConnectionEvent(SharkPushTunnelConnection connection, Message msg) {
		if (connection == this.connection.get()) {
			Message m = new Message();
			m.arg1 = MESSAGE_ARG;
			if (msg.what == FLAG_CONNECTED) {
				m.what = STATUS_CONNECTED;
				status = STATUS_CONNECTED;
				Log.e("sharkpush", "tunnel->tunnel connected.");
			} else if (msg.what == FLAG_DISCONNECTED) {
				m.what = STATUS_DISCONNECTED;
				status = STATUS_DISCONNECTED;
				Log.e("sharkpush", "tunnel->tunnel disconnected.");
			} else if (msg.what == FLAG_DATA) {
				m.what = 151;
				m.obj = msg.obj;
			}
			RxBus.a().a(m);
		}
	}
	
	public void removeTask(Runnable task) {
		handler.removeCallbacks(task);
	}
	
	/**
	 * Connections post their heartbeats and other timed work here, so all of it runs on the
	 * handler's thread.
	 */
	public void postTask(Runnable task, long delay) {
		handler.postDelayed(task, delay);
	}
	
	/**
	 * Connects straight to one address, passing 5000 as the first argument to a(); a null address
	 * is ignored, and a failure leaves the current connection untouched.
	 */
	public void connectTo(SocketAddress addr) {
		if (addr != null) {
			new SharkPushTunnelConnection(this, addr).a(5000, new BaseTunnelConnection.ConnectListener<SharkPushTunnelConnection>() {
				@Override
				public void a(SharkPushTunnelConnection c, int connectAttempts) {
					// Same order as in connect: the reference must hold c before h() posts
					// FLAG_CONNECTED.
					SharkPushTunnelConnection oldConn = connection.getAndSet(c);
					if (oldConn != null) {
						oldConn.a();
					}
					c.h();
					NVDebugEvent.a(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, c.o());
				}

				@Override
				public void a(SharkPushTunnelConnection c, int connectAttempts, Object reason) {
				}
			});
		}
	}
	
	/**
	 * Implements the tunnel switch listener: true arms a soft close of the current connection,
	 * false cancels any pending soft close and calls connect.
	 */
	@Override
	public void a(boolean isEnable) {
		if (isEnable ) {
			scheduleSoftClose();
		} else {
			
			Runnable task = softCloseTask.get();
			// compareAndSet makes only one of two competing cancellers remove the task; if the
			// task has already fired, removeCallbacks finds nothing.
			if (task != null && softCloseTask.compareAndSet(task, null)) {
				removeTask(task);
			}
			connect();
		}
	}
	
	/**
	 * Also serves as the soft-close delay in scheduleSoftClose.
	 */
	public int getConnectTimeout() {
		return NVGlobalConfig.af().s();
	}
	
	/**
	 * Racing task whose candidates are SharkPushTunnelConnections bound to this tunnel;
	 * createConnection is the factory that the NIO subclass reuses.
	 */
	private class MyConnectRacingTask extends ConnectRacingTask<SharkPushTunnelConnection> {

		public MyConnectRacingTask(FetchIPListManager.IPServersModel ipServersModel) {
			super(ipServersModel);
		}

		@Override
		protected BaseTunnelConnection a(SocketAddress socketAddress) {
			return createConnection(socketAddress);
		}

		@Override
		protected int b() {
			return 5000;
		}

		protected SharkPushTunnelConnection createConnection(SocketAddress socketAddress) {
			return new SharkPushTunnelConnection(SharkPushTunnel.this, socketAddress);
		}
	}
	
	/**
	 * Builds one connection per address up front, then dispatches them from a background thread
	 * instead of using the parent's start logic.
	 */
	private class NIOBlockConnectingTask extends MyConnectRacingTask {

		private final LinkedBlockingQueue<SharkPushTunnelConnection> pendingConnections = new LinkedBlockingQueue<SharkPushTunnelConnection>();

		public NIOBlockConnectingTask(FetchIPListManager.IPServersModel ipServersModel) {
			super(ipServersModel);
			// The queue is FIFO, so connections are dispatched in address order.
			for (SocketAddress socketAddress : ipServersModel.a) {
				pendingConnections.add(createConnection(socketAddress));
			}
		}

		@Override
		public synchronized void a(RacingConnectListener<SharkPushTunnelConnection> connectListener) {
			if (a()) return ;

			// The thread starts only while c()'s count is 0, and each dispatched connection
			// increments that count.
			if (c().get() == 0) {
				this.b = connectListener;
				this.d = System.currentTimeMillis();

				new Thread(new Runnable() {
					@Override
					public void run() {
						// The outer loop runs until e() equals c or the queue is empty, sleeping
						// 1000 ms between rounds; the inner loop dispatches while d() <= c and
						// stops when poll finds nothing.
						while (e() != c && !pendingConnections.isEmpty()) {
							while (d() <= c) {
								SharkPushTunnelConnection pendingConnection = pendingConnections.poll();
								if (pendingConnection == null) {
									break;
								}
								Log.b("start connect to : " + pendingConnection.n());
								c().incrementAndGet();
								pendingConnection.a(b(), NIOBlockConnectingTask.this);
								a(pendingConnection);
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}}).start();

			}
			a(true);
		}

		@Override
		public synchronized void a(SharkPushTunnelConnection connection, int flag) {
			super.a(connection, flag);
			// Once e() reaches c, the queue is cleared, so the thread's loop ends and no more
			// addresses are tried.
			if (e() == c) {
				pendingConnections.clear();
			}
		}
	}
}
