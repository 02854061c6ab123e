package com.priromex.joycitizen.common.arch;

import android.view.View;
import android.widget.AdapterView;

import com.priromex.joycitizen.common.widget.ListItemAdapter;

/**
 * Passes a row's click to the listener its ListItemAdapter holds for that row. Rows added
 * without a listener are ignored.
 */
public class ListViewItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View.OnClickListener listener = ((ListItemAdapter) parent.getAdapter())
				.getOnClickListener(position);
		if (listener != null)
			listener.onClick(view);
	}
}
