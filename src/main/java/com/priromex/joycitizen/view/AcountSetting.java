/*
 * Builds, entirely in code, an account settings screen with a fixed title bar and a scrolling body
 * of three stacked sections: basic info with a photo picker, detail info, and password change. The
 * done button in the title bar submits basic and detail info as two background tasks, the upload
 * button sends the chosen photo, and the set-password button checks its fields and then submits.
 * Every network action goes through the shared TaskManager opm under a string id, so a click is
 * ignored while a task with that id is still pending. Each processor builds a Command and sends it
 * with SoapRequest in doInBackground, then shows a Toast and updates GlobalData in onPostExecute.
 * Photos flow from the embedded dialog, through AppInstance's gallery or camera, into
 * OnPhotoFinished, which saves and previews the bitmap in img for upload to read later.
 */
package com.priromex.joycitizen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.GetPicture;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.widget.article.Dialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Vertical LinearLayout that the host shows as a whole page; through Returnable the host passes in
 * the view to go back to and forwards return presses here.
 */
public class AcountSetting extends LinearLayout implements Returnable {

	/**
	 * View to show again on return; when it stays null, returning finishes the activity instead.
	 */
	private View previousView;
	/**
	 * Shared task registry; each button looks up its own id here to avoid starting a duplicate of
	 * a task that is still running.
	 */
	private TaskManager opm = new TaskManager();
	private AppInstance appInstance;
	/**
	 * XYLayout placed inside the ScrollView; every ManagedTask gets it as its progress container,
	 * so progress appears over the form content.
	 */
	private XYLayout pgcontainer;

	/**
	 * Basic-info inputs; of these, VIPNameEdit, the two radio buttons, birthdateEdit and
	 * addressEdit are read by updateBasic_InfoProcessor when done is pressed.
	 */
	private EditText userTypeEdit;
	private EditText VIPNameEdit;
	private RadioButton manbutton;
	private RadioButton womenbutton;
	private EditText birthdateEdit;
	private EditText mailEdit;
	private EditText addressEdit;

	/**
	 * Detail-info inputs, all read by updateDetailsProcessor when done is pressed; the spinner
	 * holds the security question.
	 */
	private EditText userEditor;
	private EditText phonedEdit;
	private EditText identitycardEdit;
	private Spinner pwdclewspinner;
	private EditText answerEdit;
	private EditText habitautographEdit;

	/**
	 * Password inputs: psweditor holds the current password, the other two hold the new password
	 * and its confirmation.
	 */
	private EditText psweditor;
	private EditText newPasswordEdit;
	private EditText repeatnewPasswordEdit;

	/**
	 * Photo preview; its drawable is also the source UpLoadProcessor serializes and sends.
	 */
	private ImageView img;
	/**
	 * Shows the path of the last saved photo file; it is set in code, not typed, since it is made
	 * non-focusable when built.
	 */
	private EditText updateEdit;
	/**
	 * Picker embedded in the form with gallery, camera and cancel items; BrowseClick shows it and
	 * each item closes it.
	 */
	private Dialog dialog;
	/**
	 * Separate callback objects for camera and gallery results; both are OnPhotoFinished, so
	 * either source ends up in the same save-and-preview path.
	 */
	private OnPhotoFinishedListener photolistener;
	private OnPhotoFinishedListener picturelistener;

	/**
	 * Client width and height taken from GlobalData when the screen is built.
	 */
	private int scx;
	private int scy;

	private ArrayAdapter<String> adapter;
	/**
	 * Security questions shown in the spinner (name, birthplace, first school, high school
	 * teacher, other); the selected text itself, not its index, is what gets sent to the server.
	 */
	private static final String[] questions = new String[] { "你的姓名是什么？",
			"你的出生地？", "你的第一所学校？", "你的高中老师？", "其他" };

	/**
	 * Children of this vertical layout appear in the order they are added, so the title bar must
	 * be built before the scrolling body.
	 */
	public AcountSetting(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;

		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();

		setBackgroundColor(Color.argb(255, 255, 255, 255));
		setOrientation(LinearLayout.VERTICAL);

		photolistener = new OnPhotoFinished();
		picturelistener = new OnPhotoFinished();
		buildTopView();

		buildView();
	}

