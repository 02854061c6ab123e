/*
 * Builds a page where the user picks a photo from the album or camera, types a question and a
 * description, and uploads them as a SOAP "InsertImage" command. A tap on the image opens a
 * three-item dialog, and the chosen picture comes back through an OnPhotoFinished listener that
 * stores it in bigbitmap. The upload button reads both text fields, checks the login, and queues
 * one ManagedTask on opm. That task's listener runs insertImage and then shows a toast based on
 * isUploaded, the flag insertImage leaves behind. The bottom bar and the return button cancel
 * unfinished tasks before switching pages, and previousView is passed along so the return path is
 * kept.
 */
package com.priromex.joycitizen.view.select;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.GetPicture;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;
import com.priromex.joycitizen.widget.article.Dialog;

public class SelectUploadView extends XYLayout implements Returnable {

   /**
    * Topmost layer of the frame; it is handed to each upload task as its progress container.
    */
   private XYLayout                progressContainer;
   private Activity                activity;
   /**
    * Holds the upload task. Navigation, return and a new upload all cancel unfinished tasks here
    * first.
    */
   private TaskManager             opm                   = new TaskManager();
   private ImageView               image;
   private Dialog                  dialog;
   /**
    * Half-size copy of bigbitmap, rebuilt on each upload; it is the "smallImage" parameter.
    */
   private Bitmap                  smallbitmap;
   /**
    * Last picture delivered by the album or camera; null until one arrives, and insertImage sends
    * nothing while it is null.
    */
   private Bitmap                  bigbitmap;
   private OnPhotoFinishedListener photolistener;
   private OnPhotoFinishedListener picturelistener;
   private EditText                etquestion;
   /**
    * Copied from the edit texts at upload click time, so the background upload sends what was
    * typed when the button was pressed.
    */
   private String                  selectTitle           = null;
   private String                  description           = null;
   private EditText                etdescription;
   /**
    * Written by insertImage and read by onPostExecute; false unless the server answered "true".
    */
   private boolean                 isUploaded            = false;
   /**
    * The view shown on return; it is also passed to the sibling pages the bottom bar opens.
    */
   private View                    previousView;

   public SelectUploadView(Activity activity) {
      super(activity);
      this.smallbitmap = null;
      this.bigbitmap = null;
      this.activity = activity;

      // Both listeners are OnPhotoFinished, so album and camera results are handled the same way;
      // they must exist before buildView wires up the dialog.
      this.photolistener = new OnPhotoFinished();
      this.picturelistener = new OnPhotoFinished();

      this.buildView();
   }

