/*
 * Shows plain titles added through addTitle and marks the row at the selected index with its own
 * text colour and background. Rows are recycled through a tag holder. Each bind decodes a new
 * background bitmap from the raw resource through getBitMap instead of caching one. Selection is a
 * bare index set through setSelectItem and reset by clear.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class LoginListAdapter extends BaseAdapter
{

	private Context mContext;
	private ArrayList<ListItem> mList;
	/**
	 * Starts at 2 while the list is empty, so the third title added is highlighted until
	 * setSelectItem or clear changes the index.
	 */
	private int mSelectItemIndex = 2;

	public LoginListAdapter(Context context)
	{
		mContext = context;
		mList = new ArrayList<ListItem>();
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
		// Both branches set colour and background because a recycled row may still show the
		// earlier row's highlight.
		if (mSelectItemIndex == position)
		{
			view.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			view.ImageBg.setBackgroundDrawable(getBitMap(R.drawable.launcher_1851400096));
			
		}
		else
		{
			view.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont6));
			view.ImageBg.setBackgroundDrawable(getBitMap(R.drawable.launcher_1851400094));
			
		}
		return convertView;
	}
	
	/**
	 * Decodes with RGB_565, which uses 2 bytes per pixel instead of 4, for example 200x100 takes
	 * 40,000 bytes rather than 80,000. The transparency of the image is lost.
	 */
	private BitmapDrawable getBitMap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// These two flags let the decoder make a bitmap whose pixels the system may drop and
		// decode again from the input. Newer Android versions ignore them.
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = mContext.getResources().openRawResource(id);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is, null, options);
		} finally {
			FileUtil.close(is);
		}
		return new BitmapDrawable(mContext.getResources(), bm);
	}

	public void setSelectItem(int index)
	{
		mSelectItemIndex = index;
	}

	public void addTitle(String title)
	{
        ListItem item = new ListItem();
        item.setTitle(title);
		mList.add(item);
	}
	
	public void clear()
	{
		mList.clear();
		// -1 equals no position, so nothing is highlighted after clear.
		mSelectItemIndex = -1;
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
