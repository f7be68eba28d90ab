/*
 * Carries the values from a third-party login that has no account yet: six strings fixed at
 * construction and exposed only through getters, with no setters, so an instance never changes
 * after it is built.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;

/**
 * 第三方登录得到的、尚未创建账号的用户数据
 */
public class CreateNewCountData implements Serializable {

    private String openId;
    private String name;
    private String icon_url;
    private String access_token;
    private String refresh_token;
    private String platForm;

    /**
     * All six parameters are Strings, so passing them out of order still compiles; the order is
     * openId, name, icon_url, access_token, refresh_token, platForm.
     */
    public CreateNewCountData(String openId, String name, String icon_url, String access_token,
                              String refresh_token, String platForm) {
        this.openId = openId;
        this.name = name;
        this.icon_url = icon_url;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.platForm = platForm;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getPlatForm() {
        return platForm;
    }
}
