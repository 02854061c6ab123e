/*
 * Lets the user type where the car is parked and keeps one saved note in the shared TextData
 * instance. When the screen is built, the editor shows the saved note if there is one, otherwise a
 * timestamp followed by a parked-at prompt. Save stores the editor text in TextData; delete clears
 * it and resets the editor to a fresh timestamp. A text watcher keeps the two buttons in step:
 * save is highlighted when the editor differs from the saved note, delete when they match. Back
 * and return go to previousView, or finish the activity when none was set.
 */
package com.priromex.joycitizen.view.findcar;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.LeftConerFourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.RightConerFourColorRectDrawable;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TextEditerView extends LinearLayout implements Returnable
{

	private EditText etView;
	private PropertyTextButton save;
	private PropertyTextButton delete;
	private TextView title;
	private AppInstance appInstance;
	private int scx, scy;
	/**
	 * Screen to go back to; while it is null, going back finishes the activity.
	 */
	private View previousView;
	public String content = null;

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}

	public TextEditerView(AppInstance context)
	{
		super(context);

		// init data

		appInstance = context;
		setOrientation(LinearLayout.VERTICAL);
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		// The top bar must be added first so it sits above the editing area in this vertical
		// layout.
		buildTopView();
		buildView();
	}

	private void buildTopView()
	{
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.top_back));
		{
			title = new TextView(appInstance);
			title.setText("文本存储");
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
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
					scx - 110, 50,
					50, 0);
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

		LinearLayout contentView = new LinearLayout(appInstance);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setPadding(10, 10, 10, 10);
		contentView.setGravity(Gravity.CENTER_VERTICAL);

		contentView.setBackgroundDrawable(appInstance.getResources()
				.getDrawable(R.drawable.bg));

		// Weight 1 makes the content area fill the height under the top bar.
		LayoutParams lllp0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		addView(contentView, lllp0);

		TextView tvTip = new TextView(appInstance);
		LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentView.addView(tvTip, lllp1);
		tvTip.setTextSize(15);
		tvTip.setText("请输入停车位置：");
		tvTip.setPadding(5, 5, 5, 5);
		tvTip.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));

		etView = new EditText(appInstance);
		// Weight 1 lets the editor stretch over whatever height the tip and the buttons leave.
		LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		contentView.addView(etView, lllp2);
		etView.setSelected(true);
		etView.setGravity(Gravity.TOP);
		// This caps the editor's displayed height at 50 lines; it does not limit how much text can
		// be typed.
		etView.setMaxLines(50);
		etView.setPadding(15, 15, 15, 15);

		// if there is saved content, use it to initialize;
		// otherwise start with the current time.

		String tmp = TextData.getInstance().getText();
		// An empty saved string counts the same as none, so the timestamp prompt is shown.
		if (tmp != null && tmp.length() != 0)
			etView.setText(tmp);
		else
		{
			// Local time to the minute, with Chinese year, month, day, hour and minute suffixes;
			// DeleteClick builds the same prompt again.
			SimpleDateFormat tsdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			Calendar calendar = Calendar.getInstance();
			String timestamp = tsdf.format(calendar.getTime());
			timestamp += "， 停车在： ";
			etView.setText(timestamp);
		}

		// Attached only after the initial setText, so loading the text does not fire the watcher;
		// the starting highlight is set explicitly below instead.
		etView.addTextChangedListener(new EditorWatcher());

		LinearLayout buttonView = new LinearLayout(appInstance);
		buttonView.setOrientation(LinearLayout.HORIZONTAL);
		buttonView.setPadding(10, 10, 10, 10);
		buttonView.setGravity(Gravity.CENTER);
		LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentView.addView(buttonView, lllp3);

		save = new PropertyTextButton(appInstance);
		// Fixed 102 by 45 size; the strip's centre gravity places the two buttons side by side in
		// the middle.
		LayoutParams lllp4 = new LinearLayout.LayoutParams(102, 45);
		buttonView.addView(save, lllp4);
		// Blue and grey four-colour drawables are passed as the button's two appearances.
		save.setBackground(new LeftConerFourColorRectDrawable(Color.argb(0xFF,
				0x35, 0x6A, 0xCA), Color.argb(0xFF, 0x45, 0x87, 0xEC),
				Color.argb(0xFF, 0x4E, 0x8E, 0xED), Color.argb(0xFF, 0x6C,
						0xA5, 0xFE), 0.5f),
				new LeftConerFourColorRectDrawable(Color.argb(0xFF, 0xF8, 0xF8,
						0xF8), Color.argb(0xFF, 0xE5, 0xE5, 0xE5), Color.argb(
						0xFF, 0xE1, 0xE1, 0xE1), Color.argb(0xFF, 0xCB, 0xCB,
						0xCB), 0.5f));
		save.setOnClickListener(new SaveClick());
		save.setText("存储");
		// Starting state: save on only when nothing is saved, delete the opposite. After that, the
		// watcher and the click handlers set both buttons together.
		save.setHighLight(tmp == null || tmp.length() == 0);
		save.setPadding(0,0,0,0);

		delete = new PropertyTextButton(appInstance);
		LayoutParams lllp5 = new LinearLayout.LayoutParams(102, 45);
		buttonView.addView(delete, lllp5);
		delete.setBackground(new RightConerFourColorRectDrawable(Color.argb(
				0xFF, 0x35, 0x6A, 0xCA), Color.argb(0xFF, 0x45, 0x87, 0xEC),
				Color.argb(0xFF, 0x4E, 0x8E, 0xED), Color.argb(0xFF, 0x6C, 0xA5,
						0xFE), 0.5f),
				new RightConerFourColorRectDrawable(Color.argb(0xFF, 0xF8,
						0xF8, 0xF8), Color.argb(0xFF, 0xE5, 0xE5, 0xE5), Color
						.argb(0xFF, 0xE1, 0xE1, 0xE1), Color.argb(0xFF, 0xCB,
						0xCB, 0xCB), 0.5f));
		delete.setOnClickListener(new DeleteClick());
		delete.setText("删除");
		delete.setHighLight(tmp != null && tmp.length() != 0);
		delete.setPadding(0,0,0,0);
	}

	private class SaveClick implements View.OnClickListener
	{
		public void onClick(View view)
		{
			// 输入法隐藏
			InputMethodManager imm = (InputMethodManager) appInstance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard through this view's window token before either toast is
			// shown.
			imm.hideSoftInputFromWindow(getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// 判断当前EditText里面是否文本内容
			if (etView.getText() == null
					|| etView.getText().toString() == null
					|| etView.getText().toString().length() == 0)
			{
				// With an empty editor nothing is stored and both buttons keep their current
				// highlight.
				Toast.makeText(appInstance, "请填写停车地址", Toast.LENGTH_LONG).show();
			}
			else
			{
				// The buttons are set here because storing the text leaves the editor content
				// unchanged, so the watcher does not fire.
				save.setHighLight(false);
				delete.setHighLight(true);
				// 获取当前EditText里面的String，通过TextData进行传值
				TextData.getInstance().setText(
						etView.getEditableText().toString());
				Toast.makeText(appInstance, "保存成功", Toast.LENGTH_LONG).show();
			}
		}
	}

	private class DeleteClick implements View.OnClickListener
	{
		public void onClick(View view)
		{
			save.setHighLight(true);
			delete.setHighLight(false);
			// Rebuilds the same timestamp prompt that a fresh screen starts with.
			SimpleDateFormat tsdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			Calendar calendar = Calendar.getInstance();
			String timestamp = tsdf.format(calendar.getTime());
			timestamp += "， 停车在： ";
			// TextData is cleared before the editor is reset, so the watcher compares the new
			// prompt against null and leaves save on and delete off, matching the two lines above.
			TextData.getInstance().setText(null);
			etView.setText(timestamp);
		}
	}

	// 点击EditText不会锁定“存储”按钮，但是如果进行编辑之类动作内容改变，则“存储”按钮解锁
	private class EditorWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{

			// Compares the whole editor text with the saved note after every change. If the saved
			// note is "B2 level", deleting its last letter highlights save, and typing the letter
			// back highlights delete again.
			String text = s.toString();
			if (text != null)
			{
				// When nothing is saved, equals against null is false, so any text highlights
				// save.
				if (text.equals(TextData.getInstance().getText()))
				{
					save.setHighLight(false);
					delete.setHighLight(true);
				}
				else
				{
					save.setHighLight(true);
					delete.setHighLight(false);
				}
			}
		}

		/**
		 * Left empty; the comparison needs only the final text in afterTextChanged.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		/**
		 * Left empty for the same reason as beforeTextChanged.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

		}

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
	 * Handles the return action; with no previous view set, the activity finishes.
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
