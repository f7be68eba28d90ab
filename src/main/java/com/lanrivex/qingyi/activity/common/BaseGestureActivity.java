package com.lanrivex.qingyi.activity.common;

/**
 * 可从左向右滑动返回的页面基类（不带标题栏的名字：同 BaseGestureAbActivity）
 */
public class BaseGestureActivity extends BaseGestureAbActivity {
}
