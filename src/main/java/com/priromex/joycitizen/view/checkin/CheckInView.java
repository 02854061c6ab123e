/*
 * Builds a check-in page: an orange title bar with a back button above a scrolling form with a
 * star rating, a member card number, a comment box, a toggle for syncing to Sina Weibo and a
 * submit button. On submit, SendCheckIn validates the form. It then sends the user to a login or
 * binding view, starts a "getsinauser" task, or queues a "checkin" task in opm. The
 * CommandProcessor behind that task checks the device's distance from a fixed point and sends a
 * SOAP command. Its one-character result leads to a toast, to CheckInStoresView, or to a
 * "sendblog" task that posts a status and then opens that same store list. The listeners read the
 * shared fields cmstar, comment, cardnoe and sinackecked, and both back paths use previousView.
 */
package com.priromex.joycitizen.view.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GPSLocation;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.GetSinaUserProcessor;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyImageView;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.view.login.BindSinaView;
import com.priromex.joycitizen.view.login.PortalLoginView;

/**
 * Returnable supplies OnReturnClicked for back handling, and AsyncLoadView supplies onShow, which
 * is empty here.
 */
public class CheckInView extends LinearLayout implements Returnable, AsyncLoadView

{
	//发起异步操作的对象
	private Activity activity;
	//进度控件的容器
	private XYLayout pgcontainer;
	//异步操作管理器
	private TaskManager opm = new TaskManager();
	//星级的5个点击按钮
	private PropertyImageView[] istars;
	//评论内容
	private EditText comment;
	//本页为过渡页，用户按返回键时，回到上一页上
	private View previousView;
	//屏幕的宽
	private int scx;
	//屏幕的高
	private int scy;
	//星级选择
	private int cmstar=0;
	//会员卡号
	private EditText cardnoe;
	//是否同步到新浪微博
	private boolean sinackecked=true;
	//是否已加载
	private boolean isLoaded;
	/**
	 * Empty: showing the page loads nothing; all network work starts from the check-in button.
	 */
	@Override

	public void onShow()

	{

		

	}

	/**
	 * Client width and height are read from GlobalData before building. The title bar is built
	 * before the body because LinearLayout stacks children in the order they are added, so
	 * swapping the two calls would put the title under the form.
	 */
	public CheckInView(Activity activity) 

	{

		super(activity);

		this.activity = activity;

		setOrientation(LinearLayout.VERTICAL);
		
		setBackgroundColor(Color.argb(0xff,0xff, 0xff, 0xee));

		scx = GlobalData.getClientWidth();

		scy = GlobalData.getClientHeight();

		buildTopView();

		buildView();

	}



	//按钮点击事件处理

	private class BackClick implements OnClickListener

	{

		/**
		 * Unlike OnReturnClicked, one tap both cancels unfinished tasks and leaves the page. It
		 * returns to previousView if one was set, otherwise it finishes the activity.
		 */
		public void onClick(View v) 

		{
			if(!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
			}
			if(previousView==null)
			{
				activity.finish();
			}else
			{
				// The hosting activity must be a FrameContainer; any other activity makes this
				// cast throw ClassCastException.
				FrameContainer frameContainer=(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	//顶部应用标题栏

	private void buildTopView() 

	{

		//标题栏框架

		LinearLayout topview = new LinearLayout(activity);

		// A fixed height of 50 pixels, not scaled by screen density.
		LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, 50);

		addView(topview, llp);

		topview.setPadding(10, 0, 20, 0);

		topview.setGravity(Gravity.CENTER_VERTICAL);

		topview.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(0xff, 255,180, 60),

				Color.argb(0xff, 245,148,18), Color.argb(0xff, 243,135,0),

				Color.argb(0xff, 234,119,0), 0.5f));

		//返回按钮

		PropertyImageButton back = new PropertyImageButton(activity,R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		topview.addView(back, llp);

		//标题

		TextView title = new TextView(activity);

		title.setText("签到");

		title.setTextSize(24);

		title.setTextColor(Color.argb(0xff, 0, 0, 0));

		title.setGravity(Gravity.CENTER);

		// Weight 1 lets the title take all the width left after the back button, so CENTER places
		// the text in that remaining space rather than in the whole bar.
		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT, 1);

		topview.addView(title, llp);

	}



