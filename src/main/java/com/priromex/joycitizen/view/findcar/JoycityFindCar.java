/*
 * Builds the find-car menu screen as a vertical stack: a top bar with a back button and a title,
 * then a list with two rows, voice storage and text storage. Clicking a row builds a fresh
 * VoiceKeepView or TextEditerView, hands it this screen as its previous view and shows it through
 * the main frame, so that screen's back action returns here. The top-bar back button and
 * OnReturnClicked follow one rule: show previousView if setPreviousView supplied one, otherwise
 * finish the activity.
 */
package com.priromex.joycitizen.view.findcar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;

/**
 * 找车，分为语音存储和文本存储两种
 */
public class JoycityFindCar extends LinearLayout implements Returnable
{
	private AppInstance appInstance;
	/**
	 * Client size read once at construction; the title's size is derived from the width.
	 */
	private int scx, scy;
	/**
	 * Screen to go back to; it stays null until setPreviousView is called, and while it is null
	 * going back finishes the activity.
	 */
	private View previousView;
	private TextView title;

	public JoycityFindCar(AppInstance context)
	{
		super(context);
		appInstance = context;
		setOrientation(LinearLayout.VERTICAL);
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		// Order matters: each call appends to this vertical layout, so the top bar is added first
		// and sits above the list.
		buildTopView();
		buildView();
	}

	private void buildTopView()
	{
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.top_back));
		{
			// Created here but attached to the bar only after the back button below.
			title = new TextView(appInstance);
			title.setText("找车");
			title.setTextSize(24);
			title.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
			title.setGravity(Gravity.CENTER);
		}
		{
			PropertyImageButton back = new PropertyImageButton(appInstance,
					R.drawable.btn_return, R.drawable.btn_return);
			back.setOnClickListener(new BackClick());
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(48, 29, 5, 10);
			topview.addView(back, lp);
		}
		{
			// The title size is the client width minus 110, so a 480-pixel-wide client gives 370.
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
					scx - 110, 50, 50, 0);
			topview.addView(title, lp);
		}

		{
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
					XYLayout.LayoutParams.FILL_PARENT, 50,
					0, 0);
			addView(topview, lp);
		}

	}

	private void buildView()
	{
		ListView listView;
		ListItemAdapter listAdapter;
		View v;
		// -------------定义listview------------------
		listView = new ListView(appInstance);
		listAdapter = new ListItemAdapter(appInstance);
		listView.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		// A transparent cache colour hint keeps the list from painting a solid colour behind the
		// rows while scrolling over the white background.
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(10);
		listView.setDivider(appInstance.getResources().getDrawable(
				R.drawable.line));
		// Rows are added in display order, voice first and then text, each paired with the handler
		// that opens its screen.
		v = buildVoiceKeepView();
		listAdapter.addView(v, new VoiceKeepClick());
		v = buildTextKeepView();
		listAdapter.addView(v, new TextKeepClick());
		// Weight 1 lets the list take the height left under the top bar.
		LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		addView(listView, lllp);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListViewItemClickListener());
	}

	private class VoiceKeepClick implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			// A new screen is built on every click; passing this view as its previous view lets
			// its back action return here.
			VoiceKeepView voiceKeepView = new VoiceKeepView(appInstance);
			//set voiceKeepView's  previousView
			voiceKeepView.setPreviousView(JoycityFindCar.this);
			appInstance.getMainFrame().showViewFromUI(voiceKeepView);
		}

	}

	private class TextKeepClick implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			// Same pattern as the voice row; the new TextEditerView loads any saved note from
			// TextData while it is built.
			TextEditerView textEditerView = new TextEditerView(appInstance);
			//set textEditerView's  previousView
			textEditerView.setPreviousView(JoycityFindCar.this);
			appInstance.getMainFrame().showViewFromUI(textEditerView);
		}

	}

	/**
	 * Builds one list row: a horizontal strip of icon, label and arrow with a one-pixel grey rule
	 * under it. The label's weight of 1 takes the free width, which pushes the arrow to the right
	 * edge.
	 */
	private LinearLayout buildVoiceKeepView()
	{
		LinearLayout content = new LinearLayout(appInstance);
		content.setOrientation(LinearLayout.VERTICAL);

		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(10, 10, 10, 10);
		row.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		content.addView(row, lllp);

		ImageView rowIcon = new ImageView(appInstance);
		LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		row.addView(rowIcon, lllp1);
		rowIcon.setImageResource(R.drawable.btn_recording);
		rowIcon.setVisibility(View.VISIBLE);

		TextView rowTitle = new TextView(appInstance);
		LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		row.addView(rowTitle, lllp2);
		rowTitle.setTextSize(20);
		rowTitle.setText("语音存储");
		rowTitle.setPadding(5, 5, 5, 5);
		rowTitle.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));

		ImageView arrow = new ImageView(appInstance);
		LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		row.addView(arrow, lllp3);
		arrow.setImageResource(R.drawable.arrow);
		arrow.setVisibility(View.VISIBLE);
		arrow.setPadding(0, 8, 2, 0);

		View line = new View(appInstance);
		LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		content.addView(line, lllp4);

		line.setBackgroundColor(Color.argb(0xe6, 0xab, 0xab, 0xab));
		return content;
	}

	/**
	 * Same structure as buildVoiceKeepView; only the file icon and the text-storage label differ.
	 */
	private LinearLayout buildTextKeepView()
	{
		LinearLayout content = new LinearLayout(appInstance);
		content.setOrientation(LinearLayout.VERTICAL);

		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(10, 10, 10, 10);
		row.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		content.addView(row, lllp);

		ImageView rowIcon = new ImageView(appInstance);
		LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		row.addView(rowIcon, lllp1);
		rowIcon.setImageResource(R.drawable.btn_file);
		rowIcon.setVisibility(View.VISIBLE);

		TextView rowTitle = new TextView(appInstance);
		LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		row.addView(rowTitle, lllp2);
		rowTitle.setTextSize(20);
		rowTitle.setText("文本存储");
		rowTitle.setPadding(5, 5, 5, 5);
		rowTitle.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));

		ImageView arrow = new ImageView(appInstance);
		LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		row.addView(arrow, lllp3);
		arrow.setImageResource(R.drawable.arrow);
		arrow.setVisibility(View.VISIBLE);
		arrow.setPadding(0, 8, 2, 0);

		View line = new View(appInstance);
		LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		content.addView(line, lllp4);

		line.setBackgroundColor(Color.argb(0xe6, 0xab, 0xab, 0xab));
		return content;
	}

	/**
	 * Applies the same navigation rule as OnReturnClicked, wired to the top-bar back button.
	 */
	private class BackClick implements View.OnClickListener
	{
		public void onClick(View view)
		{
			if (previousView == null)
				appInstance.finish();
			else
				appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	/**
	 * Handles the return action; with no previous view set there is no screen to go back to, so
	 * the activity finishes.
	 */
	@Override
	public void OnReturnClicked()
	{
		if (previousView == null)
			appInstance.finish();
		else
			appInstance.getMainFrame().showViewFromUI(previousView);
	}

	/**
	 * Must be called before the user goes back, or going back finishes the activity instead of
	 * returning.
	 */
	@Override
	public void setPreviousView(View view)
	{
		previousView = view;

	}
}
