/*
 * A PagerAdapter over a list of ready-made views, where page n is the view at index n. Each page's
 * view is added to the ViewPager container when the page is instantiated and removed when it is
 * destroyed. The view itself is the page key, which isViewFromObject compares by identity.
 */
package com.zalvidor.shentu.ui.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class STPager extends PagerAdapter {

    private List<View> stViewList = new ArrayList<>();

    private STPager() {

    }

    /**
     * The adapter keeps the caller's list itself, so changes made through addView or by the caller
     * hit the same list. notifyDataSetChanged is still needed for the pager to see them.
     */
    public STPager(List<View> viewList) {
        stViewList = viewList;
    }

    public void addView(View view){
        stViewList.add(view);
    }

    @Override
    public int getCount() {
        return stViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(stViewList.get(position));
        return stViewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This guards against a position past the end, for example after the list shrank; in that
        // case nothing is removed.
        if(stViewList.size() > position) {
            container.removeView(stViewList.get(position));
        }
    }
}
