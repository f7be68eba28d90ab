package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's com.umeng.message.PushAgent (not served): the app reports each start of a screen to the
 * push service (for its statistics). There is no Umeng push service here, so the reports go nowhere.
 */
public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }
}
