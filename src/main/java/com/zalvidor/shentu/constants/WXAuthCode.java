/*
 * WeChat authorization results, each tied to a fixed code from 0 to 3 that value() returns and
 * equals(int) matches.
 */
package com.zalvidor.shentu.constants;

public enum WXAuthCode {
    SUCCESS(0),    // 成功
    NO_APPID(1),   // appid 错误，没有或错误。
    FAILURE(2),    // 授权失败
    CANCEL(3);     // 取消授权

    private int value = 0;

    private WXAuthCode(int v) {
        value = v;
    }

    public int value() {
        return value;
    }

    public boolean equals(int i) {
        return (value == i);
    }
}
