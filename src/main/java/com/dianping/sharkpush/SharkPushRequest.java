/*
 * Describes one push subscription: a key, a type tag, encryption and auto-reconnect flags, and the
 * callback that receives data or errors. The shorter constructors default encrypted to false and
 * autoReconnect to true. Equality and hashing use the key, the type and the callback's identity,
 * so two requests with the same key and type but different callback objects are distinct.
 */
package com.dianping.sharkpush;

public class SharkPushRequest {
	private boolean encrypted;
	private boolean autoReconnect;
	private String key;
	private int type;
	private PushCallback callback;
	
	/**
	 * Both methods receive the key of the request they belong to.
	 */
	public interface PushCallback {
		void onReceive(String key,byte[] data);
		void onError(String key,int errorCode,String errorMessage);
	}
	
	/**参数同 com.dianping.sharkpush.SharkPushRequest(key,type,false,callback)**/
	public SharkPushRequest(String apiKey, int type, PushCallback callback) {
		this(apiKey, type, false, callback);
	}
	
	/**参数同 com.dianping.sharkpush.SharkPushRequest(key,type,encrypted,true,callback)**/
	public SharkPushRequest(String apiKey, int type, boolean encrypted, PushCallback callback) {
		this(apiKey, type, encrypted, true, callback);
	}
	
	/**
	 * SharkPush 请求
	 * @param apiKey 该请求的唯一key，请保证其他的请求的apiKey不能和改请求重复
	 * @param type push通路所使用的tag
	 * @param encrypted 是否对数据进行加密传输
	 * @param autoReconnect 网络中断后是否自动重连
	 * @param callback 消息回调
	 */
	public SharkPushRequest(String apiKey, int type, boolean encrypted, boolean autoReconnect, PushCallback callback) {
		key = apiKey;
		this.type = type;
		this.callback = callback;
		this.encrypted = encrypted;
		this.autoReconnect = autoReconnect;
	}
	
	public String getKey() {
		return key;
	}
	
	public PushCallback getCallback() {
		return this.callback;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isEncrypted() {
		return encrypted;
	}
	
	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o != null && o instanceof SharkPushRequest ) {
			SharkPushRequest that = (SharkPushRequest)o;
			// Requires a non-null key, and the encrypted and autoReconnect flags take no part.
			if (callback==that.getCallback()&&key!=null&&key.equals(that.key)&&type==that.type) {
				eq = true;
			}
		}
		return eq;
	}

	@Override
	public int hashCode() {
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + type;
		// identityHashCode matches the reference comparison of callback in equals, so equal
		// requests hash alike.
		result = 31 * result + System.identityHashCode(callback);
		return result;
	}
}
