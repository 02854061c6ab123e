/*
 * Manual exercises for two back ends: one SOAP call to JoyArticleAPI.asmx, and several Weibo calls
 * made through WeiboRequest, reporting results on standard output. The Weibo calls share one
 * pattern: build a WeiboCommand with an action path and parameters, create an empty response
 * object, set the access token statically on WeiboRequest, then call sendCommand, which fills the
 * response and returns whether the call completed. testOAuth runs the OAuth steps in order:
 * request token, then authorize URL, then access token with a PIN that getPin reads from a file.
 * getImageBytes supplies the asset bytes that testSendBlogWithImage attaches as the picture.
 */
package com.priromex.joycitizen.common.joycitizenapi;

import android.content.res.AssetManager;
import android.text.Html;
import android.util.Log;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.common.ErrorInfo;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.sinaapi.AccessToken;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.BlogInfoList;
import com.priromex.joycitizen.common.sinaapi.RequestToken;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.widget.article.ClipTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Test{
	
	public void testAddFavoriteArticle(){
		// The command carries the service URL and the SOAP action; the parameters added next are
		// sent as string values.
		Command command =new Command();
		command.setCommandUrl(Util.getUrlBase()+"JoyArticleAPI.asmx");
		command.setAction("AddFavorite_Article");
		
		//2.添加参数
		command.addParameter("ArticleID", "1");
		command.addParameter("FavoriteType", "1");
		command.addParameter("UserID", "1");
		
		//3.发送command到服务器
		SoapRequest request =new SoapRequest();
		// The result is checked through isSuccess before either the DOM result or the error info
		// is read.
		Response result = request.sendCommand(command);
		
		//4.服务器返回结果
		if(result.isSuccess()){
			// Reads the text of the AddFavorite_ArticleResult element; only the first value is
			// printed, and a null array is skipped.
			String[] blogidlist=result.getDomHelper().getSimpleValue("AddFavorite_ArticleResult");
			if(blogidlist!=null){
				System.out.println(blogidlist[0]);
			}
		}
		else//有错误
		{
			// On failure the error code and message come from the response's ErrorInfo rather than
			// from the DOM.
			ErrorInfo errorInfo = result.getErrorInfo();
			System.out.println(errorInfo.getErrorCode());
			System.out.println(errorInfo.getErrorMessage());
		}
	}	
	
	public static String getPin(){
		InputStream fis = null;
		InputStreamReader fisReader = null;
		BufferedReader bufferedReader = null;
		String pin = null;
		try {
			// The path is the SD card directory string joined directly with "pincode", so that
			// string must already end in a separator.
			File accessTokenFile = new File(Util.getSdCardDir()+"pincode");
			if(accessTokenFile.exists()){
				fis = new FileInputStream(accessTokenFile);
				fisReader = new InputStreamReader(fis);
				bufferedReader = new BufferedReader(fisReader);
				// Only the first line is used, trimmed; an empty file gives null, and so does a
				// missing file or an IOException.
				pin = bufferedReader.readLine();
				if(pin!=null){
					pin = pin.trim();
				}
				// The readers are closed in reverse order of opening, on the success path only.
				bufferedReader.close();
				fisReader.close();
				fis.close();
				return pin;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	//测试Oauth认证
	public static void testOAuth(){
		
		//1.获取requesttoken
		RequestToken requestToken = new RequestToken();
		WeiboRequest request = new WeiboRequest();
		// The request token must complete without a server error before the authorize URL or
		// access token can be fetched, because both take this token.
		boolean cmdcompleted = request.getOAuthRequestToken(requestToken);
		
		if(cmdcompleted && !requestToken.isError()){
			
			//2.获取认证URL
			String authurl = request.getOAuthAuthorizeURL(requestToken);
			System.out.println(authurl);
			
			//3.获取AccessToken
			AccessToken accessToken = new AccessToken();
			
			//pin从SD卡上的pincode文件读取
			String pincode = getPin();
			// The same WeiboRequest and request token are reused; the access token is only valid
			// if the PIN belongs to that request token. A null PIN from getPin is passed through
			// as is.
			cmdcompleted = request.getOAuthAccessToken(requestToken, pincode, accessToken);
			
			if(cmdcompleted && !accessToken.isError()){
				System.out.println("success!");
			}
		}
	}
	
	//测试获取主页微博
	public static void testGetHomeBlogs(){
		WeiboCommand command = new WeiboCommand();
		command.setAction("statuses/friends_timeline");
		// Paging values are added as longs; page 1 with count 20 asks for the first twenty
		// timeline entries.
		command.addParameter("page", 1L);
		command.addParameter("count", 20L);
		
		BlogInfoList response = new BlogInfoList();
		WeiboRequest request = new WeiboRequest();
		
		// The token is set statically before sendCommand, so it applies to every later
		// WeiboRequest call as well.
		WeiboRequest.setAccessToken("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
		boolean cmdcompleted = request.sendCommand(command, response);
		
		// A null list means no entries were parsed; avatars are fetched only when there is at
		// least one entry.
		if(cmdcompleted && response.getBlogInfolist()!=null){
			response.getAllUsersPhoto();
		}
	}
	
	//测试发表微博信息
	public static void testSendBlog(){
		WeiboCommand command = new WeiboCommand();
		command.setAction("statuses/update");
		command.addParameter("status", "测试Oauth绑定");
		
		BlogInfo response = new BlogInfo();
		WeiboRequest request = new WeiboRequest();
		
		WeiboRequest.setAccessToken("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
		boolean cmdcompleted = request.sendCommand(command, response);
		
		if(cmdcompleted && !response.isError()){
			System.out.println("success!");
		}
	}
	
	public static byte[] getImageBytes(AppInstance appInstance){
		
		// The image comes from the app's bundled assets, not from storage.
		AssetManager am = appInstance.getAssets();
		InputStream is = null;
		byte[] bytes = null;
		try {
			is = am.open("bg_01.png");
			
			// The asset is read in chunks of up to 8192 bytes, and the result array is regrown for
			// each chunk.
			byte[] temp = new byte[8192];
			int offset = 0;
			int len = 0;
			len = is.read(temp);
			// A read returns -1 at end of stream; since temp is never empty, any other return is
			// at least one byte.
			while(len>=0){
				// The first chunk sizes the array exactly. For a 10000-byte asset read as 8192
				// then 1808 bytes, the first pass makes an 8192-byte array at offset 0.
				if(bytes==null){
					bytes = new byte[len];
				}
				else{
					int existLen = bytes.length;
					byte[] oldBytes = bytes;
					// The second pass of that example makes a 10000-byte array, copies the old
					// 8192 bytes, and appends the new 1808 at offset 8192.
					bytes = new byte[existLen+len];
					System.arraycopy(oldBytes, 0, bytes, 0, existLen);
					offset = existLen;
				}
				System.arraycopy(temp, 0, bytes, offset, len);
				len = is.read(temp);
			}
		} 
		catch (IOException e){
			// 读取失败时返回已读取的部分
		}
		finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e("oggi", e.getMessage());
				}
			}
		}
		// The result is null when the asset is empty or the first read fails, so the caller may
		// receive null.
		return bytes;
	}
	
	//测试发表带图片的微博信息
	public static void testSendBlogWithImage(AppInstance appInstance){
		WeiboCommand command = new WeiboCommand();
		command.setAction("statuses/upload");
		command.addParameter("status", "测试Oauth绑定发送图片");
		
		// The bytes go into the "pic" field of the statuses/upload command alongside the status
		// text.
		byte[] imgbytes = getImageBytes(appInstance);
		command.setImage("pic", imgbytes);
		
		BlogInfo response = new BlogInfo();
		WeiboRequest request = new WeiboRequest();
		
		WeiboRequest.setAccessToken("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
		boolean cmdcompleted = request.sendCommand(command, response);
		
		if(cmdcompleted && !response.isError()){
			System.out.println("success!");
		}
	}
	
	public static void testCommand(AppInstance appInstance){
		// Only the plain text post runs here; the other tests are called individually.
		testSendBlog();
	}
	
	public static void testUI(AppInstance appInstance){
		//Blog
		String description = "";
		
		ClipTextView v = new ClipTextView(appInstance);
		// The HTML is flattened to plain text before it is set on the ClipTextView.
		CharSequence text = Html.fromHtml(description);
		description = text.toString();
		v.setText(description);
	}
}
