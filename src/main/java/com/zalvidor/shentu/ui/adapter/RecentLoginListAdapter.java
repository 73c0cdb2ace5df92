/*
 * Feeds an expandable list of group titles. Each group's child titles sit at the same index in a
 * parallel list. Groups and children are added separately, so the child list can be shorter than
 * the group list or hold null gaps, and the count method treats a missing or null entry as no
 * children. A child is highlighted only when both stored selection indices match its position, and
 * a group shows its arrow only when it has children.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;
import java.util.List;

public class RecentLoginListAdapter extends BaseExpandableListAdapter
{
	private Context mContext;
	private List<String> mGroupList;
	/**
	 * Indexed like mGroupList; entries are null where addChildItem padded a gap.
	 */
	private List<List<String>> mChildList;

	private int mSelectGroupIndex = -1;
	private int mSelectChildIndex = -1;

	public RecentLoginListAdapter(Context context)
	{
		mContext = context;
		mSelectGroupIndex = -1;
		mSelectChildIndex = -1;
		mGroupList = new ArrayList<String>();
		mChildList = new ArrayList<List<String>>();
	}

	@Override
	public int getGroupCount()
	{
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
	
		// Out-of-range groups and null padding both count as zero children. With three groups and
		// children added only at index 2, the counts are 0, 0 and the size of that list.
		if (mChildList.size() > groupPosition)
		{
			if(mChildList.get(groupPosition)==null)
				return 0;
			else
				return mChildList.get(groupPosition).size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		if (mGroupList.size() > groupPosition)
		{
			return mGroupList.get(groupPosition);
		}
		// Out of range gives the Integer 0 rather than null, so getGroupView would show the text
		// "0".
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Gives null when either index is past the end, and getChildView then shows "null" through
		// String.valueOf(Object).
		if (mChildList.size() > groupPosition)
		{
			if (mChildList.get(groupPosition).size() > childPosition)
				return mChildList.get(groupPosition).get(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_parent, null);
			holder = new GroupHolder();
			holder.TextTitle = (TextView) convertView.findViewById(R.id.TextParent);
			holder.ImageIndicator = (ImageView) convertView.findViewById(R.id.ImageIndicator);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupHolder) convertView.getTag();
		}
		holder.TextTitle.setText(String.valueOf(getGroup(groupPosition)));

        // A group with no children hides its arrow. INVISIBLE rather than GONE keeps the arrow's
        // space in the row.
        if( getChildrenCount(groupPosition)==0 )
        {
            holder.ImageIndicator.setVisibility(View.INVISIBLE);
        }
        else
        {
        	holder.ImageIndicator.setVisibility(View.VISIBLE);
        	// The list passes isExpanded on each bind, so the arrow image switches as the group
        	// opens or closes.
        	if( isExpanded )
        	{
        		holder.ImageIndicator.setBackgroundResource(R.drawable.launcher_1851400099);
        	}
        	else
        	{   
        		holder.ImageIndicator.setBackgroundResource(R.drawable.launcher_1851400098);
        		
        	}	
        }
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ItemHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_child, null);
			holder = new ItemHolder();
			holder.TextTitle = (TextView) convertView.findViewById(R.id.TextChild);
			holder.ImageBg = (ImageView) convertView.findViewById(R.id.ImageBgChild);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemHolder) convertView.getTag();
		}
		holder.TextTitle.setText(String.valueOf(getChild(groupPosition, childPosition)));

		// Both indices must match, so selecting group 1, child 0 does not also light child 0 of
		// other groups. A -1 in either index lights nothing.
		if( mSelectGroupIndex==groupPosition && mSelectChildIndex== childPosition )
        {
            holder.ImageBg.setBackgroundResource(R.drawable.launcher_1851400092);
        }
        else
        {
        	holder.ImageBg.setBackgroundResource(R.drawable.launcher_1851400093);
        }
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Only stores the indices; the rows repaint on their next bind.
	 */
	public void setSelectItem(int groupIndex, int childIndex)
	{
		mSelectGroupIndex = groupIndex;
		mSelectChildIndex = childIndex;
	}

	public void addGroupItem(String title)
	{
		mGroupList.add(title);
	}
	/**
	 * If index is beyond the end, the gap is padded with nulls. For example, with size 1 and index
	 * 3, two nulls are added and children lands at 3. Because add(index) inserts, a call at an
	 * existing index shifts later groups down by one instead of replacing.
	 */
	public void addChildItem( int index, List<String> children)
	{
		int count = mChildList.size();
		if( count < index )
		{
			for( ; count<index ;  count++ )
				mChildList.add(null);
		}
		mChildList.add(index, children);
	}

	/**
	 * The selection indices are kept, so after a refill the child at the same positions is
	 * highlighted again.
	 */
	public void clear()
	{
		mGroupList.clear();
		mChildList.clear();

	}

	private class GroupHolder
	{
		private TextView TextTitle;
		private ImageView ImageIndicator;
	}

	private class ItemHolder
	{
		private TextView TextTitle;
		private ImageView ImageBg;
	}

}
