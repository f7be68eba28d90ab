/*
 * Extends the WeChat SDK pay request with public fields for product id, pay type, payMoney, trade
 * id and a flag. It also defines PayType, which pairs each kind of paid item with an int code and
 * a string constant.
 */
package com.lanrivex.qingyi.bean.other;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.Serializable;

public class MyPayReq extends PayReq {

    public static final String WE_CHAT_PAY_FOR_POST = "weChatPayForPost";
    public static final String WE_CHAT_PAY_FOR_COMMENT = "weChatPayForComment";
    public static final String WE_CHAT_PAY_FOR_QUESTION = "weChatPayForQuestion";
    public static final String WE_CHAT_PAY_FOR_ANSWER = "weChatPayForAnswer";
    public static final String WE_CHAT_PAY_FOR_PAY_QUESTION = "weChatPayForPayQuestion";

    public String productId;
    public PayType objectType;
    public String payMoney;
    public String tradeId;
    public boolean rewardMyQa;

    /**
     * Each value equals the ordinal plus one, so QUESTION has ordinal 2 and value 3. getName
     * returns the constant string, such as "weChatPayForPost" for POST, while the built-in name()
     * still returns "POST".
     */
    public enum PayType implements Serializable {
        POST(1, WE_CHAT_PAY_FOR_POST),
        COMMENT(2, WE_CHAT_PAY_FOR_COMMENT),
        QUESTION(3, WE_CHAT_PAY_FOR_QUESTION),
        ANSWER(4, WE_CHAT_PAY_FOR_ANSWER),
        PAY_QUESTION(5, WE_CHAT_PAY_FOR_PAY_QUESTION);
        private int value;
        private String name;
        PayType(int value, String name) {
           this.value = value;
            this.name = name;
        }
        public int getValue() {
            return value;
        }
        public String getName() {
            return name;
        }
    }
}
