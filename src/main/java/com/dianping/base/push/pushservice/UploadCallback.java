/*
 * Callback for an upload: it supplies the target URL and JSON body, is handed the opened
 * connection, and receives a success flag.
 */
package com.dianping.base.push.pushservice;

import java.net.HttpURLConnection;

import org.json.JSONObject;

interface UploadCallback{
	//连接建立时回调
	void onConnected(HttpURLConnection conn);
	//要提交的服务器地址与要发送的数据
	String getUrl();
	JSONObject getBody();
	//传回操作结果
	void onResult(boolean success);
}