	//页面主体

	private void buildView() 

	{

		pgcontainer=new XYLayout(activity);
		
		
		//第1级滚动条

		ScrollView sc=new ScrollView(activity);

		// Weight 1 with a WRAP_CONTENT height makes the scroll view fill all the space below the
		// 50-pixel title bar.
		LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);

		addView(sc, llp);
		
		//滚动条下只允许有一个子控件
		pgcontainer=new XYLayout(activity);
	    android.widget.FrameLayout.LayoutParams sclp = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT,android.widget.FrameLayout.LayoutParams.FILL_PARENT);
	    // pgcontainer is the scroll view's only child. It is also passed to every ManagedTask
	    // through setProgressContainer, so task progress is tied to this form area.
	    sc.addView(pgcontainer,sclp);
	
	   
		

		//页面整体框架

		LinearLayout contentview = new LinearLayout(activity);

		XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(

				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);

		pgcontainer.addView(contentview, xlp);
		
		

		contentview.setOrientation(LinearLayout.VERTICAL);

		contentview.setPadding(10, 0, 10, 5);

		

		//提示条目

		TextView tiptitle = new TextView(activity);

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		

		contentview.addView(tiptitle, llp);

		// The shop name, address and transit line are fixed strings; nothing on this page loads
		// them.
		tiptitle.setText("欢迎签到示例商城");
		

		tiptitle.setTextSize(20);

		tiptitle.setTextColor(Color.argb(0xff, 0, 0, 0));

		

		TextView tipaddr = new TextView(activity);

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		contentview.addView(tipaddr, llp);

		tipaddr.setText("示例路1号");

		tipaddr.setTextSize(18);

		tipaddr.setTextColor(Color.argb(0xff, 200, 200, 200));

		

		TextView tiptraf = new TextView(activity);

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		contentview.addView(tiptraf, llp);

		tiptraf.setText("地铁1号线 示例站");

		tiptraf.setTextSize(18);

		tiptraf.setTextColor(Color.argb(0xff, 200, 200, 200));
		


		//点亮星级

		LinearLayout stars = new LinearLayout(activity);

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		contentview.addView(stars, llp);

		stars.setGravity(Gravity.CENTER_VERTICAL);

		stars.setPadding(0, 15, 0, 15);

		

		//星级描述文字

		TextView starlabel = new TextView(activity);

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		stars.addView(starlabel, llp);

		starlabel.setText("星级");

		starlabel.setTextSize(18);

		starlabel.setPadding(0, 0, 20, 0);
		

		//5个星星

		istars = new PropertyImageView[5];

		// Each star is a 32x32 image, with 10-pixel spacer views between stars. StarClick reads
		// the "curimg" property to decide whether a tap lights or dims, so every star must start
		// at "1" together with the normal image.
		istars[0] = new PropertyImageView(activity);

		llp = new LayoutParams(32,32);

		stars.addView(istars[0], llp);

		istars[0].setScaleType(ImageView.ScaleType.FIT_XY);

		istars[0].setImageResource(R.drawable.star_normal);

		// Each listener keeps its own index from 0 to 4, and tapping that star sets the rating to
		// index+1.
		istars[0].setOnClickListener(new StarClick(0));

		// 1:表示对象状态为正常  2:表示达到最亮
		istars[0].setProperty("curimg", "1");

		

		View padding = new View(activity);

		llp = new LayoutParams(10, LayoutParams.FILL_PARENT);

		stars.addView(padding, llp);

		

		istars[1] = new PropertyImageView(activity);

		llp = new LayoutParams(32, 32);

		stars.addView(istars[1], llp);

		istars[1].setScaleType(ImageView.ScaleType.FIT_XY);

		istars[1].setImageResource(R.drawable.star_normal);

		istars[1].setOnClickListener(new StarClick(1));

		istars[1].setProperty("curimg", "1");

		View padding1 = new View(activity);

		llp = new LayoutParams(10, LayoutParams.FILL_PARENT);

		stars.addView(padding1, llp);

		

