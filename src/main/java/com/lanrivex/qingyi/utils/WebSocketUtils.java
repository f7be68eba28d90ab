/*
 * A WebSocket client held as a static instance. createWebSocket replaces that instance and binds a
 * message handler; getInstances returns the latest instance, or null before the first call. When
 * the connection opens, it sends a login message carrying the current user's id and a register
 * message, then sets webSocketState to true. Closing or an error sets the flag back to false.
 * Incoming messages of 50 characters or fewer are dropped, and longer ones go to the handler.
 */
package com.lanrivex.qingyi.utils;

import com.lanrivex.qingyi.BaseApp;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketUtils extends WebSocketClient {

    private MsgHandler msgHandler;

    private static WebSocketUtils webSocketUtils;
    public static boolean webSocketState = false;

    private WebSocketUtils(URI serverUri) {
        super(serverUri);
    }

    private WebSocketUtils(URI serverURI, Draft draft) {
        super(serverURI, draft);
    }

    public static WebSocketUtils createWebSocket(URI uri, MsgHandler mh) {
        webSocketUtils = new WebSocketUtils(uri, new Draft_17());
        webSocketUtils.msgHandler = mh;
        return webSocketUtils;
    }

    public static WebSocketUtils getInstances() {
        return webSocketUtils;
    }


    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        // BaseApp.mUserInfo must already be loaded when the connection opens, since its id is read
        // here. Both messages go through the static instance.
        webSocketUtils.send("{\"type\":\"login\",\"uid\":\""+BaseApp.mUserInfo.getData().getId()+"\"}");
        webSocketUtils.send("{\"type\":\"register\",\"session_id\":\"abcde\"}");
        webSocketState = true;
    }

    @Override
    public void onMessage(String msg) {
        if(msg.length()>50){
            msgHandler.onMessage(msg);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        webSocketState = false;
    }

    @Override
    public void onError(Exception ex) {
        webSocketState = false;
    }


    public interface MsgHandler {
        void onMessage(String msg);
    }
}
