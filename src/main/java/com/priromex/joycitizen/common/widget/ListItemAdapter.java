/*
 * Serves views built ahead of time to a list widget: addView appends each one, with an optional
 * click listener, in insertion order, and getView returns that same view for its position without
 * creating or recycling any. Callers read a row's listener back through getOnClickListener.
 */
package com.priromex.joycitizen.common.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

/**
 * adapter over a list of prebuilt views, each with an optional click listener
 * 
 */
public class ListItemAdapter extends BaseAdapter {
	private Activity activity = null;
	private LinkedList<ViewAttachWraper> viewList = new LinkedList<ViewAttachWraper>();

	private class ViewAttachWraper {
		public View view = null;
		public android.view.View.OnClickListener clickListener = null;
	}

	public ListItemAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	/**
	 * Returns the position itself, boxed, not the stored view.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addView(View view, android.view.View.OnClickListener clickListener) {
		ViewAttachWraper viewAttachWraper = new ViewAttachWraper();
		viewAttachWraper.view = view;
		viewAttachWraper.clickListener = clickListener;
		viewList.addLast(viewAttachWraper);
	}

	/**
	 * convertView is ignored since each row is a fixed prebuilt view; a position outside 0 to
	 * getCount()-1 throws from the list lookup.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewAttachWraper wraper = viewList.get(position);
		return wraper.view;
	}
	
	/**
	 * Null for views added with the one-argument addView.
	 */
	public android.view.View.OnClickListener getOnClickListener(int position) {
		ViewAttachWraper wraper = viewList.get(position);
		return wraper.clickListener;
	}

	public void addView(View view) {
		ViewAttachWraper viewAttachWraper = new ViewAttachWraper();
		viewAttachWraper.view = view;
		viewList.addLast(viewAttachWraper);
	}
}
