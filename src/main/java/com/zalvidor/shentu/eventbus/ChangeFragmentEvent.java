/*
 * Event carrying the server-list layout to show; the layout type is fixed in the constructor and
 * only read afterwards.
 */
package com.zalvidor.shentu.eventbus;

import com.zalvidor.shentu.constants.Constants;

// 切换服务器列表界面(MainActivity.Event接收), NO 表示隐藏当前界面
public class ChangeFragmentEvent {
    private Constants.LayoutType layoutType;

    public ChangeFragmentEvent(Constants.LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public Constants.LayoutType getLayoutType() {
        return layoutType;
    }
}
