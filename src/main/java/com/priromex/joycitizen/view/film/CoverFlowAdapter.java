/*
 * Serves a growing list of prebuilt views in insertion order. getView ignores convertView, so each
 * position always yields the same view object.
 */
package com.priromex.joycitizen.view.film;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * CoverFlow的适配器：保存FilmMainList交来的海报视图，getView原样返回，
 * 因此监听器收到的正是带"film"属性的PropertyImageView。
 */
public class CoverFlowAdapter extends BaseAdapter {

	private ArrayList<View> views = new ArrayList<View>();

	/**
	 * Views added after the adapter is attached need notifyDataSetChanged before the gallery sees
	 * them.
	 */
	public void addView(View view) {
		views.add(view);
	}

	public int getCount() {
		return views.size();
	}

	public Object getItem(int position) {
		return views.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
}
