/*
 * Holds an OAuth token and its secret, exposed only through getters and serializable. Equality and
 * hash code both cover the two fields, with null matching only null.
 */
package com.priromex.joycitizen.common.sinaapi;

import java.io.Serializable;

/**
 * OAuth token和token secret，RequestToken与AccessToken的父类。
 */
public class OAuthToken implements Serializable {

	private static final long serialVersionUID = 3891133932519746686L;

	protected String token;
	protected String tokenSecret;

	public OAuthToken() {
	}

	public OAuthToken(String token) {
		this.token = token;
	}

	public OAuthToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OAuthToken))
			return false;
		OAuthToken that = (OAuthToken) o;
		// Compares each field null-safely, so two tokens with the same token string but only one
		// null secret are unequal.
		return (token == null ? that.token == null : token.equals(that.token))
				&& (tokenSecret == null ? that.tokenSecret == null : tokenSecret.equals(that.tokenSecret));
	}

	@Override
	public int hashCode() {
		// Combines the field hashes as 31 * hash(token) + hash(secret), with null counting as 0,
		// which keeps it consistent with equals.
		int result = token == null ? 0 : token.hashCode();
		return 31 * result + (tokenSecret == null ? 0 : tokenSecret.hashCode());
	}
}
