package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Title list with one selected row for the common adapters; subclasses set their fields and then
 * call init, and bind rows in getView.
 */
public abstract class STBaseAdapter extends BaseAdapter {
    protected Context context;

    protected ArrayList<ListItem> list;

    /**
     * init sets 0, so row 0 starts selected; clear() sets -1, where no row matches.
     */
    protected int selectItemIndex = -1;

    /**
     * list is null until init runs, so init must come before the adapter is attached to a list
     * view.
     */
    protected void init(Context context) {
        this.context = context;
        this.selectItemIndex = 0;
        list = new ArrayList<ListItem>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows before it are added or removed.
        return position;
    }

    /**
     * Does not redraw; call notifyDataSetChanged() afterwards.
     */
    public void setSelectItem(int idx) {
        // idx is not checked against the list size.
        this.selectItemIndex = idx;
    }

    public void addTitle(String title) {
        ListItem listItem = new ListItem();
        listItem.setTitle(title);
        list.add(listItem);
    }

    public void clear() {
        // Like setSelectItem, this does not redraw; call notifyDataSetChanged() afterwards.
        selectItemIndex = -1;
        list.clear();
    }

    protected class ListItem {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    protected class ListItemView {
        TextView tvTitle;
        ImageView ivBg;
    }
}
