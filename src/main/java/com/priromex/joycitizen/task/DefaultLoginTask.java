/*
 * Logs the stored Joycitizen account in on a background thread and caches the results in the
 * GlobalData singleton. doInBackground reads the email and password from GlobalData and sends a
 * SOAP UserLogin command to JoyUser.asmx. It then copies the UserID, Email, DisplayName, Token,
 * Tokensercet and GravatraImage fields of the first UserLoginResult record into fields and into
 * GlobalData. A non-empty Token then drives a Weibo account/verify_credentials call, whose user
 * info, photo, uid and screen name also land in GlobalData. Callers poll isCompleted and
 * needGetSinaUser, and cancel sets a flag checked between steps and stops the SOAP request in
 * flight.
 */
package com.priromex.joycitizen.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;

public class DefaultLoginTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Volatile because cancel() may read it from another thread while doInBackground assigns it;
	 * it stays null until the command is built.
	 */
	private volatile SoapRequest request;
	private Response resp;
	private String userid;
	private String displayName;
	private String email;
	private String password;
	private String accessToken;
	private String accessTokenSercet;
	
	private Drawable headImg;
	/**
	 * Set by cancel(). Each early return in doInBackground skips the isCompleted assignment, so a
	 * canceled task never reports completion.
	 */
	private volatile boolean isCanceled = false;
	private volatile boolean needGetSinaUser = false;
	@Override
	protected void onPreExecute() {
		
	}
	@Override
	protected Void doInBackground(Void... params) {
		if(!isCanceled)
		{
			Command cmd = new Command();
			cmd.setCommandUrl(Util.getUrlBase() + "JoyUser.asmx");
			cmd.setAction("UserLogin");
			email =  GlobalData.getInstance().getJoycitizenEmail();
			password =  GlobalData.getInstance().getJoycitizenPwd();
			cmd.addParameter("email", email);
			cmd.addParameter("password", password);
			request = new SoapRequest();
			// Checked after each blocking or costly step, so a cancel takes effect at the next
			// step boundary instead of after the whole login.
			if(isCanceled)
				return null;
			resp = request.sendCommand(cmd);	
			if(isCanceled)
				return null;
			// A failed response skips all parsing but still falls through to isCompleted = true,
			// so completion does not imply a successful login.
			if(resp.isSuccess())
			{
				DomHelper domHelper = resp.getDomHelper();
				if(isCanceled)
					return null;
				DomHelper[] respuser = domHelper.getStructValue("UserLoginResult");
				if(isCanceled)
					return null;
				if(respuser != null)
				{
					String[] respuserid = respuser[0].getSimpleValue("UserID");
					if(respuserid != null)
						userid = respuserid[0];
					if(isCanceled)
						return null;
					String[] semail = respuser[0].getSimpleValue("Email");
					if(semail != null)
						email = semail[0];
					if(isCanceled)
						return null;
					String[] snickname = respuser[0].getSimpleValue("DisplayName");
					if(snickname != null){ 
						displayName = snickname[0];
						GlobalData.getInstance().setJoycitizenNickname(displayName) ;
					}
					if(isCanceled)
						return null;
					String[] stoken = respuser[0].getSimpleValue("Token");
					if(stoken != null){ 
						accessToken = stoken[0]; 
					}
					if(isCanceled)
						return null;
					String[] stokensercet = respuser[0].getSimpleValue("Tokensercet");
					if(stokensercet != null){ 
						accessTokenSercet = stokensercet[0];
					}
					if(isCanceled)
						return null;
					String[] sheadImage = respuser[0].getSimpleValue("GravatraImage");
					if(sheadImage != null){
						if(isCanceled)
							return null;
						headImg = Util.getDrawableFromUrl(sheadImage[0]);
						GlobalData.getInstance().setJoycitizenHeadImage(headImg);
					}
					if(isCanceled)
						return null;
					// needGetSinaUser and the blog-binding flag are set as soon as a token exists,
					// before the Weibo call. They stay true even when that call fails or throws,
					// since its exceptions are swallowed.
					if(accessToken != null && accessToken.length()>0)
					{
						needGetSinaUser = true;
						GlobalData.getInstance().setHasLogedin(true);
						try{
							WeiboRequest.setAccessToken(accessToken, accessTokenSercet);
							GlobalData.getInstance().setHasBindBlog(true);
							WeiboCommand weibocmd = new WeiboCommand();
							weibocmd.setAction("account/verify_credentials");
							UserInfo user = new UserInfo();
							WeiboRequest weibo  = new WeiboRequest();
							boolean cmdcompleted = weibo.sendCommand(weibocmd, user);
							if(cmdcompleted && !user.isError())
							{
								GlobalData.getInstance().setSinaUserInfo(user);
								String photourl = user.getProfile_image_url();
								if(photourl != null &&  photourl.trim().length()>0){
									Drawable headimg = Util.getDrawableFromUrl(photourl);
									user.setDw_profile_image(headimg);
								}
								GlobalData.getInstance().setBindUid(user.getId());
								GlobalData.getInstance().setBindNickName(user.getScreen_name());
								GlobalData.getInstance().setHasGotSinaUser(true);
							}
						}
						catch(Exception e)
						{
							//do nothing
						}
					}
					if(isCanceled)
						return null;
					// This overrides the earlier setHasLogedin(true). Login ends true only when
					// the response carried a UserID; for example, a response with a token but no
					// UserID still ends false.
					if(userid != null)
					{
						GlobalData.getInstance().setHasLogedin(true);
					}
					else
						GlobalData.getInstance().setHasLogedin(false);
				}
			}
		}
		isCompleted = true;
		return null;
	}
	private volatile boolean isCompleted = false;
	public boolean needGetSinaUser()
	{
		return needGetSinaUser;
	}
	public boolean isCompleted()
	{
		return isCompleted;
	}
	@Override
	protected void onPostExecute(Void result) {
	
	}
	public void cancel()
	{
		isCanceled = true;
		if(request != null)
			request.cancel();
	}
	

}
