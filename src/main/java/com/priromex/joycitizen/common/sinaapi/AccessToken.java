/*
 * OAuth access token result that also carries the Weibo response error state and the user id.
 * parse fills token, tokenSecret and userId from a form-encoded body of key=value pairs joined by
 * &.
 */
package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;

public class AccessToken extends OAuthToken implements WeiboResponse{

	private static final long serialVersionUID = -8344528374458826291L;
	
	//响应头
	private boolean isError;//是否服务器出错
	private ErrorInfo errorInfo;//服务器出错信息
	
	/**
	 * Set only by parse, from the user_id pair; stays null when that pair is absent.
	 */
	private String userId;//用户ID

	public AccessToken(String token) {
		super(token);
	}

	public AccessToken() {
	}

	public AccessToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}
	
	public String getUserId() {
		return userId;
	}

	
	public void setError(boolean isError) {
		this.isError = isError;
	}

	public boolean isError() {
		return isError;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}
	
	//转换成AccessToken，格式: oauth_token=...&oauth_token_secret=...&user_id=...
	public void parse(String formstr) throws Exception
	{
		// Each pair is split on "="; a pair without exactly two parts is skipped. For example,
		// "oauth_token=" leaves one part and is ignored, and a value that contains "=" gives three
		// parts.
		String[]kvs = formstr.split("&");
		if(kvs!=null)
		{
			for(int i=0;i<kvs.length;i++)
			{
				String[] kv = kvs[i].split("=");
				// Keys are matched after trimming, and unknown keys are ignored. A repeated key
				// overwrites the earlier value.
				if(kv!=null && kv.length==2)
				{
					if(kv[0].trim().equals("oauth_token"))
						this.token=kv[1].trim();
					else if(kv[0].trim().equals("oauth_token_secret"))
						this.tokenSecret=kv[1].trim();
					else if(kv[0].trim().equals("user_id"))
						this.userId=kv[1].trim();
				}
			}
		}
	}

}
