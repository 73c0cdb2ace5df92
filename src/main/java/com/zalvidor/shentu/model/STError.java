/*
 * Maps a Constants.ErrorCode to a user-facing message by looking up the code's enum ordinal in a
 * fixed table.
 */
package com.zalvidor.shentu.model;

import com.zalvidor.shentu.constants.Constants;

public class STError {
    /**
     * Holds 38 entries, indexed 0 to 37, so tips[i] lines up with ordinal i. Index 0 holds an
     * empty string that getTip never returns, and several neighbouring codes share the same text.
     */
    private final String[] tips = new String[]{
            "", "加载客户端版本文件失败", "下载最新客户端失败",
            "游戏版本文件下载失败", "游戏内容下载失败", "游戏内容校验失败",
            "游戏内容校验失败", "游戏内容校验失败", "游戏内容校验失败",
            "资源解压失败", "下载链接不存在", "下载文件保存失败",
            "游戏列表下载失败", "区服列表更新失败", "区服列表更新失败",
            "区服列表更新失败", "基础资源配置文件下载失败", "基础资源版本文件下载失败",
            "基础资源下载失败", "基础资源校验失败", "基础资源校验失败",
            "基础资源校验失败", "基础资源校验失败", "区服资源版本文件下载失败",
            "区服资源下载失败", "区服资源校验失败", "区服资源校验失败",
            "区服资源校验失败", "区服资源校验失败",
            "解压基础美术资源出错", "解压基础资源出错", "当前网络不稳定, 请检查您的网络设置",
            "游戏版本文件下载失败", "游戏内容下载失败", "游戏内容校验失败",
            "游戏内容校验失败", "游戏内容校验失败", "游戏内容校验失败"
    };

    /**
     * Ordinal 0 and anything above 37 fall back to the generic message.
     */
    public String getTip(Constants.ErrorCode errCode) {
        if (errCode.ordinal() > 0 && errCode.ordinal() <= 37)
            return tips[errCode.ordinal()];
        return "更新出错";
    }
}
