/*
 * Shows Sina's OAuth authorization page and scrapes the pincode from the resulting HTML for
 * BindSinaView. After each finished page other than the authorize page, injected JavaScript sends
 * the whole document back through the Methods bridge. onHTML then searches it for a pincode and
 * either calls bind, reloads the authorize page for another try, or returns to the previous view.
 * originUrl, kept by the loadUrl override, marks which page is the authorize page.
 */
package com.priromex.joycitizen.view.login;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priromex.joycitizen.common.Trace;

public class SinaOAuthView extends WebView{
	private Activity activity;
	private BindSinaView bindView;
	private String originUrl;
	private boolean isOrigin=true;
	/**
	 * Counts HTML callbacks; the third one without a pincode ends the attempt.
	 */
	private int retrytimes=0;
	private boolean hasgotpincode=false;
	public SinaOAuthView(Activity activity,BindSinaView bindView) {
		super(activity);
		this.bindView=bindView;
		this.activity=activity;
		this.addJavascriptInterface(new JavaScriptInterface(), "Methods");
		this.setWebViewClient(new ContentProcessor());
		this.setFocusable(true);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);		
	}
	
	private class ContentProcessor extends WebViewClient{
		public ContentProcessor() {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Trace.debug("SinaOAuthView","enter onPageFinished");
			Trace.debug("onPageFinished url", url);
			//页面不是原始授权页且尚未获取授权码时，才执行获取HTML DOM的Javascript。
			if(!(url.equals(originUrl)||hasgotpincode)){
				//向SinaAuthView实例注入JavaScript，调用getHTML方法
                view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
			super.onPageFinished(view, url);
		}	
	}
	
	class JavaScriptInterface  
	   {  
	       @JavascriptInterface
	       public void getHTML(final String html)  
	       {  
	    	   // 在JavaBridge线程中调用：Toast、loadUrl和界面切换都要在主界面线程中执行
	    	   bindView.post(new Runnable(){
	    		   public void run() {
	    			   onHTML(html);
	    		   }
	    	   });
	       }

	       private void onHTML(String html)  
	       {  
	           //判断html是否包含授权码，如果包含则截取其后首个连续6位数字即为pincode
	    	   String pincode= getPinCode(html);
	    	   // After the first callback, isOriginUrl reports false for the rest of this view's
	    	   // life.
	    	   isOrigin=false;
	    	   try {
					retrytimes++;
					if(pincode!=null){
						//授权成功
						hasgotpincode=true;
						//在主界面线程中执行bind逻辑
						bindView.post(new Runnable(){

							@Override
							public void run() {
								bindView.bind(pincode);
							}
							
						});
					} else{
						// Example: callbacks 1 and 2 without a pincode reload originUrl; on
						// callback 3 retrytimes is 3, so the view gives up and goes back.
						if(retrytimes<3){
							Toast.makeText(activity, "授权失败，请检查新浪微博帐号是否正确，然后重试", Toast.LENGTH_LONG).show();
							loadUrl(originUrl);	
						} else{
							//授权失败，退出本界面，回到前一个界面											
							Toast.makeText(activity, "授权失败", Toast.LENGTH_LONG).show();
							bindView.returnPreView();
						}
					}
	    	   } catch (Exception e) {
					//授权失败，退出本界面，回到前一个界面
					Toast.makeText(activity, "授权失败: "+e.getMessage(), Toast.LENGTH_LONG).show();
					bindView.returnPreView();
	    	  }
	       }  
	   }
	
	/**
	 * Searches from the first 授权码 onward for six ASCII digits in a row and returns the first such
	 * run; any other character resets the count. Example: "授权码: 12a345678" resets at 'a' and
	 * returns "345678", and a run longer than six yields its first six. Returns null when no run
	 * exists.
	 */
	private String getPinCode(String content){
		int index=content.indexOf("授权码");
		// 页面中没有授权码时视为未取得pincode
		if(index<0) return null;
		String cntstr=content.substring(index);
		
		int num =0;
		int startpos = 0;
		String p = null;
		while (startpos < cntstr.length()) {
			String tmpstr = cntstr.substring(startpos, startpos + 1);
			startpos++;
			// 判断是否数字
			boolean isNumber = false;
			if (tmpstr.equals("0")) isNumber = true;
			else if (tmpstr.equals("1")) isNumber = true;
			else if (tmpstr.equals("2")) isNumber = true;
			else if (tmpstr.equals("3")) isNumber = true;
			else if (tmpstr.equals("4")) isNumber = true;
			else if (tmpstr.equals("5")) isNumber = true;
			else if (tmpstr.equals("6")) isNumber = true;
			else if (tmpstr.equals("7")) isNumber = true;
			else if (tmpstr.equals("8")) isNumber = true;
			else if (tmpstr.equals("9")) isNumber = true;

			if (isNumber) {
				num++;
			} else {
				num = 0;
			}
			// 如果满足6个连续数字，则认为验证码书写完毕
			if (num == 6) {
				p = cntstr.substring(startpos - 6, startpos);
				break;
			}
		}
		Trace.debug("pincode", p);
		return(p);
	}
	
	@Override
	public void loadUrl(String url){
		// 注入的javascript:不是授权页，不记录，重试时才能重新载入授权页
		if(!url.startsWith("javascript:")) originUrl=url;
		super.loadUrl(url);
	}
	
	/**
	 * True only until the first page HTML has been received.
	 */
	public boolean isOriginUrl(){
		return isOrigin;
	}
}
