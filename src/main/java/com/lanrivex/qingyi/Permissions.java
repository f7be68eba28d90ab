package com.lanrivex.qingyi;

/**
 * Permission names defined in the AndroidManifest.xml.
 */
public final class Permissions {

    /**
     * Permissions for push service.
     */
    public static final class PushPermissions {
        /** AndroidManifest.xml defined permission: baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.lanrivex.qingyi */
        public static final String BAIDU_PUSH_WRITE_PERMISSION
                = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.lanrivex.qingyi";
        /** AndroidManifest.xml defined permission: com.lanrivex.qingyi.permission.MIPUSH_RECEIVE */
        public static final String MIPUSH_RECEIVE_PERMISSION
                = "com.lanrivex.qingyi.permission.MIPUSH_RECEIVE";
    }
}
