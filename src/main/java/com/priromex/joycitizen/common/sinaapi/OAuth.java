/*
 * Signs a request with OAuth 1.0 HMAC-SHA1. It collects the oauth_ parameters with a fresh
 * timestamp and nonce, adds the request's text parameters, and encodes and sorts them all into the
 * signature base string. That string is signed with the consumer secret and the token secret. The
 * result carries the timestamp, nonce and signature along with the finished Authorization header.
 * The header holds only the oauth_ values and the signature, so the request must send its
 * parameters exactly as they were signed.
 */
package com.priromex.joycitizen.common.sinaapi;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 (RFC 5849) HMAC-SHA1 签名，生成Authorization请求头。
 */
public class OAuth {

	// 与WeiboRequest.CONSUMER_KEY一致
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	private static final Random RAND = new Random();

	/**
	 * @param method GET或POST
	 * @param url 不带查询串的请求地址
	 * @param params 实际发送的文本参数，可为null
	 * @param token 可为null
	 */
	public static AuthorHeadInfo generateAuthorizationHeader(String method, String url,
			PostParameter[] params, OAuthToken token) throws Exception {
		AuthorHeadInfo info = new AuthorHeadInfo();
		info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The timestamp is in seconds, and a new nonce is drawn for each call.
		info.nonce = String.valueOf(Math.abs(RAND.nextLong()));

		List<PostParameter> oauthParams = new ArrayList<PostParameter>();
		oauthParams.add(new PostParameter("oauth_consumer_key", CONSUMER_KEY));
		oauthParams.add(new PostParameter("oauth_nonce", info.nonce));
		oauthParams.add(new PostParameter("oauth_signature_method", "HMAC-SHA1"));
		oauthParams.add(new PostParameter("oauth_timestamp", info.timestamp));
		// Without a token the oauth_token parameter is left out entirely.
		if (token != null && token.getToken() != null)
			oauthParams.add(new PostParameter("oauth_token", token.getToken()));
		oauthParams.add(new PostParameter("oauth_version", "1.0"));

		// 参数名和值分别编码后排序
		List<PostParameter> all = new ArrayList<PostParameter>();
		for (PostParameter p : oauthParams)
			all.add(new PostParameter(encode(p.getName()), encode(p.getValue())));
		if (params != null)
			for (PostParameter p : params)
				all.add(new PostParameter(encode(p.getName()), encode(p.getValue())));
		// The order comes from PostParameter's compareTo, applied to names and values that are
		// already encoded.
		Collections.sort(all);
		StringBuilder paramString = new StringBuilder();
		for (PostParameter p : all) {
			if (paramString.length() > 0)
				paramString.append('&');
			paramString.append(p.getName()).append('=').append(p.getValue());
		}

		// The parameter string is encoded a second time, so its "=" becomes %3D and its "&"
		// becomes %26, for example POST&http%3A%2F%2Fhost%2Fpath&a%3D1%26oauth_nonce%3D...
		String base = method + "&" + encode(normalizeUrl(url)) + "&" + encode(paramString.toString());
		// The key is the two encoded secrets joined by "&"; with no token secret it ends in a bare
		// "&".
		String key = encode(CONSUMER_SECRET) + "&"
				+ encode(token == null || token.getTokenSecret() == null ? "" : token.getTokenSecret());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		info.signature = new BASE64Encoder().encode(mac.doFinal(base.getBytes("UTF-8")));

		StringBuilder header = new StringBuilder("OAuth ");
		for (PostParameter p : oauthParams)
			header.append(p.getName()).append("=\"").append(encode(p.getValue())).append("\", ");
		header.append("oauth_signature=\"").append(encode(info.signature)).append('"');
		info.authorization = header.toString();
		return info;
	}

	// 协议和主机转小写，去掉默认端口和查询串
	private static String normalizeUrl(String url) throws Exception {
		URL u = new URL(url);
		String scheme = u.getProtocol().toLowerCase();
		int port = u.getPort();
		boolean defaultPort = port == -1 || (scheme.equals("http") && port == 80)
				|| (scheme.equals("https") && port == 443);
		return scheme + "://" + u.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + u.getPath();
	}

	// RFC 3986编码：只保留A-Za-z0-9-._~，空格为%20
	private static String encode(String s) throws Exception {
		// URLEncoder does form encoding, so its "+", literal "*" and "%7E" are mapped afterwards:
		// "a b*~" becomes "a%20b%2A~".
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
