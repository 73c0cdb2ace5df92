/*
 * Fixed app settings, plus the enums that name dialog kinds, alert kinds, download errors,
 * download steps and layouts. Each enum puts a placeholder member, NULL or NO, at ordinal 0.
 */
package com.zalvidor.shentu.constants;

public final class Constants {

    /**
     * The name carries the lib prefix and the .so suffix, so it is a file name rather than a bare
     * library name.
     */
    public static final String    NATIVE_SO_NAME               = "libcocos2dcpp.so";

    /**
     * 客户端版本信息
     */
    public static final String    APP_VERSION                  = "3.8";
    /**
     * android 标注游戏资源下载路径，表针平台号没有用，但是路径一定不要改变了
     */
    public static final String    RES_DIR                      = "/Resource3D";

    /**
     * 是否为测试阶段
     */
    public static final boolean   IS_DEBUG_MODE                = false;

    // 是否自动更新
    public static final boolean   IS_AUTO_UPDATE               = true;

    /**
     * NULL takes ordinal 0, so the real dialog kinds start at ordinal 1.
     */
    public enum DialogType {
        NULL, ALERT, LOADING, DOWNLOAD_RES, DOWNLOAD_APP, REPAIR
    };

    /**
     * Each integer code equals the ordinal of the DialogType member with the same name; for
     * example, REPAIR sits at ordinal 5 and DIALOG_REPAIR is 5. Reordering DialogType breaks that
     * match.
     */
    public final static int       DIALOG_ALERT                 = 1;
    public final static int       DIALOG_LOADING               = 2;
    public final static int       DIALOG_DOWNLOAD_RES          = 3;
    public final static int       DIALOG_DOWNLOAD_APP          = 4;
    public final static int       DIALOG_REPAIR                = 5;

    /**
     * As in DialogType, NULL is the first member.
     */
    public enum AlertDialogType {
        NULL, EXIT, DOWNLOAD_NEXT, RETRY_DOWNLOAD, OK_EXIT, CONTINUE
    }

    /**
     * Ordinals and compareTo follow declaration order. Inserting or moving a member changes the
     * ordinal of every member after it, so new codes belong at the end if ordinals are compared
     * anywhere.
     */
    public enum ErrorCode {
        NULL,                           // 正常
        CLIENT_VERSION_DOWN,            // 客户端版本信息文件，配置地址下载失败
        APP_DOWN,                       // 客户端下载失败
        SO_XML_DOWN,                    // 游戏引擎版本信息下载失败
        SO_DOWN,                        // 游戏引擎下载失败
        SO_NOT_EXIST,                   // 游戏引擎不存在
        SO_MD5,                         // 游戏引擎检验失败；
        SO_SIZE_SERVER_NOT_EQUAL_LIST,  // 下载游戏引擎和版本信息大小不一致
        SO_SIZE_SERVER_NOT_EQUAL_DOWN,  // 服务器下载引擎后，复制到本地大小不一致
        UNZIP,                          // 解压失游资源失败
        LINK_NOT_EXIST,                 // 请求连接不存在
        FILE_SAVE,                      // 存储空间不足
        AGENT_LIST_DOWN,                // 渠道包的服务器列表下载失败
        OEMSERVERLIST_DOWN,             // OEM服务器列表下载失败
        OEMSERVERLIST_SIZE_ZERO,        // OEM服务器列表大小为空
        OEMSERVERLIST_UPDATEINFO,       // OEM服务器版本更新信息下载失败
        UPDATEINFO_DOWN,                // 公告更新信息下载失败
        OFFICIAL_LIST_DOWN,             // 服务器生成的目录文件下载失败
        OFFICIAL_DOWN,                  // 官方资源下载失败
        OFFICIAL_NOT_EXIST,             // 官方资源不存在
        OFFICIAL_MD5,                   // 官方资源检验失败
        OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST, // 官方资源下载和版本信息大小不一致
        OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN, // 服务器下载官方资源后, 复制到本地大小不一致
        EXTRA_LIST_DOWN,                // 扩展资源目录下载失败
        EXTRA_DOWN,                     // 扩展资源下载失败
        EXTRA_NOT_EXIST,                // 扩展资源不存在
        EXTRA_MD5,                      // 扩展资源检验失败
        EXTRA_SIZE_SERVER_NOT_EQUAL_LIST, // 扩展资源下载和版本信息大小不一致
        EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN, // 服务器下载扩展资源后, 复制到本地大小不一致
        UNZIP_DOWNRES,                  // UNZIP下载的资源失败
        UNZIP_RES,                      // UNZIP解压的资源失败
        NO_NET,                         // 没有网络连接
        TEST_SO_XML_DOWN,               // 测试游戏引擎版本信息下载失败
        TEST_SO_DOWN,                   // 测试游戏引擎下载失败
        TEST_SO_NOT_EXIST,              // 测试游戏引擎不存在
        TEST_SO_MD5,                    // 测试游戏引擎检验失败；  
        TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST,     // 下载测试游戏引擎和版本信息大小不一致
        TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN, // 服务器下载测试引擎后，复制到本地大小不一致
        USER_LIST_DOWN,                 // 测试资源目录下载失败
        USER_DOWN,                      // 测试资源下载失败
        USER_NOT_EXIST,                 // 测试资源不存在
        USER_MD5,                       // 测试资源检验失败
        USER_SIZE_SERVER_NOT_EQUAL_LIST,// 测试资源下载和版本信息大小不一致
        USER_SIZE_SERVER_NOT_EQUAL_DOWN,    // 服务器下载测试资源后，复制到本地大小不一致
    }

    /**
     * Declared from CLIENT_VERSION through FINISH, and enum comparison follows this order. A new
     * step placed between existing ones shifts the ordinals of all later steps.
     */
    public enum DownloadStep {
        NULL,
        CLIENT_VERSION,     // 客户端版本信息
        APP,                // 客户端 APP
        NATIVE_SO_VERSION,  // so 版本号
        NATIVE_SO,          // so
        AGENT_LIST,         // 渠道列表
        OEMSERVERLIST,      // OEM服务器列表
        UPDATEINFO,         // 游戏公告
        OFFICIAL_CATALOG,   // 官方目录文件
        EXTRA_CATALOG,      // 扩展资源目录文件
        USER_CATALOG,       // 用户资源目录文件
        OFFICIAL_FILES,     // 官方资源
        EXTRA_FILES,        // 扩展资源
        USER_FILES,         // 用户资源
        TEST_SO_VERSION,    // 测试so版本号
        TEST_SO,            // 测试so
        FINISH,             // 下载完毕
    }

    /**
     * 定义布局
     */
    public enum LayoutType {
        /**
         * Here the ordinal-0 member is NO rather than NULL, so code that looks for a NULL member
         * by name will not find one in this enum.
         */
        NO, AGNET_LIST, MULTI_SERVER_LIST, SINGLE_SELECT_SERVER, SINGLE_SELECT_SERVER2, SINGLE_SELECT_SERVER3,
        SINGLE_SELECT_SERVER4, SINGLE_SELECT_SERVER5, SINGLE_SELECT_SERVER6
    };
}