   private void buildView() {

      // Created first because the upload task needs it, but it is added to the frame last so that
      // it draws above the page and the dialog.
      progressContainer = new XYLayout(activity);
      FrameLayout frame = new FrameLayout(activity);
      
      /*
       * Whole view.
       */
      LinearLayout wholeView = new LinearLayout(activity);
      wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
      wholeView.setOrientation(LinearLayout.VERTICAL);

      /*
       * top bar.
       */
      ArticleTopView topView = new ArticleTopView(activity, "帮我挑", 20);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      wholeView.addView(topView, lp);

      /*
       * Middle view.
       */
      LinearLayout midView = new LinearLayout(activity);
      midView.setPadding(20, 5, 20, 0);
      // Weight 1.0 lets the middle part take the height left between the top bar and the bottom
      // bar, so the bottom bar stays at the bottom while the scroll view fills the rest.
      LinearLayout.LayoutParams midViewparams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

      /*
       * scrollView.
       */

      ScrollView scView = new ScrollView(activity);
      scView.setVerticalScrollBarEnabled(false);

      /*
       * make linearlayout to contain all the views within the scroll view
       */
      LinearLayout scContainView = new LinearLayout(activity);
      scContainView.setOrientation(LinearLayout.VERTICAL);

      TextView tvtip = new TextView(activity);
      tvtip.setText("告诉我们你得到了什么：");
      tvtip.setTextColor(Color.argb(255, 0, 0, 0));
      tvtip.setPadding(0, 3, 0, 3);

      /*
       * Select ImageView.
       */
      image = new ImageView(activity);
      image.setImageResource(R.drawable.add_photo);
      // Caps the picture at 600 pixels high so a tall photo does not push the fields and the
      // upload button far down the scroll view.
      image.setMaxHeight(600);
      image.setScaleType(ImageView.ScaleType.FIT_CENTER);
      image.setOnClickListener(new ImageClick());

      TextView tvquestion = new TextView(activity);
      tvquestion.setText("我们问一个问题：");
      tvquestion.setTextColor(Color.argb(255, 0, 0, 0));
      tvquestion.setPadding(0, 3, 0, 3);

      /*
       * question Edit Text
       */
      etquestion = new EditText(activity);

      TextView tvdescription = new TextView(activity);
      tvdescription.setText("告诉我们更多关于你的衣服：");
      tvdescription.setTextColor(Color.argb(255, 0, 0, 0));
      tvdescription.setPadding(0, 3, 0, 3);

      /*
       * description EditText
       */
      etdescription = new EditText(activity);

      Button bupload = new Button(activity);
      bupload.setText("上传");
      bupload.setOnClickListener(new UploadClick());

      /*
       * insert view into contain view
       */
      LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      scContainView.addView(tvtip, lp1);

      LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      scContainView.addView(image, lp2);

      LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      scContainView.addView(tvquestion, lp3);

      LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      scContainView.addView(etquestion, lp4);

      LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      scContainView.addView(tvdescription, lp5);

      LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      scContainView.addView(etdescription, lp6);

      LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      scContainView.addView(bupload, lp7);

      LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
      scView.addView(scContainView, lp8);

      LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
      midView.addView(scView, lp9);

      wholeView.addView(midView, midViewparams);

      /*
       * bottom view.
       */
      LinearLayout bottomView = new LinearLayout(activity);

      BottomBar bottomBar = new BottomBar(activity, 15, 25);
      bottomBar.setStatusSwitch(false);

      // Normal and highlighted text share one grey, so only the icons mark the current item.
      int textcolor = Color.argb(255, 200, 200, 200);
      int htextcolor = Color.argb(255, 200, 200, 200);

      bottomBar.addItem("最新的外观", R.drawable.select_eye,
            R.drawable.select_eye_high, textcolor, htextcolor, false,
            new BottomItemClick("最新的外观"));
      // This is the only item passed true, and it is this page's own item; its click handler does
      // nothing.
      bottomBar.addItem("上传看", R.drawable.select_upload,
            R.drawable.select_upload_high, textcolor, htextcolor, true,
            new BottomItemClick("上传看"));
      bottomBar.addItem("更多", R.drawable.select_more, R.drawable.select_more_high,
            textcolor, htextcolor, false, new BottomItemClick("更多"));

      LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      bottomView.addView(bottomBar, lp10);

      LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      wholeView.addView(bottomView, lp11);

      LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
      frame.addView(wholeView, lp12);

      /*
       * dialog view.
       */
      dialog = new Dialog(activity);
      dialog.addItem("用户相册", new PhotoBookClick());
      dialog.addItem("拍照", new CameraClick());
      dialog.addItem("取消", new CancelClick());

      LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
      frame.addView(dialog, lp13);

      frame.addView(progressContainer);

      // The frame fills this XYLayout from its origin.
      XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0, 0);
      this.addView(frame, xylp);
   }

   /**
    * Opens the picture source dialog. Any exception is logged through Trace and swallowed, so a
    * failed tap leaves the page as it was.
    */
   private class ImageClick implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         try {
            dialog.show();
            // Runs after show(). Only if the dialog then reports it is not visible are the
            // keyboard hidden and both photo listeners replaced with new ones.
            if (dialog == null || !dialog.isVisuable()) {
               InputMethodManager imm = (InputMethodManager) activity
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

   private class CancelClick implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         dialog.close();
      }
   }

   private class PhotoBookClick implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         // The hosting activity must implement GetPicture, or this cast throws a
         // ClassCastException.
         GetPicture getPicture = (GetPicture) activity;
         getPicture.startPicture(picturelistener);
         dialog.close();
      }
   }

   private class CameraClick implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         GetPicture getPicture = (GetPicture) activity;

         getPicture.startPhoto(photolistener);
         dialog.close();
      }
   }

   /**
    * A null bitmap is ignored, so a cancelled pick keeps the earlier picture and bigbitmap.
    * Exceptions from the picker are ignored as well.
    */
   private class OnPhotoFinished implements OnPhotoFinishedListener {

      @Override
      public void onPhotoFinished(Bitmap bitmap) {
         if (bitmap != null) {
            bigbitmap = bitmap;
            image.setImageBitmap(bigbitmap);
         }
      }

      @Override
      public void onException(Exception e) {
      }

   }

   /**
    * Items are told apart by their label text, so each label passed in buildView must match one of
    * the strings compared here.
    */
   private class BottomItemClick implements OnBottomBarItemClickListener {
      private String item;

      public BottomItemClick(String item) {
         this.item = item;
      }

      @Override
      public void onClick(View v) {

         if (item.equals("最新的外观")) {
            // Stops an upload still running before leaving the page, so its result does not toast
            // over the next page.
            if (!opm.isAllTasksFinished())
               opm.cancelAllTasks();
            SelectHomeView selectHomeView = new SelectHomeView(activity);
            // Passes on this page's previousView rather than this page, so return from the next
            // page goes to where this page came from.
            selectHomeView.setPreviousView(previousView);
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(selectHomeView);
         }

         if (item.equals("上传看")) {

         }
         if (item.equals("更多")) {
            if (!opm.isAllTasksFinished())
               opm.cancelAllTasks();
            SelectMoreView selectMoreView = new SelectMoreView(activity);
            selectMoreView.setPreviousView(previousView);
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(selectMoreView);
         }

      }
   }

   /**
    * doInBackground only calls insertImage; onPostExecute then reads the isUploaded flag it set to
    * choose between the success and failure toast.
    */
   private class SelectUploadListener implements TaskListener {

      @Override
      public void doInBackground() {

         insertImage();
      }

      @Override
      public void onCanceled() {
      }

      @Override
      public void onPostExecute() {
         if (isUploaded)
            Toast.makeText(activity, "上传成功！", Toast.LENGTH_SHORT)
                  .show();
         if (!isUploaded)
            Toast.makeText(activity, "上传失败！", Toast.LENGTH_SHORT)
                  .show();
      }
   }

   /**
    * Sends the picture, its half-size copy, the user ID, the title and the description to
    * JoySelectAPI.asmx, and records the server's boolean reply in isUploaded.
    */
   private void insertImage() {

      // each upload reports its own result
      isUploaded = false;
      if (bigbitmap == null)
         return;

      // Both axes scale by 0.5. For example, an 800 by 600 bitmap gives a 400 by 300 smallbitmap,
      // with filtering on because the last argument is true.
      float scaleWidth = (float) 0.5;
      float scaleHeight = (float) 0.5;
      Matrix matrix = new Matrix();
      matrix.postScale(scaleWidth, scaleHeight);
      smallbitmap = Bitmap.createBitmap(bigbitmap, 0, 0, bigbitmap.getWidth(),
            bigbitmap.getHeight(), matrix, true);
      Command command = new Command();
      command.setCommandUrl(Util.getUrlBase() + "JoySelectAPI.asmx");
      command.setAction("InsertImage");
      // The user ID is taken from GlobalData at send time; UploadClick runs the login check before
      // the task is queued.
      command.addParameter("userID", GlobalData.getInstance().getJoycitizenUserId());
      command.addParameter("smallImage", Util.serializePicture(smallbitmap));
      command.addParameter("BigImage", Util.serializePicture(bigbitmap));
      command.addParameter("SelectTitle", selectTitle);
      command.addParameter("Description", description);
      

      SoapRequest request = new SoapRequest();
      Response resp = request.sendCommand(command);
      // Only a successful response whose first InsertImageResult value is exactly "true" sets the
      // flag; any other text or a missing value keeps false.
      if (resp.isSuccess()) {
         String[] result = resp.getDomHelper()
               .getSimpleValue("InsertImageResult");
         if (result != null) {
            if (result[0].equals("false"))
               isUploaded = false;
            if (result[0].equals("true"))
               isUploaded = true;
         }
      }

   }

   private class UploadClick implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         // Read on the UI thread before queuing the task, so the background step never touches the
         // edit texts.
         selectTitle = etquestion.getText().toString();
         description = etdescription.getText().toString();

         // If the login check fails, no task is queued and the typed text stays only in the
         // fields.
         if (Util.checkJoyCitizenLogin(activity,
               SelectUploadView.this, null)) {
            // Cancels any earlier upload so opm holds at most one, keyed "insertImage".
            if (!opm.isAllTasksFinished())
               opm.cancelAllTasks();

            ManagedTask task = new ManagedTask(activity, opm);

            task.setTaskListener(new SelectUploadListener());
            task.setProgressContainer(progressContainer);

            opm.addOperationTask("insertImage", task);
         }
      }
   }

   /**
    * While a task is unfinished, a return press only cancels it and a second press is needed to
    * leave. Otherwise it hides the keyboard and shows previousView through the activity's main
    * frame.
    */
   @Override
   public void OnReturnClicked() {
      if (!opm.isAllTasksFinished()) {
         opm.cancelAllTasks();
      } else {
         // Hidden before leaving, so the keyboard from the edit texts does not stay open over the
         // previous page.
         InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
         imm.hideSoftInputFromWindow(this.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
         FrameContainer frameContainer2 = (FrameContainer) activity;
         // previousView is shown as it is; it stays null unless setPreviousView was called first.
         frameContainer2.getMainFrame().showViewFromUI(previousView);
      }
   }

   @Override
   public void setPreviousView(View view) {
      previousView = view;
   }
}
