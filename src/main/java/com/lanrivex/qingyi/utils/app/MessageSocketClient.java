/*
 * Keeps one WebSocket connection to the message server and turns pushed messages into app-wide
 * updates. connectServer opens it on a new thread, sends a handshake and starts a shared timer,
 * and onOpen then sends the login and register frames. The static instance is shared by the public
 * calls, the socket callbacks and the timer, which replaces it through reconnectServer when it is
 * marked disconnected or has gone quiet. Parsed messages land in BaseApp.mSocketMsg and may
 * trigger a user-info sync or a new-post event.
 */
package com.lanrivex.qingyi.utils.app;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.bean.WebSocket.SocketMsg;
import com.lanrivex.qingyi.bean.WebSocket.WebSocketData;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import de.greenrobot.event.EventBus;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

public class MessageSocketClient extends WebSocketClient {
	/**
	 * The one live client; reconnectServer and disconnect replace or clear it, and the heartbeat
	 * reads it on each tick.
	 */
	private static MessageSocketClient instance;
	/**
	 * Static and created at most once, so it keeps running across reconnects; reconnectServer does
	 * not start another.
	 */
	private static Timer heartbeatTimer;
	private boolean connected = false;
	/**
	 * Stays 0 until the first message arrives, which keeps the 30-second silence check off until
	 * then.
	 */
	private long lastMessageTime = 0;

	private MessageSocketClient(URI serverUri) {
		super(serverUri);
	}

	@Override
	public void onOpen(ServerHandshake handshakeData) {
		send("{\"type\":\"login\",\"uid\":\"" + BaseApp.mUserInfo.getData().getId() + "\"}");
		send("{\"type\":\"register\",\"session_id\":\"abcde\"}");
		connected = true;
	}

	@Override
	public void onMessage(String message) {
		// Frames of 50 characters or fewer are not parsed but still count as activity below.
		if (message.length() > 50){
			handleMessage(message);
		}
		lastMessageTime = System.currentTimeMillis();
		connected = true;
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		connected = false;
	}

	@Override
	public void onError(Exception ex) {
		connected = false;
	}

	private void handleMessage(String message) {
		try {
			WebSocketData websocketData = JSONObject.parseObject(message, WebSocketData.class);
			// The content field is itself a JSON string, parsed in a second pass; the result is
			// also stored in BaseApp.mSocketMsg.
			SocketMsg socketMsg = BaseApp.mSocketMsg = JSONObject.parseObject(websocketData.getContent(), SocketMsg.class);
			if (BaseApp.status && UserInfoSync.hasUnreadMessages()){
				UserInfoSync.syncUserInfo(true);
			}
			if (socketMsg.getPost_num() != 0){
				EventBus.getDefault().post("haveNewPost");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void startHeartbeat() {
		if (heartbeatTimer == null){
			heartbeatTimer = new Timer();
			// First tick 5 s after start, then every 10 s; ticks run on the timer's thread, so
			// reconnectServer blocks that thread while it connects.
			heartbeatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!BaseApp.status) return;
					MessageSocketClient client = instance;
					if (client == null){
						return;
					}
					if (NetworkUtils.isNetworkAvailable(null)) {
						// 断开或 30 秒内未收到消息时重连
						if (!client.connected || (client.lastMessageTime != 0 && System.currentTimeMillis() - client.lastMessageTime > 30000)) {
							reconnectServer();
						}
					}
				}
			},5000,10000);
		}
	}

	public static void connectServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					instance = new MessageSocketClient(new URI("ws://www.travel-site.example:3232"));
					instance.connectBlocking();
					instance.send("handshake");
					instance.startHeartbeat();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static void reconnectServer() {
		try {
			if (instance!=null){
				if (instance.connected){
					// Logout goes out only while the old client is marked connected; the new
					// client logs in again from its own onOpen.
					instance.send("{\"type\":\"logout\",\"uid\":\"" + BaseApp.mUserInfo.getData().getId() + "\"}");
				}
				instance.close();
			}
			instance = new MessageSocketClient(new URI("ws://www.travel-site.example:3232"));
			instance.connectBlocking();
			instance.send("handshake");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void disconnect() {
		if (instance != null && instance.connected){
			try {
				instance.send("{\"type\":\"logout\",\"uid\":\""+BaseApp.mUserInfo.getData().getId()+"\"}");
				instance.close();
				// Clearing the instance makes heartbeat ticks return early instead of
				// reconnecting.
				instance = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