		istars[2] = new PropertyImageView(activity);

		llp = new LayoutParams(32, 32);

		stars.addView(istars[2], llp);

		istars[2].setScaleType(ImageView.ScaleType.FIT_XY);

		istars[2].setImageResource(R.drawable.star_normal);

		istars[2].setOnClickListener(new StarClick(2));

		istars[2].setProperty("curimg", "1");

		View padding2 = new View(activity);

		llp = new LayoutParams(10, LayoutParams.FILL_PARENT);

		stars.addView(padding2, llp);

		

		istars[3] = new PropertyImageView(activity);

		llp = new LayoutParams(32, 32);

		stars.addView(istars[3], llp);

		istars[3].setScaleType(ImageView.ScaleType.FIT_XY);

		istars[3].setImageResource(R.drawable.star_normal);

		istars[3].setOnClickListener(new StarClick(3));

		istars[3].setProperty("curimg", "1");

		View padding3 = new View(activity);

		llp = new LayoutParams(10, LayoutParams.FILL_PARENT);

		stars.addView(padding3, llp);

		

		istars[4] = new PropertyImageView(activity);

		llp = new LayoutParams(32, 32);

		stars.addView(istars[4], llp);

		istars[4].setScaleType(ImageView.ScaleType.FIT_XY);

		istars[4].setImageResource(R.drawable.star_normal);

		istars[4].setOnClickListener(new StarClick(4));

		istars[4].setProperty("curimg", "1");
		
		
		
		LinearLayout cardno = new LinearLayout(activity);
		llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		contentview.addView(cardno, llp);

		//会员卡号文本描述

		TextView cardnol = new TextView(activity);

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		cardno.addView(cardnol, llp);

		cardnol.setText("会员卡号：");

		cardnol.setTextSize(18);

