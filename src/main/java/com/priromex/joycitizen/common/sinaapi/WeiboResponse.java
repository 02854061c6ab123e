/*
 * Contract for parsed API results: fill fields from a JSON string and carry an error flag with its
 * details.
 */
package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;

public interface WeiboResponse {
	public void parse(String jsonstr) throws Exception;

	public void setError(boolean isError);

	public boolean isError();

	public void setErrorInfo(ErrorInfo errorInfo);

	public ErrorInfo getErrorInfo();
}
