// Stand-in for SwiftPass's MainApplication: the trade-type names.
package com.swiftfintech.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "wx_wap";
    public static final String PAY_MINI_PROGRAM = "mini_program";
}
