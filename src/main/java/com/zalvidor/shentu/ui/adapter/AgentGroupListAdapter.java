/*
 * Backs a one-column list that starts with two fixed title rows, followed by rows appended through
 * addTitle with a suffix. getView reuses row views through a tag holder. The row at the selected
 * index gets one colour and background pair, and every other row gets the plain pair. Selection is
 * only an index, so a change shows once the list redraws.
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

public class AgentGroupListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<ListItem> mList;
	/**
	 * Starts at 2, the index the first addTitle row takes after the two fixed rows, so that row is
	 * highlighted until setSelectItem is called.
	 */
	private int mSelectItemIndex = 2;

	public AgentGroupListAdapter(Context context)
	{
		mContext = context;

		mList = new ArrayList<ListItem>();
        ListItem item = new ListItem();
        item.setTitle("最近登录");
        mList.add(item);
        ListItem item2 = new ListItem();
        item2.setTitle("我的收藏");
        mList.add(item2);

	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	 ListItemView view = null;
		// The row is inflated only when there is no view to recycle, and its two child views are
		// cached in the tag so later binds skip findViewById.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_left, null);
			view = new ListItemView();
			view.textView = (TextView) convertView.findViewById(R.id.TextTitle);
			view.ImageBg = (ImageView) convertView.findViewById(R.id.ImageBg);
			convertView.setTag(view);
		}
		else
		{
		 view = (ListItemView) convertView.getTag();
		}
		String title = mList.get(position).getTitle();
		view.textView.setText(title);
		// Both branches set colour and background because a recycled view may still carry the
		// highlight from its earlier position.
		if (mSelectItemIndex == position)
		{
			view.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			view.ImageBg.setBackgroundResource(R.drawable.launcher_1851400102);
			
		}
		else
		{
			view.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont6));
			view.ImageBg.setBackgroundResource(R.drawable.launcher_1851400101);
		}
		return convertView;
	}

	public void setSelectItem(int index)
	{
		mSelectItemIndex = index;
	}

	public void addTitle(String title)
	{
        ListItem item = new ListItem();
        // Each added title gets the same fixed suffix appended before it is stored.
        item.setTitle(title + "(开区)");
		mList.add(item);
	}
	
	public void clear()
	{
		mList.clear();
		// After clear no position equals -1, so nothing is highlighted, not even the two fixed
		// rows rebuilt below.
		mSelectItemIndex = -1;
		
		 ListItem item = new ListItem();
	        item.setTitle("最近登录");
	        mList.add(item);
	        ListItem item2 = new ListItem();
	        item2.setTitle("我的收藏");
	        mList.add(item2);
	}

	private class ListItemView
	{
		TextView textView;
		ImageView ImageBg;
	}
	private class ListItem
	{
		private String title;
		
		public String getTitle()
		{
			return title;
		}
		public void setTitle(String title)
		{
			this.title = title;
		}
	}

}
