/*
 * Holds an authorization value, timestamp, nonce and signature as public strings.
 */
package com.priromex.joycitizen.common.sinaapi;

public class AuthorHeadInfo {
	public String authorization;
	public String timestamp;
	public String nonce;
	public String signature;
}
