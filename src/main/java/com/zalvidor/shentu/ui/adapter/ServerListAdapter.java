/*
 * Backs a list widget with title-only rows, marking the row whose position equals the selection
 * index with a different text colour and background resource. Titles are appended with addTitle,
 * the highlight is moved with setSelectItem, and row views are recycled through a holder stored in
 * each view's tag; all resources come from generated R constants.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<ListItem> mList;

    /**
     * -1 highlights nothing and is restored by clear(); the constructor starts it at 0.
     */
    private int mSelectItemIndex = -1;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is the id, so ids repeat across clear and re-add.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView itemView;
        // Inflation and child lookups happen once per row view; later binds reuse the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center, null);

            itemView = new ListItemView();
            itemView.TextTite = (TextView)convertView.findViewById(R.id.TextTitle);
            itemView.ImgBg = (ImageView)convertView.findViewById(R.id.ImageBg);

            convertView.setTag(itemView);
        } else {
            itemView = (ListItemView)convertView.getTag();
        }

        if (mList.size() <= position ) {
            return null;
        }
        String strContent = mList.get(position).getTitle();
        itemView.TextTite.setText(strContent);

        // Selected rows use colorFont2 text and one background, others colorFont6 and another;
        // both are set every time because recycled views keep old values.
        if (mSelectItemIndex == position) {
            itemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
            itemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400107);
        }
        else {
            itemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont6));
            itemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400106);
        }

        return convertView;
    }

    public void setSelectItem(int idx) {
        // The change shows only once the list rebinds rows, e.g. after notifyDataSetChanged.
        this.mSelectItemIndex = idx;
    }

    public void addTitle(String title) {
        ListItem listItem = new ListItem();
        listItem.setTitle(title);
        mList.add(listItem);
    }

    public void clear() {
        mSelectItemIndex = -1;
        mList.clear();
    }

    public ServerListAdapter(Context context) {
        mContext = context;
        mSelectItemIndex = 0;
        mList = new ArrayList<ListItem>();
    }

    private class ListItem {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    private class ListItemView {
        TextView TextTite;
        ImageView ImgBg;
    }
}