	/**
	 * Title bar 50 px high holding the page title and the done button; the title's weight of 1
	 * takes up all free width, which pushes the button to the right edge.
	 */
	private void buildTopView() {
		LinearLayout topView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 50);
		this.addView(topView, lp);
		topView.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.top_back));
		topView.setPadding(10, 0, 10, 0);
		topView.setGravity(Gravity.CENTER_VERTICAL);

		TextView title = new TextView(appInstance);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1f);
		topView.addView(title, lp1);
		title.setText("个人设置");
		title.setTextSize(24);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.argb(255, 0, 0, 0));

		Button complete = new Button(appInstance);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topView.addView(complete, lp2);
		// The done button triggers both info updates through CompleteClick.
		complete.setOnClickListener(new CompleteClick());
		complete.setText("完成");
		complete.setTextSize(18);
		complete.setTextColor(Color.argb(255, 255, 255, 255));
		complete.setBackgroundDrawable(new FourColorRoundRectDrawable(Color
				.argb(255, 241, 155, 105), Color.argb(255, 236, 101, 38), Color
				.argb(255, 236, 101, 38), Color.argb(255, 236, 101, 38), 0.5f));
	}

	/**
	 * Wraps all form sections in one scrollable column beneath the title bar.
	 */
	private void buildView() {

		ScrollView mainsc = new ScrollView(appInstance);

		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				0, 50);
		this.addView(mainsc, lp);
		mainsc.setSmoothScrollingEnabled(true);
		mainsc.setVerticalScrollBarEnabled(false);

		pgcontainer = new XYLayout(appInstance);
		LinearLayout.LayoutParams llcnt = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// A ScrollView accepts only one direct child, so pgcontainer holds everything and also
		// serves as the progress container for tasks.
		mainsc.addView(pgcontainer, llcnt);

		LinearLayout content = new LinearLayout(appInstance);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// This vertical layout stacks the three sections in the order they are added below: basic,
		// details, password.
		pgcontainer.addView(content, ll);
		content.setOrientation(LinearLayout.VERTICAL);

		LinearLayout lview = bindMainInformationView();
		LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(lview, ll1);

		lview = bindDetailsInformationView();
		LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(lview, ll2);

		lview = bindPasswordView();
		LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(lview, ll3);
	}

	/**
	 * Builds the basic-info section: a header strip, then a rounded translucent panel holding the
	 * photo row, the picker dialog and one label-plus-input row per field, with 1 px line views
	 * between rows; it also assigns the basic-info fields that CompleteClick later reads.
	 */
	private LinearLayout bindMainInformationView() {
		LinearLayout maincnt = new LinearLayout(appInstance);

		LinearLayout belowview = new LinearLayout(appInstance);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
				0, 50);
		maincnt.addView(belowview, lp);
		belowview.setOrientation(LinearLayout.VERTICAL);

		LinearLayout belowupview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 40, 1f);
		belowview.addView(belowupview, lllp);
		belowupview.setGravity(Gravity.CENTER);
		belowupview.setBackgroundDrawable(appInstance.getResources()
				.getDrawable(R.drawable.top_back));
		belowupview.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowupview.addView(title, lllp1);
		title.setText("基本信息");
		title.setGravity(Gravity.LEFT);
		title.setTextSize(12);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setPadding(5, 0, 0, 5);

		LinearLayout biowdownView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
				1f);
		belowview.addView(biowdownView, lllp2);
		biowdownView.setOrientation(LinearLayout.VERTICAL);
		biowdownView.setBackgroundDrawable(new RoundRectDrawable(Color.argb(
				200, 255, 255, 255)));

		// Photo row 130 px high: a 70 px left column holding the 70x90 preview and the upload
		// button, and a right column holding the hint text and the path/browse row.
		LinearLayout upLoadView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 130);
		biowdownView.addView(upLoadView, lllp3);
		upLoadView.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout leftupLoadView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(70,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		upLoadView.addView(leftupLoadView, lllp4);
		leftupLoadView.setPadding(5, 5, 0, 0);
		leftupLoadView.setGravity(Gravity.CENTER);
		leftupLoadView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout rightupLoadView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 110);
		upLoadView.addView(rightupLoadView, lllp5);
		rightupLoadView.setPadding(5, 5, 0, 0);
		rightupLoadView.setGravity(Gravity.RIGHT);
		rightupLoadView.setOrientation(LinearLayout.VERTICAL);

		img = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(70, 90);
		leftupLoadView.addView(img, lllp6);

		Button btup = new Button(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(60, 40);
		leftupLoadView.addView(btup, lllp7);
		btup.setText("上传");
		// Upload sends whatever image is in img at the moment the task runs, so the user must
		// browse first or nothing is sent.
		btup.setOnClickListener(new upLoadClick());
		btup.setPadding(0, 5, 5, 5);

		TextView hint = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rightupLoadView.addView(hint, lllp8);
		hint.setText("请选择新的照片文件，文件需小于2.5MB");
		hint.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout updateview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		rightupLoadView.addView(updateview, lllp9);
		updateview.setOrientation(LinearLayout.HORIZONTAL);

		TextView updatetitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(50,
				LayoutParams.WRAP_CONTENT);
		updateview.addView(updatetitle, lllp10);
		updatetitle.setText("修改");
		updatetitle.setPadding(0, 0, 5, 0);
		updatetitle.setGravity(Gravity.LEFT);

		updateEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(109,
				40);
		updateview.addView(updateEdit, lllp11);
		// Focus and cursor are turned off so the path can only be filled by OnPhotoFinished and
		// never typed.
		updateEdit.setCursorVisible(false);
		updateEdit.setFocusable(false);
		updateEdit.setFocusableInTouchMode(false);
		updateEdit.setGravity(Gravity.LEFT);
		updateEdit.setPadding(0, 0, 0, 0);

		Button btbrowse = new Button(appInstance);
		LinearLayout.LayoutParams lllp12 = new LinearLayout.LayoutParams(50, 30);
		updateview.addView(btbrowse, lllp12);
		// Browse opens the picker dialog rather than picking a file directly.
		btbrowse.setOnClickListener(new BrowseClick());
		btbrowse.setText("浏览");
		btbrowse.setPadding(5, 0, 0, 0);
		btbrowse.setGravity(Gravity.CENTER);

		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp13 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		biowdownView.addView(line, lllp13);
		line.setBackgroundResource(R.drawable.line);

		// The dialog is added as an ordinary child of the panel, so it takes up a place in the
		// form layout between the photo row and the user type row.
		dialog = new com.priromex.joycitizen.widget.article.Dialog(appInstance);
		dialog.addItem("用户相册", new PhotoBookClick());
		dialog.addItem("拍照", new CameraClick());
		dialog.addItem("取消", new CannelClick());
		LinearLayout.LayoutParams lllp14 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		biowdownView.addView(dialog, lllp14);

		LinearLayout userTypeview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp15 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(userTypeview, lllp15);
		userTypeview.setOrientation(LinearLayout.HORIZONTAL);

		TextView userTypetitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp16 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		userTypeview.addView(userTypetitle, lllp16);
		userTypetitle.setText("用户类型:");
		userTypetitle.setGravity(Gravity.CENTER_VERTICAL);
		userTypetitle.setPadding(5, 5, 5, 5);

		userTypeEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp17 = new LinearLayout.LayoutParams(189,
				40);
		userTypeview.addView(userTypeEdit, lllp17);
		userTypeEdit.setPadding(5, 5, 0, 5);

		View line1 = new View(appInstance);
		LinearLayout.LayoutParams lllp18 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line1, lllp18);
		line1.setBackgroundResource(R.drawable.line);

		LinearLayout VIPNameview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp19 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		biowdownView.addView(VIPNameview, lllp19);
		VIPNameview.setOrientation(LinearLayout.HORIZONTAL);

		TextView VIPNametitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp20 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		VIPNameview.addView(VIPNametitle, lllp20);
		VIPNametitle.setText("会员昵称:");
		VIPNametitle.setGravity(Gravity.CENTER_VERTICAL);
		VIPNametitle.setPadding(5, 0, 0, 0);

		VIPNameEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp21 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		VIPNameview.addView(VIPNameEdit, lllp21);

		View line2 = new View(appInstance);
		LinearLayout.LayoutParams lllp22 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line2, lllp22);
		line2.setBackgroundResource(R.drawable.line);

		LinearLayout sexview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp23 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(sexview, lllp23);
		sexview.setOrientation(LinearLayout.HORIZONTAL);
		sexview.setGravity(Gravity.CENTER_VERTICAL);

		TextView sextitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp24 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		sexview.addView(sextitle, lllp24);
		sextitle.setText("性别:");
		sextitle.setGravity(Gravity.CENTER_VERTICAL);
		sextitle.setPadding(5, 10, 0, 0);

		// The group mixes plain TextViews with the radio buttons; RadioGroup still keeps only one
		// of its RadioButton children checked at a time.
		RadioGroup sexRadio = new RadioGroup(appInstance);
		LinearLayout.LayoutParams lllp25 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 50);
		sexview.addView(sexRadio, lllp25);
		sexRadio.setOrientation(LinearLayout.HORIZONTAL);
		sexRadio.setBackgroundColor(Color.argb(0, 0, 0, 0));
		sexRadio.setGravity(Gravity.CENTER_VERTICAL);

		TextView mantitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp26 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sexRadio.addView(mantitle, lllp26);
		mantitle.setText("男");
		mantitle.setPadding(5, 0, 0, 10);

		manbutton = new RadioButton(appInstance);
		LinearLayout.LayoutParams lllp27 = new LinearLayout.LayoutParams(40, 40);
		sexRadio.addView(manbutton, lllp27);
		manbutton.setText("男");
		// Male is checked by default, so Sex holds the male button text unless female is picked.
		manbutton.setChecked(true);
		manbutton.setGravity(Gravity.CENTER);

		TextView womentitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp28 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sexRadio.addView(womentitle, lllp28);
		womentitle.setText("女");
		womentitle.setPadding(5, 0, 0, 10);

		womenbutton = new RadioButton(appInstance);
		LinearLayout.LayoutParams lllp29 = new LinearLayout.LayoutParams(40, 40);
		sexRadio.addView(womenbutton, lllp29);
		womenbutton.setText("女");
		womenbutton.setGravity(Gravity.CENTER);

		View line3 = new View(appInstance);
		LinearLayout.LayoutParams lllp30 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line3, lllp30);
		line3.setBackgroundResource(R.drawable.line);

		LinearLayout birthdateview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp31 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(birthdateview, lllp31);
		birthdateview.setOrientation(LinearLayout.HORIZONTAL);

		TextView birthdatetitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp32 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		birthdateview.addView(birthdatetitle, lllp32);
		birthdatetitle.setText("出生日期:");
		birthdatetitle.setGravity(Gravity.CENTER_VERTICAL);
		birthdatetitle.setPadding(5, 0, 0, 0);

		birthdateEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp33 = new LinearLayout.LayoutParams(189,
				40);
		birthdateview.addView(birthdateEdit, lllp33);
		birthdateEdit.setPadding(5, 0, 0, 5);

		View line4 = new View(appInstance);
		LinearLayout.LayoutParams lllp34 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line4, lllp34);
		line4.setBackgroundResource(R.drawable.line);

		LinearLayout mailview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp35 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(mailview, lllp35);
		mailview.setOrientation(LinearLayout.HORIZONTAL);

		TextView mailtitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp36 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		mailview.addView(mailtitle, lllp36);
		mailtitle.setText("Main地址:");
		mailtitle.setGravity(Gravity.CENTER_VERTICAL);
		mailtitle.setPadding(5, 0, 0, 0);

		mailEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp37 = new LinearLayout.LayoutParams(189,
				40);
		mailview.addView(mailEdit, lllp37);
		// The email variation of the input type asks the soft keyboard for an email-style layout.
		mailEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		View line5 = new View(appInstance);
		LinearLayout.LayoutParams lllp38 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line5, lllp38);
		line5.setBackgroundResource(R.drawable.line);

		LinearLayout addressview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp39 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(addressview, lllp39);
		addressview.setOrientation(LinearLayout.HORIZONTAL);

		TextView addresstitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp40 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		addressview.addView(addresstitle, lllp40);
		addresstitle.setText("详细地址:");
		addresstitle.setGravity(Gravity.CENTER_VERTICAL);
		addresstitle.setPadding(5, 0, 0, 0);

		addressEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp41 = new LinearLayout.LayoutParams(189,
				40);
		addressview.addView(addressEdit, lllp41);
		addressEdit.setHeight(100);
		addressEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		View line6 = new View(appInstance);
		LinearLayout.LayoutParams lllp42 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line6, lllp42);
		line6.setBackgroundResource(R.drawable.line);

		return maincnt;
	}

	/**
	 * Builds the detail section in the same header-plus-panel pattern as the basic section,
	 * assigning the detail fields and the question spinner.
	 */
	private LinearLayout bindDetailsInformationView() {
		LinearLayout maincnt = new LinearLayout(appInstance);

		LinearLayout belowview = new LinearLayout(appInstance);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				0, 50);
		maincnt.addView(belowview, lp);
		belowview.setOrientation(LinearLayout.VERTICAL);

		LinearLayout belowupview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 20, 1f);
		belowview.addView(belowupview, lllp);
		belowupview.setGravity(Gravity.CENTER);
		belowupview.setBackgroundDrawable(appInstance.getResources()
				.getDrawable(R.drawable.top_back));
		belowupview.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowupview.addView(title, lllp1);
		title.setText("详细信息");
		title.setGravity(Gravity.LEFT);
		title.setTextSize(12);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setPadding(5, 0, 0, 5);

		LinearLayout biowdownView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		belowview.addView(biowdownView, lllp2);
		biowdownView.setOrientation(LinearLayout.VERTICAL);
		biowdownView.setBackgroundDrawable(new RoundRectDrawable(Color.argb(
				200, 255, 255, 255)));

		LinearLayout userNameView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		biowdownView.addView(userNameView, lllp3);
		userNameView.setOrientation(LinearLayout.HORIZONTAL);

		TextView userName = new TextView(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		userNameView.addView(userName, lllp4);
		userName.setText("真实姓名:");
		userName.setGravity(Gravity.CENTER_VERTICAL);
		userName.setPadding(5, 0, 0, 0);

		userEditor = new EditText(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(189, 40);
		userNameView.addView(userEditor, lllp5);

		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line, lllp6);
		line.setBackgroundResource(R.drawable.line);

		LinearLayout phoneview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(phoneview, lllp7);
		phoneview.setOrientation(LinearLayout.HORIZONTAL);

		TextView phonetitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		phoneview.addView(phonetitle, lllp8);
		phonetitle.setText("电话:");
		phonetitle.setGravity(Gravity.CENTER_VERTICAL);
		phonetitle.setPadding(5, 0, 0, 0);

		phonedEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(189, 40);
		phoneview.addView(phonedEdit, lllp9);

		View line1 = new View(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line1, lllp10);
		line1.setBackgroundResource(R.drawable.line);

		LinearLayout identitycardview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(identitycardview, lllp11);
		identitycardview.setOrientation(LinearLayout.HORIZONTAL);

		TextView identitycardtitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp12 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		identitycardview.addView(identitycardtitle, lllp12);
		identitycardtitle.setText("身份证号:");
		identitycardtitle.setGravity(Gravity.CENTER_VERTICAL);
		identitycardtitle.setPadding(5, 0, 0, 0);

		identitycardEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp13 = new LinearLayout.LayoutParams(189,
				40);
		identitycardview.addView(identitycardEdit, lllp13);

		View line2 = new View(appInstance);
		LinearLayout.LayoutParams lllp14 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line2, lllp14);
		line2.setBackgroundResource(R.drawable.line);

		LinearLayout pwdclewview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp15 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(pwdclewview, lllp15);
		pwdclewview.setOrientation(LinearLayout.HORIZONTAL);

		TextView pwdclewtitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp16 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		pwdclewview.addView(pwdclewtitle, lllp16);
		pwdclewtitle.setText("密码提示:");
		pwdclewtitle.setGravity(Gravity.CENTER_VERTICAL);
		pwdclewtitle.setPadding(5, 0, 0, 0);

		pwdclewspinner = new Spinner(appInstance);
		LinearLayout.LayoutParams lllp17 = new LinearLayout.LayoutParams(189,
				40);
		pwdclewview.addView(pwdclewspinner, lllp17);

		// The adapter uses the platform's simple spinner layouts for both the closed item and the
		// drop-down list, filled from questions.
		adapter = new ArrayAdapter<String>(appInstance,
				android.R.layout.simple_spinner_item, questions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pwdclewspinner.setAdapter(adapter);
		pwdclewspinner.setVisibility(View.VISIBLE);

		View line3 = new View(appInstance);
		LinearLayout.LayoutParams lllp18 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line3, lllp18);
		line3.setBackgroundResource(R.drawable.line);

		LinearLayout answerview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp19 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		biowdownView.addView(answerview, lllp19);
		answerview.setOrientation(LinearLayout.HORIZONTAL);

		TextView answertitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp20 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		answerview.addView(answertitle, lllp20);
		answertitle.setText("答案:");
		answertitle.setGravity(Gravity.CENTER_VERTICAL);
		answertitle.setPadding(5, 0, 0, 0);

		answerEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp21 = new LinearLayout.LayoutParams(189,
				40);
		answerview.addView(answerEdit, lllp21);

		View line4 = new View(appInstance);
		LinearLayout.LayoutParams lllp22 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line4, lllp22);
		line4.setBackgroundResource(R.drawable.line);

		LinearLayout habitautographview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp23 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 100);
		biowdownView.addView(habitautographview, lllp23);
		habitautographview.setOrientation(LinearLayout.HORIZONTAL);

		TextView habitautographtitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp24 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		habitautographview.addView(habitautographtitle, lllp24);
		habitautographtitle.setText("个性签名:");
		habitautographtitle.setGravity(Gravity.CENTER_VERTICAL);
		habitautographtitle.setPadding(5, 0, 0, 0);

		habitautographEdit = new EditText(appInstance);
		LinearLayout.LayoutParams lllp25 = new LinearLayout.LayoutParams(189,
				100);
		habitautographview.addView(habitautographEdit, lllp25);
		habitautographEdit.setHeight(100);
		habitautographEdit.setGravity(Gravity.TOP);

		View line5 = new View(appInstance);
		LinearLayout.LayoutParams lllp26 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		biowdownView.addView(line5, lllp26);
		line5.setBackgroundResource(R.drawable.line);

		return maincnt;
	}

	/**
	 * Builds the password section with three masked inputs and, below the panel, a centred
	 * set-password button on a transparent row.
	 */
	private LinearLayout bindPasswordView() {
		LinearLayout maincnt = new LinearLayout(appInstance);

		LinearLayout belowview = new LinearLayout(appInstance);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				0, 50);
		maincnt.addView(belowview, lp);
		belowview.setOrientation(LinearLayout.VERTICAL);

		LinearLayout belowupview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 20, 1f);
		belowview.addView(belowupview, lllp);
		belowupview.setGravity(Gravity.CENTER);
		belowupview.setBackgroundDrawable(appInstance.getResources()
				.getDrawable(R.drawable.top_back));
		belowupview.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowupview.addView(title, lllp1);
		title.setText("密码修改");
		title.setGravity(Gravity.LEFT);
		title.setTextSize(12);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setPadding(5, 0, 0, 5);

		LinearLayout pswview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		belowview.addView(pswview, lllp2);
		pswview.setOrientation(LinearLayout.VERTICAL);
		pswview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200,
				255, 255, 255)));

		LinearLayout pwdView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 40);
		pswview.addView(pwdView, lllp3);
		pwdView.setOrientation(LinearLayout.HORIZONTAL);

		TextView paw = new TextView(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		pwdView.addView(paw, lllp4);
		paw.setText("密码:");
		paw.setGravity(Gravity.CENTER_VERTICAL);
		paw.setPadding(5, 0, 0, 0);

		psweditor = new EditText(appInstance);
		// PasswordTransformationMethod shows dots in place of the typed characters; the text read
		// back through getText stays the plain text that gets sent.
		psweditor
				.setTransformationMethod(PasswordTransformationMethod.getInstance());

		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(189, 40);
		pwdView.addView(psweditor, lllp5);

		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		pswview.addView(line, lllp6);
		line.setBackgroundResource(R.drawable.line);

		LinearLayout newpswview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		pswview.addView(newpswview, lllp7);
		newpswview.setOrientation(LinearLayout.HORIZONTAL);

		TextView pswtitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		newpswview.addView(pswtitle, lllp8);
		pswtitle.setText("新密码:");
		pswtitle.setGravity(Gravity.CENTER_VERTICAL);
		pswtitle.setPadding(5, 0, 0, 0);

		newPasswordEdit = new EditText(appInstance);
		newPasswordEdit
				.setTransformationMethod(PasswordTransformationMethod.getInstance());
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(189, 40);
		newpswview.addView(newPasswordEdit, lllp9);

		View line1 = new View(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		pswview.addView(line1, lllp10);
		line1.setBackgroundResource(R.drawable.line);

		LinearLayout repeatpswview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		pswview.addView(repeatpswview, lllp11);
		repeatpswview.setOrientation(LinearLayout.HORIZONTAL);

		TextView repeatpswtitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp12 = new LinearLayout.LayoutParams(70,
				LayoutParams.WRAP_CONTENT);
		repeatpswview.addView(repeatpswtitle, lllp12);
		repeatpswtitle.setText("密码确认:");
		repeatpswtitle.setGravity(Gravity.CENTER_VERTICAL);
		repeatpswtitle.setPadding(5, 0, 0, 0);

		repeatnewPasswordEdit = new EditText(appInstance);
		repeatnewPasswordEdit
				.setTransformationMethod(PasswordTransformationMethod.getInstance());
		LinearLayout.LayoutParams lllp13 = new LinearLayout.LayoutParams(189, 40);
		repeatpswview.addView(repeatnewPasswordEdit, lllp13);

		View line2 = new View(appInstance);
		LinearLayout.LayoutParams lllp14 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		pswview.addView(line2, lllp14);
		line2.setBackgroundResource(R.drawable.line);

		LinearLayout cmdview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp15 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		belowview.addView(cmdview, lllp15);
		cmdview.setGravity(Gravity.CENTER);
		cmdview.setPadding(0, 20, 0, 0);
		cmdview.setOrientation(LinearLayout.VERTICAL);
		cmdview.setBackgroundColor(Color.argb(0, 0, 0, 0));

		Button cmdbt = new Button(appInstance);
		LinearLayout.LayoutParams lllp16 = new LinearLayout.LayoutParams(100,
				LayoutParams.WRAP_CONTENT);
		cmdview.addView(cmdbt, lllp16);
		cmdbt.setText("设置密码");
		cmdbt.setTextSize(18);
		cmdbt.setTextColor(Color.argb(255, 255, 255, 255));
		cmdbt.setGravity(Gravity.CENTER);
		cmdbt.setPadding(10, 8, 10, 8);
		// Savelick checks the fields before any task is queued.
		cmdbt.setOnClickListener(new Savelick());

		return maincnt;
	}

	/**
	 * Called by the host when return is pressed: with no previous view the whole activity
	 * finishes, otherwise the stored view is shown again.
	 */
	@Override
	public void OnReturnClicked() {
		if (previousView == null) {
			appInstance.finish();
		} else {
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	/**
	 * The host calls this before showing the page, so returning goes back to the caller's view.
	 */
	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	/**
	 * Opens the photo picker; any exception raised here is caught and written to Trace, so a
	 * failed show never reaches the click dispatcher.
	 */
	private class BrowseClick implements OnClickListener {
		public void onClick(View v) {
			try {
				dialog.show();
				// Fresh listener objects are made only when the dialog does not report itself
				// visible right after show(); in that branch the soft keyboard is also hidden.
				if ((dialog == null) || (!dialog.isVisuable())) {
					InputMethodManager imm = (InputMethodManager) appInstance
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					photolistener = new OnPhotoFinished();
					picturelistener = new OnPhotoFinished();
				}
			} catch (Exception ex) {
				Trace.debug("find the cause!");
				Trace.debug(ex);
			}
		}
	}

	/**
	 * Hands the gallery listener to AppInstance, which acts as GetPicture; the dialog closes at
	 * once and the bitmap arrives later through the listener.
	 */
	private class PhotoBookClick implements OnClickListener {
		public void onClick(View v) {
			GetPicture getPicture = appInstance;
			getPicture.startPicture(picturelistener);
			dialog.close();
		}
	}

	/**
	 * Same as the gallery item but starts the camera; its result also lands in OnPhotoFinished.
	 */
	private class CameraClick implements OnClickListener {
		public void onClick(View v) {
			GetPicture getPicture = appInstance;
			getPicture.startPhoto(photolistener);
			dialog.close();
		}
	}

	private class CannelClick implements OnClickListener {
		public void onClick(View v) {
			dialog.close();
		}
	}

	/**
	 * Receives a chosen or captured bitmap, shrinks it when it is wider than the preview, writes
	 * it to a file in the data store directory, then shows it in img and puts the file path in
	 * updateEdit.
	 */
	private class OnPhotoFinished implements OnPhotoFinishedListener {
		public void onPhotoFinished(Bitmap bm) {
			// A null bitmap leaves the preview, the file and the path untouched.
			if (bm != null) {
				int iWidth = bm.getWidth();
				int iHeight = bm.getHeight();

				Bitmap finalbm;
				// Only width triggers scaling; a narrow tall image such as 50x200 is kept as is.
				// Each axis is scaled on its own to the preview size: a 700x900 photo into a 70x90
				// view scales by 0.1 and 0.1, while 140x90 scales by 0.5 and 1.0, both giving
				// 70x90, so the aspect ratio can change.
				if (iWidth > img.getWidth()) {
					float scaleWidth = (float) img.getWidth() / iWidth;

					float scaleHeight = (float) img.getHeight() / iHeight;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					finalbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), matrix, true);
					// The source is recycled only in this branch because createBitmap produced a
					// separate scaled copy; in the other branch finalbm is bm itself and must stay
					// usable.
					if (!bm.isRecycled()) {
						bm.recycle();
					}
				} else {
					finalbm = bm;
				}

				// The directory is created first so that creating the file below can succeed on
				// first use.
				File dir = new File(Util.getDataStoreDir());
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// The file name is appended directly to the data store directory string, so every
				// pick overwrites the same single file.
				File file = new File(Util.getDataStoreDir()
						+ "article_comment_photo.png");
				// An existing file is deleted and created again; IOException from createNewFile is
				// swallowed, and the exists check below decides whether writing goes ahead.
				if (file.exists()) {
					file.delete();
					try {
						file.createNewFile();
					} catch (IOException e) {
					}
				} else {
					try {
						file.createNewFile();
					} catch (IOException e) {
					}
				}
				if (file.exists()) {
					try {
						FileOutputStream fos = new FileOutputStream(file);
						// Quality 100 keeps the most detail the chosen format allows.
						finalbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						// The preview and path change only after the file is written and closed;
						// if writing throws, the stack trace is printed and the previous preview
						// stays.
						Drawable uploadimg = new BitmapDrawable(finalbm);
						img.setImageDrawable(uploadimg);
						img.setVisibility(View.VISIBLE);
						updateEdit.setText(file.getPath());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Errors reported by the photo source are ignored, leaving the form unchanged.
		 */
		@Override
		public void onException(Exception ex) {

		}
	}

	/**
	 * Queues the photo upload under the id "upload"; a click while an earlier upload is neither
	 * cancelled nor finished does nothing.
	 */
	private class upLoadClick implements OnClickListener {

		public void onClick(View arg0) {
			final String id = "upload";

			ManagedTask oldTask = opm.getTask(id);
			if ((oldTask == null) || (oldTask.isCancelled())
					|| (oldTask.isFinished())) {
				InputMethodManager imm = (InputMethodManager) appInstance
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The task reports progress in pgcontainer and runs UpLoadProcessor's callbacks;
				// adding it to opm registers it under the id that the check above looks up.
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new UpLoadProcessor());
				opm.addOperationTask(id, task);
			}
		}

	}

	/**
	 * Sends the preview image with the current user id to the UpLoadImage action and keeps the
	 * returned image URL; onCanceled can stop the request mid-flight.
	 */
	private class UpLoadProcessor implements TaskListener {
		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;

		private String UserID;
		private Drawable image;

		private String imageUrl;

		public void doInBackground() {
			if (isCanceled == false) {

				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "JoyUser.asmx");
				command.setAction("UpLoadImage");

				UserID = GlobalData.getInstance().getJoycitizenUserId();
				// With no image in the preview the method returns before sending, so resp stays
				// null and onPostExecute shows nothing.
				image = img.getDrawable();
				if (image == null)
					return;

				command.addParameter("UserID", UserID);
				// The cast holds for images set by OnPhotoFinished, which is where this class sets
				// img, always wrapping the bitmap in a BitmapDrawable.
				command.addParameter("image", Util.serializePicture(((BitmapDrawable) image).getBitmap()));
				request = new SoapRequest();
				resp = request.sendCommand(command);

				// Only the first value of UpLoadImageResult is kept; a missing element leaves
				// imageUrl null, which counts as failure later.
				if (resp.isSuccess() == true) {
					String[] imgurl = resp.getDomHelper().getSimpleValue(
							"UpLoadImageResult");
					if (imgurl != null) {
						imageUrl = imgurl[0];
					}
				}
			}
		}

		/**
		 * The else belongs to the inner if, so a cancelled task or failed response shows no
		 * message at all; a successful response with a blank or missing URL shows the failure
		 * toast.
		 */
		public void onPostExecute() {
			if ((isCanceled == false) && (resp != null) && (resp.isSuccess()))
				if ((imageUrl != null) && (imageUrl.trim().length() > 0)) {
					// The uploaded drawable becomes the cached head image in GlobalData; the 0
					// duration passed to makeText is Toast.LENGTH_SHORT.
					GlobalData.getInstance().setJoycitizenHeadImg(image);
					Toast.makeText(appInstance, "上传成功！", 0).show();
				} else {
					Toast.makeText(appInstance, "上传失败！", 0).show();
				}
		}

		/**
		 * Setting the flag first means a doInBackground that has not yet started skips sending and
		 * onPostExecute skips its messages; request is null until a send has begun.
		 */
		public void onCanceled() {
			isCanceled = true;
			if (request != null)
				request.cancel();
		}
	}

	/**
	 * Runs both info updates from one click, each as its own task under its own id.
	 */
	private class CompleteClick implements OnClickListener { // 完成的单击事件

		public void onClick(View arg0) {
			// The two tasks are independent, so each shows its own success or failure toast and
			// one can start even while the other is still pending.
			updateBasic_Infos();
			updateDetails();

		}

		/**
		 * Queues the basic-info update under "updateBasic_Info", skipping the click if a task with
		 * that id is still active.
		 */
		private void updateBasic_Infos() {
			final String id = "updateBasic_Info";

			ManagedTask oldtask = opm.getTask(id);
			if ((oldtask == null) || (oldtask.isCancelled())
					|| (oldtask.isFinished())) {
				InputMethodManager imm = (InputMethodManager) appInstance
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new updateBasic_InfoProcessor());
				opm.addOperationTask(id, task);
			}
		}

		/**
		 * Queues the detail update under "updateDetails" with the same duplicate guard.
		 */
		private void updateDetails() {
			final String id = "updateDetails";

			ManagedTask oldtask = opm.getTask(id);
			if ((oldtask == null) || (oldtask.isCancelled())
					|| (oldtask.isFinished())) {
				InputMethodManager imm = (InputMethodManager) appInstance
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new updateDetailsProcessor());
				opm.addOperationTask(id, task);
			}
		}

	}

	/**
	 * Sends nickname, sex, birthday, address and user id to GetSetBasic_Info and turns the reply
	 * into a numeric status.
	 */
	private class updateBasic_InfoProcessor implements TaskListener { // 更新基本信息的方法

		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;

		private String Displayname;
		private String Sex;
		private String Bithday;
		private String Address;
		private String userid;

		/**
		 * Stays -1 when the response fails or has no result, and -1 matches none of the branches
		 * in onPostExecute, so nothing is shown.
		 */
		private int updateBasic_InfoResult = -1;

		public void doInBackground() {
			if (isCanceled == false) {
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "JoySetUser.asmx");
				command.setAction("GetSetBasic_Info");

				Displayname = VIPNameEdit.getText().toString();

				// Sex is the text of the checked radio button, the male or female character.
				if (manbutton.isChecked())
					Sex = manbutton.getText().toString();
				else if (womenbutton.isChecked())
					Sex = womenbutton.getText().toString();

				Bithday = birthdateEdit.getText().toString();
				Address = addressEdit.getText().toString();
				userid = GlobalData.getInstance().getJoycitizenUserId();

				command.addParameter("Displayname", Displayname);
				command.addParameter("Sex", Sex);
				command.addParameter("Bithday", Bithday);
				command.addParameter("Address", Address);
				command.addParameter("userid", userid);

				request = new SoapRequest();
				resp = request.sendCommand(command);

				if (resp.isSuccess() == true) {
					String[] supdateBasic_Inforesult = resp.getDomHelper()
							.getSimpleValue("GetSetBasic_InfoResult");
					// Only the first result value is parsed; a non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					if (supdateBasic_Inforesult != null)
						updateBasic_InfoResult = Integer
								.parseInt(supdateBasic_Inforesult[0]);
				}
			}
		}

		/**
		 * Status 0 copies the sent values into GlobalData and reports success, 1 reports failure
		 * and 2 reports that the nickname does not exist.
		 */
		public void onPostExecute() { // 当后台任务完成后，调用UI线程执行
			if (isCanceled == false) {
				if (updateBasic_InfoResult == 1)
					Toast.makeText(appInstance, "基本信息修改失败！", Toast.LENGTH_LONG)
							.show();
				if (updateBasic_InfoResult == 2)
					Toast.makeText(appInstance, "用户昵称不存在", Toast.LENGTH_LONG)
							.show();
				if (updateBasic_InfoResult == 0) {
					GlobalData.getInstance().setJoycitizenNickname(Displayname);
					GlobalData.getInstance().setJoycitizenbirthday(Bithday);
					GlobalData.getInstance().setJoycitizenaddress(Address);
					GlobalData.getInstance().setJoycitizensex(Sex);
					Toast.makeText(appInstance, "基本信息修改成功", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		/**
		 * Does nothing; isCanceled is never set in this processor, so the checks on it always
		 * pass.
		 */
		public void onCanceled() {
		}

	}

	/**
	 * Sends the real name, phone, ID number, password question, answer and signature.
	 */
	private class updateDetailsProcessor implements TaskListener { // 更新详细信息的方法

		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;

		private String realName;
		private String tel;
		private String no;
		private String ques;
		private String answer;
		private String sign;

		private String userid;
		/**
		 * Starts false and becomes true only when the first UpdateUserDetialResult value equals
		 * "true" ignoring case.
		 */
		private boolean updateDetailsResult;

		public void doInBackground() {
			if (isCanceled == false) {
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "JoySetUser.asmx");
				command.setAction("UpdateUserDetial");

				realName = userEditor.getText().toString();
				tel = phonedEdit.getText().toString();
				no = identitycardEdit.getText().toString();
				// The selected question text is sent as is, so the server receives the question
				// wording rather than a position.
				ques = pwdclewspinner.getSelectedItem().toString();
				answer = answerEdit.getText().toString();
				userid = GlobalData.getInstance().getJoycitizenUserId();
				// sign comes from habitautographEdit and is stored in GlobalData on success.
				sign = habitautographEdit.getText().toString();

				command.addParameter("realName", realName);
				command.addParameter("tel", tel);
				command.addParameter("no", no);
				command.addParameter("ques", ques);
				command.addParameter("answer", answer);
				command.addParameter("sign", sign);
				command.addParameter("userid", userid);

				request = new SoapRequest();
				resp = request.sendCommand(command);

				// A failed response leaves updateDetailsResult false.
				if (resp.isSuccess() == true) {
					String[] supdatepwdresult = resp.getDomHelper()
							.getSimpleValue("UpdateUserDetialResult");
					if (supdatepwdresult != null)
						if (supdatepwdresult[0].equalsIgnoreCase("true"))
							updateDetailsResult = true;
				}
			}
		}

		/**
		 * Unlike the other processors this does not check resp, so a failed response or a result
		 * other than "true" both show the failure toast; only success copies the values into
		 * GlobalData.
		 */
		public void onPostExecute() { // 当后台任务完成后，调用UI线程执行
			if (isCanceled == false) {
				if (updateDetailsResult){
					GlobalData.getInstance().setJoycitizenUsername(realName);
		            GlobalData.getInstance().setJoycitizenTelephone(tel);
		            GlobalData.getInstance().setJoycitizenNo(no);
		            GlobalData.getInstance().setJoycitizenQuest(ques);
		            GlobalData.getInstance().setJoycitizenAnswer(answer);
		            GlobalData.getInstance().setJoycitizenSign(sign);
					Toast.makeText(appInstance, "详细信息修改成功！", Toast.LENGTH_LONG)
							.show();
				}
				else
					Toast.makeText(appInstance, "详细信息修改失败！", Toast.LENGTH_LONG)
							.show();
			}
		}

		/**
		 * Does nothing; isCanceled stays false in this processor, so onPostExecute always runs its
		 * branches.
		 */
		public void onCanceled() {
		}
	}

	/**
	 * Checks the password fields in order: a blank current password gives one message, then a
	 * blank confirmation gives another, then the new password and its confirmation must match
	 * exactly. Since the match is untrimmed, "pw " and "pw" count as different, and a non-blank
	 * confirmation that matches means the new password is non-blank too.
	 */
	private class Savelick implements OnClickListener { // 设置密码
		public void onClick(View arg0) {
			if (psweditor.getText().toString().trim().length() == 0)
				Toast.makeText(appInstance, "请输入密码！", 0).show();
			else if (repeatnewPasswordEdit.getText().toString().trim()
					.length() == 0)
				Toast.makeText(appInstance, "请输入确认密码！", 0).show();
			else {
				if (!repeatnewPasswordEdit.getText().toString()
						.equals(newPasswordEdit.getText().toString())) {
					// Returns before any task is queued, so a mismatch never reaches the server.
					Toast.makeText(appInstance, "两次密码输入不一致！", 0).show();
					return;
				}
				// Password tasks use the id "updatepassword" with the same skip-while-active guard
				// as the other buttons.
				final String id = "updatepassword";

				ManagedTask oldTask = opm.getTask(id);
				if ((oldTask == null) || (oldTask.isCancelled())
						|| (oldTask.isFinished())) {
					InputMethodManager imm = (InputMethodManager) appInstance
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					ManagedTask task = new ManagedTask(appInstance, opm);
					task.setProgressContainer(pgcontainer);
					task.setTaskListener(new updatePwdProcessor());
					opm.addOperationTask(id, task);
				}
			}
		}
	}

	/**
	 * Sends the user id, the current password and the new password to UpdatePassWord and keeps the
	 * numeric status the server returns.
	 */
	private class updatePwdProcessor implements TaskListener { // 更新密码的方法

		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;

		private String password;
		private String newpassword;
		/**
		 * -1 matches none of the branches in onPostExecute, so a success response without a result
		 * shows nothing.
		 */
		private int result = -1;
		private String userid;

		public void doInBackground() {
			if (isCanceled == false) {
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "JoySetUser.asmx");
				command.setAction("UpdatePassWord");

				userid = GlobalData.getInstance().getJoycitizenUserId();
				// The field values are read when the task runs, not when the button was clicked.
				password = psweditor.getText().toString();
				newpassword = newPasswordEdit.getText().toString();

				command.addParameter("userid", userid);
				command.addParameter("password", password);
				command.addParameter("newpassword", newpassword);

				request = new SoapRequest();
				resp = request.sendCommand(command);

				if (resp.isSuccess()) {
					String[] sresult = resp.getDomHelper().getSimpleValue(
							"UpdatePassWordResult");
					// Only the first result value is parsed; a non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					if (sresult != null)
						result = Integer.parseInt(sresult[0]);
				}
			}
		}

		/**
		 * Nothing is shown if the task was cancelled or the response failed. Otherwise 1 means a
		 * general failure, 2 means the old password was rejected, and 0 saves the new password
		 * into GlobalData and userbind.info.
		 */
		public void onPostExecute() { // 当后台任务完成后，调用UI线程执行
			if ((!isCanceled) && (resp != null) && (resp.isSuccess())) {
				if (result == 1)
					Toast.makeText(appInstance, "密码修改失败", Toast.LENGTH_LONG)
							.show();
				if (result == 2)
					Toast.makeText(appInstance, "原密码不正确", Toast.LENGTH_LONG)
							.show();
				if (result == 0) {
					// Keeps the email already stored in GlobalData and pairs it with the new
					// password and the user id sent in the request.
					GlobalData.getInstance().setJoycitizenUserInfo(GlobalData.getInstance().getJoycitizenEmail(), newpassword, userid);
					Toast.makeText(appInstance, "密码修改成功", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		/**
		 * Sets the flag so a later onPostExecute shows nothing, and cancels the request when
		 * sending has already begun.
		 */
		public void onCanceled() {
			isCanceled = true;
			if (request != null)
				request.cancel();
		}
	}

}
