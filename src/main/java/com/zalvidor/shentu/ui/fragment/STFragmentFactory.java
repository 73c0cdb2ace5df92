/*
 * Maps a layout type to a new instance of the matching server-list or agent-list fragment, through
 * one shared factory that is created lazily.
 */
package com.zalvidor.shentu.ui.fragment;

import com.zalvidor.shentu.constants.Constants;

public class STFragmentFactory {
    private static STFragmentFactory instance;

    private STFragmentFactory() {
    }

    public static STFragmentFactory getInstance() {
        // The factory is built on the first call and reused on every later call.
        if (instance == null) {
            instance = new STFragmentFactory();
        }
        return instance;
    }

    public STBaseFragment create(Constants.LayoutType layoutType) {
        STBaseFragment fragment;
        // Each call returns a new fragment; any type not listed here falls to the default and gets
        // STServerListStyle1Fragment.
        switch (layoutType) {
            case SINGLE_SELECT_SERVER:
                fragment = new STServerListStyle1Fragment();
                break;
            case SINGLE_SELECT_SERVER2:
                fragment = new STServerListStyle2Fragment();
                break;
            case SINGLE_SELECT_SERVER3:
                fragment = new STServerListStyle3Fragment();
                break;
            case SINGLE_SELECT_SERVER5:
                fragment = new STServerListStyle5Fragment();
                break;
            case SINGLE_SELECT_SERVER6:
                fragment = new STServerListStyle6Fragment();
                break;
            case MULTI_SERVER_LIST:
                fragment = new STServerListMultiFragment();
                break;
            case AGNET_LIST:
                fragment = new STAgentListStyleFragment();
                break;
            default:
                fragment = new STServerListStyle1Fragment();
        }
        return fragment;
    }
}
