/*
 * Shows a search bar with a keyword field, a search icon and a search button, and opens a
 * SearchResultView for the typed keyword. Both the icon and the button use GoToSearchClick, which
 * cancels pending tasks, hides the keyboard and passes the keyword and the stored search type to
 * the result view. setSearchType must be called before a search is started, because the type is
 * read only when the result view is built. The result view gets this view as its previous view so
 * returning from it comes back here.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class GoToSearchView extends XYLayout implements Returnable{


	private Activity activity;
	private TaskManager opm = new TaskManager();
	private View previousView ; 
	private EditText et; //search key word
	private int searchType; 
	
	public GoToSearchView(Activity activity) {
		super(activity);
		this.activity = activity;
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		buildView();
	}

	private void buildView() {
		
		// top line
		LinearLayout topview;
		topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
		// The top bar is sized as a LinearLayout child even though it is added to this XYLayout.
		addView(topview, lp);
		topview.setGravity(Gravity.CENTER);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		//main area (search image and edittext)
		LinearLayout main= new LinearLayout(activity);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		topview.addView(main, lp);
		main.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.search_bg));
		main.setGravity(Gravity.CENTER_VERTICAL);
		main.setPadding(10, 0, 10, 0);
	
		//search icon
		ImageView im=new ImageView(activity);
		lp = new LinearLayout.LayoutParams(30 ,30);
		main.addView(im,lp);
		im.setImageDrawable(activity.getResources().getDrawable(R.drawable.search));
		im.setOnClickListener(new GoToSearchClick());
		
		//Edittext warper
		LinearLayout etwraper=new LinearLayout(activity);
		// Weight 1 lets the field wrapper take the width left beside the 30 by 30 icon.
		lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,1);
		main.addView(etwraper,lp);
		etwraper.setPadding(0, 5, 0, 0);
		
		//add the edittext to the search main area
		et= new EditText(activity);
		lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1);
		etwraper.addView(et,lp);
		
		//padding between the main area and the search button
		View padding=new View(activity);
		lp=new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT);
		topview.addView(padding, lp);
		
		//the search button
		PropertyTextButton search;
		search=new PropertyTextButton(activity);
		lp = new LinearLayout.LayoutParams(50, 30);
		topview.addView(search, lp);
		search.setText("搜索");
		search.setBackground(activity.getResources().getDrawable(R.drawable.btn_unselected), activity.getResources().getDrawable(R.drawable.btn_unselected));
		search.setPadding(0, 0, 0, 0);
		// Same listener as the icon, so tapping either starts the same search.
		search.setOnClickListener(new GoToSearchClick());

		
	}

	/**
	 * While tasks are pending this press only cancels them; the keyboard is hidden and the view
	 * left only when nothing is running.
	 */
	@Override
	public void OnReturnClicked() {
		if (opm.isAllTasksFinished() == false)
			opm.cancelAllTasks();
		else {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (previousView == null)
				activity.finish();
			else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	
	/**
	 * Stored and passed to SearchResultView on the next search; it defaults to 0 if never set.
	 */
	public void setSearchType(int type){
		searchType=type;
	}
	
	public int getSearchType(){
		return searchType; 
	}
	
	private class GoToSearchClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancels pending tasks first so no earlier work continues behind the result view.
			if (opm.isAllTasksFinished() == false)
				opm.cancelAllTasks();
			
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				    Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(),
			                            InputMethodManager.HIDE_NOT_ALWAYS);
			
			//start the search result view
			SearchResultView searchResultView=new SearchResultView(activity,searchType);
			searchResultView.setPreviousView(GoToSearchView.this);
			searchResultView.setkeyword(et.getText().toString());
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(searchResultView);
		}
	}

}
