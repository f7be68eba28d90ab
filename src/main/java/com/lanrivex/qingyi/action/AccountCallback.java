package com.lanrivex.qingyi.action;

/**
 * 加载用户信息（登录、注册之后）的结果回调
 */
public interface AccountCallback {

    /** 已取得用户信息并处于登录状态 */
    void onSuccess();

    /** 请求有返回，但没有取得用户信息 */
    void onHaveRequest();

    /** 没有网络，请求没有发出 */
    void onWebNotConnect();

    /** 请求失败 */
    void onFailure();
}
