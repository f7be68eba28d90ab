package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushCommandMessage (not served): the result of a command such
 * as registering (the app reads nothing of it).
 */
public class MiPushCommandMessage implements Serializable {
}
