// Stand-in for advadapters' PatchedExpandableListAdapter (com.gallara.advadapters.widget): an expandable list adapter
// that hands its LayoutInflater to the subclass's group and child views.
package com.gallara.advadapters.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

public abstract class PatchedExpandableListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final LayoutInflater inflater;

	public PatchedExpandableListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public abstract View getGroupView(LayoutInflater layoutInflater, int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	public abstract View getChildView(LayoutInflater layoutInflater, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getGroupView(inflater, groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getChildView(inflater, groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
