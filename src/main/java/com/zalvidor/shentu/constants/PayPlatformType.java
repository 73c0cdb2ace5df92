/*
 * Payment platforms, each tied to a fixed code from 1 to 5 that value() returns and equals(int)
 * compares.
 */
package com.zalvidor.shentu.constants;

public enum PayPlatformType {
    WECHAT(1),          // 微信
    ALIPAY(2),          // 支付宝
    WECHAT_MINI_WFT(3), // 微信小程序微分通
    WECHAT_NOW_PAY_WAP(4), // 微信小程序腾讯理财通WAP
    WECHAT_MINI_PROGRAM(5); // 唯一微信小程序支付，创建订单创建对应H5跳转。

    private int value = 0;

    private PayPlatformType(int v) {
        value = v;
    }

    public int value() {
        return value;
    }

    /**
     * This overloads Object.equals rather than overriding it. An int argument reaches this method,
     * but a boxed Integer selects equals(Object) instead.
     */
    public boolean equals(int i) {
        return (value == i);
    }
}
