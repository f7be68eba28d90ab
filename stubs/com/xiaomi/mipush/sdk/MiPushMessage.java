package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushMessage (not served): one pushed message; its content is
 * the app's JSON (msg_type, ids ...), notifyId the id of the notification that shows it.
 */
public class MiPushMessage implements Serializable {

    private String content;
    private String title;
    private String description;
    private int notifyId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }
}
