/*
 * Holds one socket payload: a type string, sender and receiver ids as ints, a content string and a
 * time kept as text. Setters store each value as given and getters return it, with nothing checked
 * or converted.
 */
package com.lanrivex.qingyi.bean.WebSocket;

import java.io.Serializable;

public class WebSocketData implements Serializable{
    private String type;

    /**
     * Unset ids read as 0, the int default, so a 0 id can't be told apart from one that was never
     * set.
     */
    private int from_client_id;
    private int to_client_id;
    private String content;
    private String time;

    public void setType(String type) {
        this.type = type;
    }

    public void setFrom_client_id(int from_client_id) {
        this.from_client_id = from_client_id;
    }

    public void setTo_client_id(int to_client_id) {
        this.to_client_id = to_client_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public int getFrom_client_id() {
        return from_client_id;
    }

    public int getTo_client_id() {
        return to_client_id;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