		// The trimmed card number is copied to GlobalData.joycardno only after the server answers
		// with a code other than "2" or "3". SendCheckIn requires it to be non-empty.
		cardnoe = new EditText(activity);
		llp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);

		cardno.addView(cardnoe, llp);

		cardnoe.setMaxLines(1);
		
		

		//评论框

		comment = new EditText(activity);

		llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1f);

		contentview.addView(comment, llp);
		
		comment.setMaxLines(20);

		// setLines sets both the minimum and the maximum to 4 lines. Because it runs after
		// setMaxLines(20), it replaces that limit, and the box stays four lines tall.
		comment.setLines(4);

		

		//同步新浪微博复选框

		LinearLayout sinal = new LinearLayout(activity);

		llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		contentview.addView(sinal, llp);

		sinal.setGravity(Gravity.RIGHT);

		//单选框

		RadioButton sendsina = new RadioButton(activity);

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		sinal.addView(sendsina, llp);

		// Starts checked to match the initial value true of sinackecked. A RadioButton cannot be
		// unchecked by tapping it, so RadioClick forces its state to follow the flag.
		sendsina.setChecked(true);

		sendsina.setOnClickListener(new RadioClick());

		

		TextView sinat = new TextView(activity);

		sinat.setText("同步到新浪微博");

		llp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		sinal.addView(sinat, llp);

		sinat.setTextColor(Color.argb(0xff, 0, 0, 0));

		sinat.setTextSize(18);

		

		//提交按钮

		PropertyTextButton sendbtn = new PropertyTextButton(activity);

		llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		contentview.addView(sendbtn, llp);

		sendbtn.setText("签 到");

		sendbtn.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));

		sendbtn.setTextSize(20);

		sendbtn.setBackground(new FourColorRoundRectDrawable(Color

				.argb(0xff, 255, 146, 53), Color.argb(0xff, 255, 126, 52),

				Color.argb(0xff, 255, 90, 18), Color.argb(0xff, 255, 114, 12),

				0.5f), new FourColorRoundRectDrawable(Color

						.argb(0xff, 254, 146, 53), Color.argb(0xff, 255, 126,

								52), Color.argb(0xff, 255, 90, 18),

								Color.argb(0xff, 255, 114, 12), 0.5f));

		//签到按钮事件

		sendbtn.setOnClickListener(new SendCheckIn());

	}

	//评论星星级别事件

	private class StarClick implements OnClickListener

	{

		private int index;

		public StarClick(int index)

		{

			this.index = index;

		}

		

		/**
		 * Tapping a normal star lights it and every star before it. Tapping a lit star dims only
		 * the stars after it. Either way the rating becomes index+1. Example: tapping the fourth
		 * star (index 3) lights stars 0–3 and sets cmstar=4; then tapping the lit second star
		 * (index 1) dims stars 2–4 and sets cmstar=2.
		 */
		public void onClick(View v) 

		{

			PropertyImageView view = (PropertyImageView) v;

			// 1:正常未达到最亮状态  2:最亮

			if (view.getProperty("curimg").equals("1")) 

			{

				for (int i = 0; i <= index; i++) 

				{

					istars[i].setImageResource(R.drawable.star_highlight);

					istars[i].setProperty("curimg", "2");

				}

			} 

			else // 处于最亮状态,点击后其后的星星变暗

			{

				for (int i = index + 1; i <= 4; i++) 

				{

					istars[i].setImageResource(R.drawable.star_normal);

					istars[i].setProperty("curimg", "1");

				}

			}
			//计算星级为几颗星
			cmstar=index+1;
		}

	}

	
	//签到命令的异步任务处理
	private class CommandProcessor implements TaskListener
	{
		/**
		 * Holds only the first character of the trimmed reply. onPostExecute gives "1", "2" and
		 * "3" their own messages and treats any other value as a successful check-in.
		 */
		private String checkinresult=null;
		private boolean isCanceled;
		//标识用户与商户的距离是否超过1000米
		private boolean toolong=false;
		/**
		 * Resets toolong, then reads the device location. If a fix exists and lies more than 1000
		 * metres from the fixed point, it returns before sending anything. With no location the
		 * distance check is skipped and the check-in is still sent. isCanceled is checked again
		 * before sending because onCanceled can set it while the location is being read.
		 */
		public void doInBackground()
		{
			toolong=false;
			if(!isCanceled)
			{
				//判断用户地理位置与商户位置的距离是否大于1000米
				Location location=GPSLocation.getGeoInfo(activity);
				if(location!=null)
				{
					// Copying the device Location keeps its other fields; only the latitude and
					// longitude are replaced with the fixed reference coordinates.
					Location joyloc=new Location(location);
					joyloc.setLatitude(31.24444799999999);
					joyloc.setLongitude(121.467007);
					// distanceTo returns metres, so 1000 here means one kilometre.
					if(location.distanceTo(joyloc)>1000)
					{
						toolong=true;
						return;
					}
				}
				if(!isCanceled)
				{
					Command command=new Command();
					command.setCommandUrl(Util.getUrlBase()+"JoyToucher.asmx");
				    command.setAction("GetToucher_Info");
				    command.addParameter("UserId",GlobalData.getInstance().getJoycitizenUserId());		
					// The score is cmstar, which is 1 to 5 here because SendCheckIn refuses a
					// rating of 0.
					command.addParameter("score",cmstar);
					command.addParameter("content",comment.getText().toString());
					command.addParameter("type",2L);
					// The request is stored in a field so that onCanceled can call cancel on a
					// send that is still running.
					request=new SoapRequest();
					resp=request.sendCommand(command);
					if(resp.isSuccess())
		            {
		            	String result[]=resp.getDomHelper().getSimpleValue("GetToucher_InfoResult");
		            	if(result!=null)
		            	{
		            		checkinresult=result[0];
		            		//只取返回值的第一位
		            		if(checkinresult!=null)
		            		{
		            			// Only the first character is kept. Example: a reply of " 12 "
		            			// trims to "12" and becomes "1".
		            			checkinresult=checkinresult.trim().substring(0, 1);
		            		}
		            	}
		            }
				}
			}
		}
		private SoapRequest request;
		private Response resp;
		
		/**
		 * Does nothing after cancellation. The distance toast appears only when toolong is set. If
		 * resp is null (the distance check returned early or nothing was sent), unsuccessful, or
		 * has no result, no message is shown.
		 */
		public void onPostExecute()
		{
			if(isCanceled)
			{
				return;
			}
			if(toolong)
			{
				Toast.makeText(activity, "您到此商户的距离超过1000米了，不能签到哦！", Toast.LENGTH_LONG).show();
			}else
			{
				if(resp!=null && resp.isSuccess() && checkinresult!=null)
				{
					// Code "1" still stores the card number and opens the store list, but it skips
					// the Weibo sync even when sinackecked is set.
					if("1".equals(checkinresult))
					{
						Toast.makeText(activity, "当天已经签到，请选择您喜欢的品牌，获取促销及活动短信。", Toast.LENGTH_LONG).show();
						GlobalData.joycardno=cardnoe.getText().toString().trim();
						//进入商户列表
						CheckInStoresView nextView=new CheckInStoresView(activity);
						nextView.setPreviousView(CheckInView.this);
						FrameContainer frameContainer=(FrameContainer) activity;
						frameContainer.getMainFrame().showViewFromUI(nextView);
						
					}else if("2".equals(checkinresult))
					{
						Toast.makeText(activity, "您的会员卡尚未和手机号绑定，请到会员中心办理", Toast.LENGTH_LONG).show();
					}else if("3".equals(checkinresult))
					{
						Toast.makeText(activity, "系统繁忙，请稍候再试。", Toast.LENGTH_LONG).show();
					}
					else
					{
						// The card number is stored globally for the SMS request, here and on "1".
						GlobalData.joycardno=cardnoe.getText().toString().trim();
						//下一级可能是同步到微博，也可能直接进入商户列表
						if(sinackecked)
						{
							Toast.makeText(activity, "签到成功，正在同步微博状态。", Toast.LENGTH_LONG).show();
							// A new sendblog task is added only if none exists or the old one was
							// cancelled or finished, so a repeated result does not post the status
							// twice.
							ManagedTask oldtask=opm.getTask("sendblog");
							if(oldtask==null || (oldtask!=null && (oldtask.isCancelled() || oldtask.isFinished())))
							{
								ManagedTask task=new ManagedTask(activity,opm);
								task.setProgressContainer(pgcontainer);
								Trace.debug("before send blog");
								task.setTaskListener(new SendBlogProcessor());
							  	opm.addOperationTask("sendblog", task);
							 }
						}else
						{
							//签到成功，进入下一级View
							Toast.makeText(activity, "签到成功，请选择您喜欢的品牌，获取促销及活动短信。", Toast.LENGTH_LONG).show();
							CheckInStoresView nextView=new CheckInStoresView(activity);
							nextView.setPreviousView(CheckInView.this);
							FrameContainer frameContainer=(FrameContainer) activity;
							frameContainer.getMainFrame().showViewFromUI(nextView);
						}
					}
				}
			}
		}		
		/**
		 * Sets the flag that both doInBackground and onPostExecute check. request stays null until
		 * sending starts, so the null check covers a cancel that comes earlier.
		 */
		public void onCanceled()	
		{	
			isCanceled=true;
			if(request!=null)
			{
				request.cancel();
			}
		}
	}
	
	
	//同步到微博的任务处理
	private class SendBlogProcessor implements TaskListener
	{
		private boolean isCanceled;
		private BlogInfo response;
		private WeiboRequest request;
		private boolean cmdcompleted;
		
		/**
		 * Builds the status from a fixed sentence, then the rating phrase if cmstar is above 0,
		 * then the comment, joined with no separators. Example: cmstar=4 and the comment "nice"
		 * give the sentence, the phrase containing 4, then "nice".
		 */
		public void doInBackground()
		{
			if(!isCanceled)
			{
				Trace.debug("send checkin blog");
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/update");
				String status="我在示例商城签到啦！";
				if(cmstar>0)
				{
					status+="我给示例商城评"+cmstar+"星";
				}
				if(comment.getText().toString().length()>0)
				{
					status+=comment.getText().toString();
				}
				command.addParameter("status",status);
				response=new BlogInfo();
				request=new WeiboRequest();
				Trace.debug("before request.sendCommand");
				// cmdcompleted records whether sendCommand finished. If it is false, onPostExecute
				// shows the generic failure toast; a call that completed but whose BlogInfo
				// reports an error gets its own message instead.
				cmdcompleted=request.sendCommand(command,response);
				Trace.debug("after request.sendCommand");
			}
		}
		public void onPostExecute()
		{
			if(isCanceled)
			{
				return;
			}

			if(response!=null && cmdcompleted )
			{

				if(!response.isError())
				{
					Trace.debug("同步微博状态成功");
					// Other unfinished tasks are cancelled before switching to the store list.
					if(!opm.isAllTasksFinished())
					{
						opm.cancelAllTasks();
					}
					Toast.makeText(activity, "同步微博状态成功", Toast.LENGTH_LONG).show();
					
					//签到成功，进入下一级View
					CheckInStoresView nextView=new CheckInStoresView(activity);
					nextView.setPreviousView(CheckInView.this);
					FrameContainer frameContainer=(FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(nextView);
				}
				else
				{
					String prompt="同步微博状态失败";
					// The server's error prompt is appended only when it is non-empty.
					if(response.getErrorInfo().getErrorPrompt()!=null && response.getErrorInfo().getErrorPrompt().length()>0 )
					{
						prompt += ": "+response.getErrorInfo().getErrorPrompt();
					}
					Toast.makeText(activity,prompt, Toast.LENGTH_SHORT).show();
					Trace.debug(prompt);
				}
			}else
			{
				Toast.makeText(activity,"发送失败", Toast.LENGTH_SHORT).show();
				Trace.debug("发送失败,未知原因");
			}
		}
		public void onCanceled()	
		{	
			isCanceled=true;
			if(request!=null)
			{
				request.cancel();
			}
		}
	}

				
				
	


	//CheckInView的返回事件

	public void OnReturnClicked() 

	{
		// Back works in two stages here. While tasks are running, a press only cancels them and
		// stays on the page; a later press leaves. With no previousView, it finishes the activity
		// and also ends the process through System.exit(0).
		if(!opm.isAllTasksFinished())
		{
			opm.cancelAllTasks();
		}
		else if(previousView==null)
		{
			activity.finish();
			System.exit(0);
		}else
		{
			FrameContainer frameContainer=(FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}



	/**
	 * Set by the view that opens this page. If it is left null, both back paths close the activity
	 * instead of returning to an earlier view.
	 */
	public void setPreviousView(View view)

	{

		this.previousView = view;

	}


	//是否同步微博的单选框事件

	private class RadioClick implements OnClickListener

	{

		/**
		 * sinackecked decides the outcome. Each tap flips it and forces the button's checked state
		 * to match.
		 */
		public void onClick(View v) 

		{

			RadioButton rv = (RadioButton) v;

			if (sinackecked) 

			{

				rv.setChecked(false);

				sinackecked = false;

			} 

			else 

			{

				rv.setChecked(true);

				sinackecked = true;

			}			

		}

	}

	//签到操作触发事件
	private class SendCheckIn implements OnClickListener

	{

		/**
		 * Validates the star rating, then the card number, then the comment, and reports only the
		 * first one that is missing. With sync on, it then requires login, a bound Weibo account
		 * and fetched Sina user info, in that order. At the first unmet step it opens
		 * PortalLoginView or BindSinaView, or starts a getsinauser task, and only when all three
		 * hold does it queue the checkin task. With sync off, only login is required.
		 */
		public void onClick(View v)

		{

			if(cmstar==0)

			{

				Toast.makeText(activity, "请选择星级", Toast.LENGTH_LONG).show();
			}

			else if (cardnoe.getText()==null || cardnoe.getText().toString()==null || cardnoe.getText().toString().length()==0)

			{

				Toast.makeText(activity, "请填写会员卡号", Toast.LENGTH_LONG).show();
			}

			else if (comment.getText()==null || comment.getText().toString()==null || comment.getText().toString().length()==0)

			{

				Toast.makeText(activity, "请填写评论内容", Toast.LENGTH_LONG).show();
			}

			else

			{

				//同步到微博

				if(sinackecked)

				{

					if(GlobalData.getInstance().hasLogedin()==false)

					{
						//未登录，则切换到登陆View

						PortalLoginView loginView=new PortalLoginView(activity);

						// This same instance is both the previous view and the forward view, so
						// the user comes back to this form, with its typed values, after login or
						// on back.
						loginView.setPreviousView(CheckInView.this);
						//传递下一级可能进入的View
						loginView.setLoginForwardView(CheckInView.this);
						//传递是否必须绑定微博的标识
						loginView.setNeedBindBlog(true);

						FrameContainer frameContainer=(FrameContainer) activity;

						frameContainer.getMainFrame().showViewFromUI(loginView);

						Toast.makeText(activity, "请登录后再继续操作", Toast.LENGTH_LONG).show();

					}

					else

					{

						if(GlobalData.getInstance().hasBindBlog()==false)

						{

							//未绑定微博

							BindSinaView bindView=new BindSinaView(activity);

							// As with login, binding forwards back to this instance, so check-in
							// must be tapped again afterwards.
							bindView.setPreviousView(CheckInView.this);

							bindView.setBindForwardView(CheckInView.this);

							FrameContainer frameContainer=(FrameContainer) activity;

							frameContainer.getMainFrame().showViewFromUI(bindView);

							Toast.makeText(activity, "请绑定新浪微博", Toast.LENGTH_LONG).show();

						}

						else

						{

							if(GlobalData.getInstance().hasGotSinaUser()==false)

							{

								//获取微博用户信息

								ManagedTask oldtask=opm.getTask("getsinauser");

								// Adds a getsinauser task only when no earlier one is still
								// active; this branch does not queue the check-in itself.
								if(oldtask==null || (oldtask!=null && (oldtask.isCancelled() || oldtask.isFinished())))

								{

									ManagedTask task=new ManagedTask(activity,opm);

									task.setProgressContainer(pgcontainer);

									task.setTaskListener(new GetSinaUserProcessor(activity,CheckInView.this));

								  	Toast.makeText(activity, "已经绑定新浪微博，开始验证新浪微博帐号", Toast.LENGTH_LONG).show();

								  	opm.addOperationTask("getsinauser", task);

								}

							}else
							{

								ManagedTask oldtask=opm.getTask("checkin");

								if(oldtask==null || (oldtask!=null && (oldtask.isCancelled() || oldtask.isFinished())))

								{

									//隐藏输入用键盘

									InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 

									// Closes the soft keyboard before the check-in request starts.
									imm.hideSoftInputFromWindow(CheckInView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

									ManagedTask task=new ManagedTask(activity,opm);

									task.setProgressContainer(pgcontainer);

									// Each attempt gets a fresh CommandProcessor, so toolong,
									// checkinresult and isCanceled never carry over from an
									// earlier check-in.
									task.setTaskListener(new CommandProcessor());

								  	opm.addOperationTask("checkin", task);

								}

							}

						}

					}

				}else

				{

					//未登录，则切换到登陆View

					if(GlobalData.getInstance().hasLogedin()==false)

					{

						// Without sync, login is still required (no Weibo binding); after login the
						// user comes back here and taps check-in again.
						PortalLoginView loginView=new PortalLoginView(activity);

						loginView.setPreviousView(CheckInView.this);
						//传递下一级可能进入的View
						loginView.setLoginForwardView(CheckInView.this);
						//传递是否必须绑定微博的标识
						loginView.setNeedBindBlog(false);

						FrameContainer frameContainer=(FrameContainer) activity;

						frameContainer.getMainFrame().showViewFromUI(loginView);

						Toast.makeText(activity, "请登录后再继续操作", Toast.LENGTH_LONG).show();

					}else

					{

						ManagedTask oldtask=opm.getTask("checkin");

						// The same guard as on the sync path: taps made while a checkin task is
						// still running are ignored.
						if(oldtask==null || (oldtask!=null && (oldtask.isCancelled() || oldtask.isFinished())))

						{

							//隐藏输入用键盘

							InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 

							imm.hideSoftInputFromWindow(CheckInView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

							ManagedTask task=new ManagedTask(activity,opm);

							task.setProgressContainer(pgcontainer);

							task.setTaskListener(new CommandProcessor());

						  	opm.addOperationTask("checkin", task);

						}

					}

				}

			}

		}

	}

}
