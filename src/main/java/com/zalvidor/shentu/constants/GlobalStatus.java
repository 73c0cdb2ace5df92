/*
 * Process-wide status kept in public static fields: the chosen server and game, several URLs and
 * IDs, download and network flags, and the resource download paths. Any class can read or
 * overwrite these fields. They start from the defaults declared here and last only as long as the
 * process.
 */
package com.zalvidor.shentu.constants;

public class GlobalStatus {

    /**
     * Starts at 0, and the string fields below start as empty strings. Nothing in this class
     * records whether a value has been assigned, so a default cannot be told apart from a value
     * set to the same thing.
     */
    public static int sServerID = 0;                                                // 服务器ID

    public static String sServerName = "";                                          // 服务器名称

    public static boolean sEnterGame = false;                                       // 是否进入游戏

    public static String sGameID = "";                                              // 游戏ID

    public static String sOemURL = "";                                              // OEM
                                                                                    // URL
    public static String WechatAPPID = "YOUR_WECHAT_APP_ID";                        // 微信appid
    public static String sGroupAppID = "";                                          // 微信GroupID
    public static String sUserResourceId = "";                                      // 用户资源号
    public static String sUpdateInfoURL = "";                                       // 公告地址
    public static String sCheckFailureErrorMessage = "";                            // 检查验证失败错误信息
    /**
     * Defaults to true, while sNetworkCanUse below defaults to false.
     */
    public static boolean sAllowDownload = true;                                    // 是否允许下载
    public static boolean sNetworkCanUse = false;                                   // 网络是否正常
    /**
     * A float holding 0.0f until it is assigned; this class sets no unit for it.
     */
    public static float sNetworkDalay = 0.0f;                                       // 网络延迟
    /**
     * Defaults to resource2. The four path fields declared after it have no initializer, so they
     * are null, not empty, until something assigns them.
     */
    public static String sResourceType = "resource2";                               // 资源目录 :
                                                                                    // resource2
                                                                                    // 或 Resource3D
    public static String sDownResourcePath;                                         // 目标文件下载路径
                                                                                    // ("Resource3D"
                                                                                    // or
                                                                                    // "R/R")
    public static String sOfficialResourcePath;                                     // 官方目标文件下载路径
                                                                                    // ("Resource3D"
                                                                                    // or
                                                                                    // "R/R")
    public static String sExtraPath;                                                // 扩展资源目录下载路径
                                                                                    // ("Resource3D"
                                                                                    // or
                                                                                    // "R/R")
    public static String sOfficialPath;                                             // 官方文件目录下载路径
                                                                                    // ("Resource3D"
                                                                                    // or
                                                                                    // "R/R")

    public static boolean isWXMiniProgram = false;                                  // 是否是微信小程序
    /**
     * Starts false, as isWXMiniProgram does.
     */
    public static boolean isEncryptServerList = false;                              // 服务器列表是否需要加密
}
