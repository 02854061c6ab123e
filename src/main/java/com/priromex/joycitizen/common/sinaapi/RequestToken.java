/*
 * OAuth request token result that also carries the Weibo response error state. parse fills token
 * and tokenSecret from a form-encoded oauth_token=...&oauth_token_secret=... body, and equality
 * defers to OAuthToken after an exact class check.
 */
package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;

public class RequestToken extends OAuthToken implements WeiboResponse{

	private static final long serialVersionUID = -8214365845469757952L;

	//响应头
	private boolean isError;//是否服务器出错
	private ErrorInfo errorInfo;//服务器出错信息
	
	public RequestToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}
	
	public RequestToken() {
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class check means a RequestToken never equals an AccessToken, even when both
		// hold the same token strings.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Scales the OAuthToken hash by 31, so two tokens that are equal under equals still hash
		// alike. For example, a base hash of 2 gives 62.
		int result = super.hashCode();
		result = 31 * result;
		return result;
	}
	
	//转换成RequestToken，格式: oauth_token=...&oauth_token_secret=...
	public void parse(String formstr) throws Exception
	{
		// Pairs are split on "&" and then on "="; only pairs with exactly two parts are used, so
		// an empty value like "oauth_token=" is ignored.
		String[]kvs = formstr.split("&");
		if(kvs!=null)
		{
			for(int i=0;i<kvs.length;i++)
			{
				String[] kv = kvs[i].split("=");
				if(kv!=null && kv.length==2)
				{
					// Keys are compared after trimming; other keys such as user_id are ignored,
					// and a repeated key keeps the last value.
					if(kv[0].trim().equals("oauth_token"))
						this.token=kv[1].trim();
					else if(kv[0].trim().equals("oauth_token_secret"))
						this.tokenSecret=kv[1].trim();
				}
			}
		}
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
}
