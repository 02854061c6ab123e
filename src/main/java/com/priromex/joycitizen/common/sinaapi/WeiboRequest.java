/*
 * Sends requests to the Sina Weibo HTTP API and reports each outcome through a caller-supplied
 * holder object rather than by exceptions. The host, OAuth token and Basic credentials are static,
 * so every instance shares them. Only the SSL flag and the cancel flag belong to one instance. The
 * expected order is getOAuthRequestToken, which stores the request token, then
 * getOAuthAccessToken, which swaps in the access token; after that, sendCommand routes each action
 * to a GET, form POST or multipart POST sender. Every sender signs with OAuth unless a Basic
 * header exists, reads the body in chunks, and turns a non-200 JSON body into an ErrorInfo. A
 * false result only ever means cancellation.
 */
package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.HttpClient;
import com.priromex.joycitizen.common.MultipartEntity;
import com.priromex.joycitizen.common.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博网络请求实现类
 */
public class WeiboRequest {

	// base URL 新浪微博接口的基础url
	private static String baseURL = Util.getSetting("weibo_host");

	// base URL 新浪微博搜索接口的基础url
	private static String searchBaseURL = "api.t.sina.com.cn";

	// 应用的appkey
	private static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

	// OAuth token
	private static OAuthToken oauthToken = null;

	// basic auth
	private static String basic = null;
	/**
	 * Read only by the constructor to build the Basic header; setAccessToken clears both, so the
	 * two login modes replace each other.
	 */
	private static String userId = null;
	private static String password = null;

	/**
	 * Volatile so that cancel() called on another thread is seen by the read loops. Nothing resets
	 * it, so after one cancel every later request on this instance also returns false once its
	 * response arrives.
	 */
	private volatile boolean isCanceled = false;

	// 标志是否调用https
	private boolean useSSL = Boolean.parseBoolean(Util.getSetting("weibo_ssl"));

	/**
	 * The Basic header is built only here, at construction time. A call to setUserIdPassword takes
	 * effect for the next instance constructed, not for instances that already exist. For user "a"
	 * and password "b", the encoded text is "a:b", taken as bytes in the platform default charset.
	 */
	public WeiboRequest() {
		// 有帐号密码且尚未生成时，生成Basic认证信息
		if (userId != null && password != null && basic == null) {
			basic = "Basic "
					+ new String(new BASE64Encoder().encode((userId + ":" + password)
							.getBytes()));
		}
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		// Sets a flag only; an execute() call already blocked on the network is not interrupted.
		// The flag is checked once the response arrives and again before each chunk of the body is
		// copied.
		this.isCanceled = true;
	}

	/**
	 * Clear OAuth request token.
	 */
	public static void clearRequestToken() {
		// With the token null, the next getOAuthRequestToken signs its header without any token.
		oauthToken = null;
	}

	/**
	 * @param token
	 * @param tokenSecret
	 * @return AccessToken
	 */
	public static AccessToken setAccessToken(String token, String tokenSecret) {
		// Nulling basic makes every sender take the OAuth branch, because they test basic == null.
		// The returned object is the same instance now held in the static field.
		oauthToken = new AccessToken(token, tokenSecret);
		basic = null;
		userId = password = null;
		return (AccessToken) oauthToken;
	}

	/**
	 * 用新浪帐号和密码登录（Basic认证），之后的请求都带此帐号的Basic认证信息
	 */
	public static void setUserIdPassword(String userId, String password) {
		// Only the cached header is dropped here; oauthToken is kept, but the Basic header wins in
		// the senders as soon as a new instance rebuilds it.
		WeiboRequest.userId = userId;
		WeiboRequest.password = password;
		basic = null;
	}

	/**
	 * Generate a authorization URL to retrive OAuth PIN code
	 * 
	 * @param requestToken
	 * @return
	 */
	public String getOAuthAuthorizeURL(RequestToken requestToken) {
		if (useSSL) {
			return "https://" + baseURL + "/oauth/authorize?oauth_token="
					+ requestToken.getToken();
		}
		return "http://" + baseURL + "/oauth/authorize?oauth_token="
				+ requestToken.getToken();
	}

	/**
	 * 获取OAuth的request token
	 * 
	 * @param requestToken
	 *            保存请求返回结果的容器
	 * @return 请求被取消时返回false，否则返回true
	 */
	@SuppressWarnings("static-access")
	public boolean getOAuthRequestToken(RequestToken requestToken) {
		String respstr;
		boolean hasConsumed = false;
		HttpEntity entity = null;
		// The request carries no parameters, and it is signed with whatever static token is
		// current, which is null after clearRequestToken.
		try {
			String url;
			if (useSSL)
				url = "https://" + baseURL + "/oauth/request_token";
			else
				url = "http://" + baseURL + "/oauth/request_token";

			// 生成带有认证信息的请求头
			AuthorHeadInfo authHead = OAuth
					.generateAuthorizationHeader("GET", url, null, oauthToken);
			// 生成HttpGet接口 请求这个
			HttpGet httpget = new HttpGet(url);
			// 设置请求的参数
			httpget.addHeader(new BasicHeader("Authorization",
					authHead.authorization));
			// 向接口发起http网络请求
			HttpResponse response = HttpClient.getInstance().execute(httpget);
			// 得到请求返回的信息
			entity = response.getEntity();

			// 得到请求的返回码
			int statuscode = response.getStatusLine().getStatusCode();
			// The status is read again below when deciding success; this value is only printed.
			System.out.println(statuscode);

			// Consuming the entity releases the connection. Setting hasConsumed stops the finally
			// block from consuming it a second time.
			if (isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}

			if (entity != null) {

				// 把返回的数据读出来转为流
				InputStream instream = entity.getContent();
				// 创建一个数据存储数组
				byte[] buf = new byte[256];
				byte[] result = null;
				// Each chunk reallocates result to its exact new size. For reads of 256, 256 and
				// 100 bytes, result grows to 256, 512 and 612 bytes, and curpos becomes 0, 256 and
				// 512.
				int curpos = 0;
				// 流的大小
				int readlen = instream.read(buf);
				// 循环读流
				while (readlen >= 0) {
					// Closing the stream before consuming abandons the rest of the body at once,
					// and false tells the caller that no holder was filled.
					if (isCanceled) {
						instream.close();
						if (entity != null) {
							entity.consumeContent();
							hasConsumed = true;
						}
						return false;
					}
					// 存储流转化的字符数组大小
					if (result == null)
						result = new byte[readlen];
					else {
						int oldlen = result.length;
						byte[] oldbytes = result;
						result = new byte[oldlen + readlen];
						System.arraycopy(oldbytes, 0, result, 0, oldlen);
						curpos = oldlen;
					}
					// 把接口返回的数据保存到result中
					System.arraycopy(buf, 0, result, curpos, readlen);
					// 继续读接口返回的流数据
					readlen = instream.read(buf);
				}
				// 关闭流，释放连接资源
				instream.close();
				// Called after close so the connection is released even when the body was read to
				// its end.
				entity.consumeContent();
				hasConsumed = true;
				// result stays null only when the first read returns -1, meaning an empty body;
				// that case is reported as an error carrying only the HTTP status.
				if (result != null) {
					// 将得到的数据转为String
					respstr = new String(result, "UTF-8");

					// The code starts as the HTTP status and is replaced by the body's error_code
					// when that parses as an int. Example: status 401 with body
					// {"error_code":"403","error":"x"} gives code 403 and message "x". If only
					// "error" is present, optString yields "", parseInt throws, and the code stays
					// 401.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						ErrorInfo error = new ErrorInfo();
						requestToken.setError(true);
						error.setErrorCode(response.getStatusLine()
								.getStatusCode());
						requestToken.setErrorInfo(error);
						// A body that is not JSON leaves the HTTP status as the code, with no
						// message set.
						try {
							JSONObject jsobj = new JSONObject(respstr);
							String cntobjcode = jsobj.optString("error_code");
							String cntobjmsg = jsobj.optString("error");
							if ((cntobjcode != null && cntobjcode.length() > 0)
									|| (cntobjmsg != null && cntobjmsg.length() > 0)) {
								int errorcode = response.getStatusLine()
										.getStatusCode();
								try {
									errorcode = Integer.parseInt(cntobjcode);
								} catch (Exception e) {
								}
								error.setErrorCode(errorcode);
								error.setErrorMessage(cntobjmsg);
							}
						} catch (JSONException e) {
						}
						return true;
					}
					// parse must run before getOAuthAuthorizeURL, because that URL reads
					// getToken(). Storing the token in the static field makes it the one that
					// getOAuthAccessToken and later signatures see.
					requestToken.parse(respstr);
					oauthToken = requestToken;
					GlobalData.setRequestToken(requestToken);
					GlobalData
							.setRequestTokenUrl(getOAuthAuthorizeURL(requestToken));
					return true;
				}
				// Empty body with any status, including 200, still marks the holder as failed.
				ErrorInfo error = new ErrorInfo();
				requestToken.setError(true);
				requestToken.setErrorInfo(error);
				error.setErrorCode(response.getStatusLine().getStatusCode());
				return true;
			}
			// A null entity falls through to the final return true, so the holder carries only the
			// HTTP status.
			ErrorInfo error = new ErrorInfo();
			requestToken.setError(true);
			requestToken.setErrorInfo(error);
			error.setErrorCode(response.getStatusLine().getStatusCode());
		} catch (IOException e) {
			// 3002 marks I/O failures and 3000 marks any other exception, so callers can tell them
			// apart from HTTP status codes. Both still return true.
			ErrorInfo error = new ErrorInfo();
			requestToken.setError(true);
			requestToken.setErrorInfo(error);
			error.setErrorCode(3002);
			error.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
			ErrorInfo error = new ErrorInfo();
			requestToken.setError(true);
			requestToken.setErrorInfo(error);
			error.setErrorCode(3000);
			error.setErrorMessage(e.getMessage());
			return true;
		} finally {
			// Covers exceptions thrown after the entity was obtained but before it was consumed; a
			// failure while consuming is swallowed so it cannot hide the result already chosen.
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * Exchanges the request token and verifier for an access token.
	 * 
	 * @param oauthToken
	 *            the request token
	 * @param verifier
	 *            the verifier
	 * @param response
	 *            保存请求返回结果的容器
	 * @return 请求被取消时返回false，否则返回true
	 */
	@SuppressWarnings("static-access")
	public boolean getOAuthAccessToken(RequestToken oauthToken, String verifier,
			AccessToken response) {
		// The parameter shadows the static field, so this.oauthToken writes the shared static
		// token, which is why static-access warnings are suppressed. The request token becomes the
		// signing token for this exchange.
		this.oauthToken = oauthToken;
		String respstr;
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {
			String url;
			if (useSSL)
				url = "https://" + baseURL + "/oauth/access_token";
			else
				url = "http://" + baseURL + "/oauth/access_token";

			// 生成HttpPost接口 请求这个
			HttpPost httppost = new HttpPost(url);

			// 创建请求开发者帐号的参数实体 并把信息放到实体中
			List<NameValuePair> formparams = new LinkedList<NameValuePair>();
			// The same single-pair list goes into both the form body and the signature parameters,
			// so the signed parameters match what is sent.
			formparams.add(new BasicNameValuePair("oauth_verifier", verifier));

			// 把请求的实体添加到请求中
			UrlEncodedFormEntity inputentity = new UrlEncodedFormEntity(
					formparams, "UTF-8");
			httppost.setEntity(inputentity);

			// 创建请求的参数
			PostParameter[] params = new PostParameter[formparams.size()];
			// The name/value pairs are copied in list order into the array form that the header
			// generator takes.
			int i = 0;
			for (NameValuePair nv : formparams) {
				params[i] = new PostParameter(nv.getName(), nv.getValue());
				i++;
			}

			// 生成带有认证信息的请求头
			AuthorHeadInfo authHead = OAuth.generateAuthorizationHeader("POST",
					url, params, this.oauthToken);

			// 设置请求的参数
			httppost.addHeader(new BasicHeader("Authorization",
					authHead.authorization));

			// 向接口发起http网络请求
			HttpResponse httpresp = HttpClient.getInstance().execute(httppost);
			// 得到请求返回的信息
			entity = httpresp.getEntity();

			// 得到请求的返回码
			int statuscode = httpresp.getStatusLine().getStatusCode();
			// Printed only; the success test below reads the status line again.
			System.out.println(statuscode);

			// Cancellation here leaves the static token set to the request token from above.
			if (isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}

			if (entity != null) {

				// 把返回的数据读出来转为流
				InputStream instream = entity.getContent();
				// 创建一个数据存储数组
				byte[] buf = new byte[256];
				byte[] result = null;
				int curpos = 0;
				// 流的大小
				int readlen = instream.read(buf);
				// 循环读流
				while (readlen >= 0) {
					// Same mid-read cancellation as in the request-token flow, with the stream
					// closed before the entity is consumed.
					if (isCanceled) {
						instream.close();
						if (entity != null) {
							entity.consumeContent();
							hasConsumed = true;
						}
						return false;
					}
					// 存储流转化的字符数组大小
					if (result == null)
						result = new byte[readlen];
					else {
						int oldlen = result.length;
						byte[] oldbytes = result;
						result = new byte[oldlen + readlen];
						System.arraycopy(oldbytes, 0, result, 0, oldlen);
						curpos = oldlen;
					}
					// 把接口返回的数据保存到result中
					System.arraycopy(buf, 0, result, curpos, readlen);
					// 继续读接口返回的流数据
					readlen = instream.read(buf);
				}
				// 关闭流，释放连接资源
				instream.close();
				entity.consumeContent();
				hasConsumed = true;
				// Reached only after the whole body is read; a null result means the response had
				// no bytes.
				if (result != null) {
					// 将得到的数据转为String
					respstr = new String(result, "UTF-8");

					// The error mapping is the same as in getOAuthRequestToken: the body's
					// error_code overrides the HTTP status when present and numeric.
					if (httpresp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						ErrorInfo error = new ErrorInfo();
						response.setError(true);
						error.setErrorCode(httpresp.getStatusLine()
								.getStatusCode());
						response.setErrorInfo(error);
						try {
							JSONObject jsobj = new JSONObject(respstr);
							String cntobjcode = jsobj.optString("error_code");
							String cntobjmsg = jsobj.optString("error");
							if ((cntobjcode != null && cntobjcode.length() > 0)
									|| (cntobjmsg != null && cntobjmsg.length() > 0)) {
								int errorcode = httpresp.getStatusLine()
										.getStatusCode();
								try {
									errorcode = Integer.parseInt(cntobjcode);
								} catch (Exception e) {
								}
								error.setErrorCode(errorcode);
								error.setErrorMessage(cntobjmsg);
							}
						} catch (JSONException e) {
						}
						return true;
					}
					// On success the access token replaces the request token in the static field,
					// so every later OAuth-signed sendCommand uses it. Unlike the request token,
					// it is not stored in GlobalData.
					response.parse(respstr);
					this.oauthToken = response;
					return true;
				}
				ErrorInfo error = new ErrorInfo();
				response.setError(true);
				response.setErrorInfo(error);
				error.setErrorCode(httpresp.getStatusLine().getStatusCode());
				return true;
			}
			ErrorInfo error = new ErrorInfo();
			response.setError(true);
			response.setErrorInfo(error);
			error.setErrorCode(httpresp.getStatusLine().getStatusCode());
		} catch (IOException e) {
			// The response holder, not the request token, receives the error codes 3002 and 3000
			// here.
			ErrorInfo error = new ErrorInfo();
			response.setError(true);
			response.setErrorInfo(error);
			error.setErrorCode(3002);
			error.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
			ErrorInfo error = new ErrorInfo();
			response.setError(true);
			response.setErrorInfo(error);
			error.setErrorCode(3000);
			error.setErrorMessage(e.getMessage());
			return true;
		} finally {
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * 请求多种接口
	 * 
	 * @param weiboCommand
	 *            请求的接口参数
	 * @param weiboResponse
	 *            请求结果载体
	 * @return 请求被取消时返回false，否则返回true
	 */
	public boolean sendCommand(WeiboCommand weiboCommand,
			WeiboResponse weiboResponse) {
		// 判断请求是否为图片上传接口
		if (weiboCommand.hasImage())
			return sendCommandImage(weiboCommand, weiboResponse);

		// 是否为post请求 目前只定义了部分命令为post
		boolean isPostMethed = false;
		// POST is chosen purely by action name; every other action goes out as GET. The startsWith
		// checks also match actions with a suffix, for example "favorites/destroy/123". Examples:
		// "statuses/update" goes to POST, and "statuses/user_timeline" goes to GET. getAction()
		// must not be null, or startsWith throws. Image commands were already routed to the
		// multipart sender above, whatever their action.
		if ("statuses/reset_count".equals(weiboCommand.getAction())
				|| "statuses/update".equals(weiboCommand.getAction())
				|| "statuses/destroy".equals(weiboCommand.getAction())
				|| "statuses/repost".equals(weiboCommand.getAction())
				|| "statuses/comment".equals(weiboCommand.getAction())
				|| weiboCommand.getAction().startsWith(
						"statuses/comment_destroy")
				|| "statuses/comment_destroy_batch".equals(weiboCommand
						.getAction())
				|| "statuses/reply".equals(weiboCommand.getAction())
				|| "direct_messages/new".equals(weiboCommand.getAction())
				|| weiboCommand.getAction().startsWith(
						"direct_messages/destroy")
				|| "direct_messages/destroy_batch".equals(weiboCommand
						.getAction())
				|| "friendships/create".equals(weiboCommand.getAction())
				|| "friendships/destroy".equals(weiboCommand.getAction())
				|| "account/end_session".equals(weiboCommand.getAction())
				|| "account/update_profile".equals(weiboCommand.getAction())
				|| "account/register".equals(weiboCommand.getAction())
				|| "account/activate".equals(weiboCommand.getAction())
				|| "favorites/create".equals(weiboCommand.getAction())
				|| weiboCommand.getAction().startsWith("favorites/destroy")
				|| "favorites/destroy_batch".equals(weiboCommand.getAction())
				|| "oauth/access_token".equals(weiboCommand.getAction()))
			isPostMethed = true;
		// Whichever sender runs, its return value is passed straight back, so false still means
		// only cancellation.
		if (isPostMethed)
			return sendCommandPost(weiboCommand, weiboResponse);
		else
			return sendCommandGet(weiboCommand, weiboResponse);
	}

	/**
	 * Get请求接口
	 * 
	 * @param weiboCommand
	 *            发送的命令 URL参数
	 * @param weiboResponse
	 *            返回的结果集合
	 * @return 请求被取消时返回false，否则返回true
	 */
	@SuppressWarnings("static-access")
	private boolean sendCommandGet(WeiboCommand weiboCommand,
			WeiboResponse weiboResponse) {
		String respstr;
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {
			// 创建请求参数
			List<NameValuePair> qparams = weiboCommand.getAllParameters();
			// 把App Key 加入到参数中
			qparams.add(new BasicNameValuePair("source", CONSUMER_KEY));

			// The query string is built from the command parameters plus source. Example: action
			// "statuses/user_timeline" with count=20 gives
			// "/statuses/user_timeline.json?count=20&source=" followed by the key.
			URI uri;
			if (useSSL)
				uri = URIUtils.createURI("https", baseURL, -1, "/"
						+ weiboCommand.getAction() + ".json",
						URLEncodedUtils.format(qparams, "UTF-8"), null);
			else
				uri = URIUtils.createURI("http", baseURL, -1, "/"
						+ weiboCommand.getAction() + ".json",
						URLEncodedUtils.format(qparams, "UTF-8"), null);

			// 创建Get请求
			HttpGet httpget = new HttpGet(uri);

			// When a Basic header exists, it is sent instead of an OAuth signature, so it takes
			// precedence over any stored token.
			if (basic == null) {
				PostParameter[] params = new PostParameter[qparams.size()];
				int i = 0;
				for (NameValuePair nv : qparams) {
					params[i] = new PostParameter(nv.getName(), nv.getValue());
					i++;
				}

				// The URL is rebuilt without the query string because the query parameters are
				// passed to the signer separately as params.
				String url;
				if (useSSL)
					url = "https://" + baseURL + "/" + weiboCommand.getAction()
							+ ".json";
				else
					url = "http://" + baseURL + "/" + weiboCommand.getAction()
							+ ".json";

				// 生成带有认证信息的请求头
				AuthorHeadInfo authorHead = OAuth.generateAuthorizationHeader(
						"GET", url, params, oauthToken);

				// 设置请求的参数
				httpget.addHeader(new BasicHeader("Authorization",
						authorHead.authorization));
			}

			else
				httpget.addHeader(new BasicHeader("Authorization", basic));

			// 执行请求 返回结果
			HttpResponse response = HttpClient.getInstance().execute(httpget);
			// The entity is saved before the cancel check so that the finally block can release it
			// if anything below throws.
			entity = response.getEntity();

			// 返回的状态码
			int statuscode = response.getStatusLine().getStatusCode();
			System.out.println(statuscode);

			// Cancellation is only noticed after the whole response has arrived; the body is then
			// discarded.
			if (isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}

			if (entity != null) {

				// 把返回的数据读出来转为数据流
				InputStream instream = entity.getContent();
				// 用来存放流的数组
				byte[] buf = new byte[2048];
				// The buffer here is 2048 bytes, but the exact-size growth of result works as it
				// does with the smaller buffers elsewhere.
				byte[] result = null;
				// 流的大小
				int curpos = 0;
				int readlen = instream.read(buf);
				// 读流
				while (readlen >= 0) {
					if (isCanceled) {
						instream.close();
						if (entity != null) {
							entity.consumeContent();
							hasConsumed = true;
						}
						return false;
					}
					if (result == null)
						result = new byte[readlen];
					else {
						int oldlen = result.length;
						byte[] oldbytes = result;
						result = new byte[oldlen + readlen];
						System.arraycopy(oldbytes, 0, result, 0, oldlen);
						curpos = oldlen;
					}
					// 将请求到的信息写入到result中
					System.arraycopy(buf, 0, result, curpos, readlen);
					// 继续读请求返回的信息
					readlen = instream.read(buf);
				}
				instream.close();
				entity.consumeContent();
				hasConsumed = true;
				// With an empty body, the holder gets the HTTP status as its code.
				if (result != null) {

					// 转化为String
					respstr = new String(result, "UTF-8");

					// A non-200 status never reaches parse, so the holder only ever receives
					// bodies that came back with 200.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						ErrorInfo error = new ErrorInfo();
						weiboResponse.setError(true);
						error.setErrorCode(response.getStatusLine()
								.getStatusCode());
						weiboResponse.setErrorInfo(error);
						try {
							JSONObject jsobj = new JSONObject(respstr);
							String cntobjcode = jsobj.optString("error_code");
							String cntobjmsg = jsobj.optString("error");
							if ((cntobjcode != null && cntobjcode.length() > 0)
									|| (cntobjmsg != null && cntobjmsg.length() > 0)) {
								int errorcode = response.getStatusLine()
										.getStatusCode();
								try {
									errorcode = Integer.parseInt(cntobjcode);
								} catch (Exception e) {
								}
								error.setErrorCode(errorcode);
								error.setErrorMessage(cntobjmsg);
							}
						} catch (JSONException e) {
						}
						return true;
					}

					// Parsing of the JSON body is left entirely to the holder; any exception it
					// throws lands in the generic 3000 handler.
					weiboResponse.parse(respstr);
					return true;
				}
				ErrorInfo error = new ErrorInfo();
				weiboResponse.setError(true);
				weiboResponse.setErrorInfo(error);
				error.setErrorCode(response.getStatusLine().getStatusCode());
				return true;
			}
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(response.getStatusLine().getStatusCode());
		} catch (IOException e) {
			// For example, a connection timeout ends up here with code 3002 and the exception
			// message.
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(3002);
			error.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(3000);
			error.setErrorMessage(e.getMessage());
			return true;
		} finally {
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * post请求接口
	 * 
	 * @param weiboCommand
	 *            发送的命令 URL参数
	 * @param weiboResponse
	 *            返回信息
	 * @return 请求被取消时返回false，否则返回true
	 */
	@SuppressWarnings("static-access")
	private boolean sendCommandPost(WeiboCommand weiboCommand,
			WeiboResponse weiboResponse) {
		String respstr;
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {

			// Unlike the GET path, all parameters travel in the form body, so the same URL is used
			// both for the request and for signing.
			String url;
			if (useSSL)
				url = "https://" + baseURL + "/" + weiboCommand.getAction()
						+ ".json";
			else
				url = "http://" + baseURL + "/" + weiboCommand.getAction()
						+ ".json";

			// 生成HttpPost接口 请求这个
			HttpPost httppost = new HttpPost(url);

			// 创建请求开发者帐号的参数实体 并把信息放到实体中
			List<NameValuePair> formparams = weiboCommand.getAllParameters();
			// 把App Key 放入到请求参数中
			formparams.add(new BasicNameValuePair("source", CONSUMER_KEY));

			// 把请求的实体添加到请求中
			UrlEncodedFormEntity inputentity = new UrlEncodedFormEntity(
					formparams, "UTF-8");
			// The body is built from the same list, including source, that is signed below; the
			// two must carry identical pairs.
			httppost.setEntity(inputentity);

			// Basic credentials, when present, replace the OAuth signature completely.
			if (basic == null) {
				// 创建请求的参数
				PostParameter[] params = new PostParameter[formparams.size()];
				int i = 0;
				for (NameValuePair nv : formparams) {
					params[i] = new PostParameter(nv.getName(), nv.getValue());
					i++;
				}
				// 生成带有认证信息的请求头
				AuthorHeadInfo authHeaderInfo = OAuth
						.generateAuthorizationHeader("POST", url, params,
								oauthToken);

				// 设置请求的参数
				httppost.addHeader(new BasicHeader("Authorization",
						authHeaderInfo.authorization));
			}

			else
				httppost.addHeader(new BasicHeader("Authorization", basic));

			// 向接口发起http网络请求
			HttpResponse httpresp = HttpClient.getInstance().execute(httppost);
			// 得到请求返回的信息
			entity = httpresp.getEntity();

			// 得到请求的返回码
			int statuscode = httpresp.getStatusLine().getStatusCode();
			// Printed only; the status line is read again for the success test.
			System.out.println(statuscode);

			// A cancelled POST may already have been applied by the server; false only says the
			// response was discarded.
			if (isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}

			if (entity != null) {

				// 把返回的数据读出来转为流
				InputStream instream = entity.getContent();
				// 创建一个数据存储数组
				byte[] buf = new byte[128];
				// With a 128-byte buffer, a 300-byte body arrives as reads of 128, 128 and 44, and
				// result grows to 128, 256 and 300.
				byte[] result = null;
				int curpos = 0;
				// 流的大小
				int readlen = instream.read(buf);
				// 循环读流
				while (readlen >= 0) {
					if (isCanceled) {
						instream.close();
						if (entity != null) {
							entity.consumeContent();
							hasConsumed = true;
						}
						return false;
					}
					// 存储流转化的字符数组大小
					if (result == null)
						result = new byte[readlen];
					else {
						int oldlen = result.length;
						byte[] oldbytes = result;
						result = new byte[oldlen + readlen];
						System.arraycopy(oldbytes, 0, result, 0, oldlen);
						curpos = oldlen;
					}
					// 把接口返回的数据保存到result中
					System.arraycopy(buf, 0, result, curpos, readlen);
					// 继续读接口返回的流数据
					readlen = instream.read(buf);
				}
				// 关闭流，释放连接资源
				instream.close();
				entity.consumeContent();
				hasConsumed = true;
				// A null result means the server returned no bytes at all.
				if (result != null) {
					// 将得到的数据转为String
					respstr = new String(result, "UTF-8");

					// A body that is not JSON, or that has neither key, keeps the HTTP status as
					// the error code.
					if (httpresp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						ErrorInfo error = new ErrorInfo();
						weiboResponse.setError(true);
						error.setErrorCode(httpresp.getStatusLine()
								.getStatusCode());
						weiboResponse.setErrorInfo(error);
						try {
							JSONObject jsobj = new JSONObject(respstr);
							String cntobjcode = jsobj.optString("error_code");
							String cntobjmsg = jsobj.optString("error");
							if ((cntobjcode != null && cntobjcode.length() > 0)
									|| (cntobjmsg != null && cntobjmsg.length() > 0)) {
								int errorcode = httpresp.getStatusLine()
										.getStatusCode();
								try {
									errorcode = Integer.parseInt(cntobjcode);
								} catch (Exception e) {
								}
								error.setErrorCode(errorcode);
								error.setErrorMessage(cntobjmsg);
							}
						} catch (JSONException e) {
						}
						return true;
					}
					// Only bodies returned with a 200 status reach the holder's parser.
					weiboResponse.parse(respstr);
					return true;
				}
				ErrorInfo error = new ErrorInfo();
				weiboResponse.setError(true);
				weiboResponse.setErrorInfo(error);
				error.setErrorCode(httpresp.getStatusLine().getStatusCode());
				return true;
			}
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(httpresp.getStatusLine().getStatusCode());
		} catch (IOException e) {
			// This handler also catches the UnsupportedEncodingException that the UTF-8 form
			// entity can declare.
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(3002);
			error.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(3000);
			error.setErrorMessage(e.getMessage());
			return true;
		} finally {
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * 带图片的上传接口
	 * 
	 * @param weiboCommand
	 *            发送的命令 URL参数
	 * @param weiboResponse
	 *            返回信息
	 * @return 请求被取消时返回false，否则返回true
	 */
	@SuppressWarnings("static-access")
	private boolean sendCommandImage(WeiboCommand weiboCommand,
			WeiboResponse weiboResponse) {
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {

			String url;
			if (useSSL)
				url = "https://" + baseURL + "/" + weiboCommand.getAction()
						+ ".json";
			else
				url = "http://" + baseURL + "/" + weiboCommand.getAction()
						+ ".json";

			// Like the form POST, the URL has no query; every field goes in the multipart body.
			HttpPost httpost = new HttpPost(url);

			// 获取可用的请求参数
			List<NameValuePair> postparams = weiboCommand.getAllParameters();
			// source is added before the parts are built, so it appears both as a multipart field
			// and among the signed parameters.
			postparams.add(new BasicNameValuePair("source", CONSUMER_KEY));

			// 待提交的封装请求实体
			MultipartEntity inputentity = new MultipartEntity();

			// 把可用的参数添加到待提交请求实体中
			for (Iterator<NameValuePair> pit = postparams.iterator(); pit
					.hasNext();) {
				NameValuePair pnv = pit.next();
				// Each text parameter becomes its own part, in list order.
				inputentity.addPart(pnv.getName(), pnv.getValue());
			}

			// 添加请求图片
			inputentity.addImagePart(weiboCommand.getImgKey(),
					weiboCommand.getImgBytes(), weiboCommand.getImageType());
			// The image part is not added to the signature parameters below; only the text pairs
			// are signed.
			httpost.setEntity(inputentity);

			// As in the other senders, Basic credentials skip OAuth signing entirely.
			if (basic == null) {
				// 请求参数信息
				PostParameter[] params = new PostParameter[postparams.size()];
				int i = 0;
				for (NameValuePair nv : postparams) {
					params[i] = new PostParameter(nv.getName(), nv.getValue());
					i++;
				}

				AuthorHeadInfo authHeaderInfo = OAuth
						.generateAuthorizationHeader("POST", url, params,
								oauthToken);

				// 请求头设置
				httpost.addHeader(new BasicHeader("Authorization",
						authHeaderInfo.authorization));
			}

			else
				httpost.addHeader(new BasicHeader("Authorization", basic));

			// 开始请求
			HttpResponse httpresp = HttpClient.getInstance().execute(httpost);
			// Here the status is read before the entity, the reverse of the other senders; both
			// values come from the same response, so the order has no effect.
			int statuscode = httpresp.getStatusLine().getStatusCode();
			System.out.println(statuscode);
			entity = httpresp.getEntity();

			// Cancellation is checked only after the upload and the server reply have both
			// completed.
			if (isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}

			if (entity != null) {
				// 将返回信息转为流
				InputStream instream = entity.getContent();
				byte[] buf = new byte[128];
				byte[] result = null;
				int curpos = 0;
				// The same exact-size accumulation as the other senders, using a 128-byte buffer.
				int readlen = instream.read(buf);
				// 读流
				while (readlen >= 0) {
					if (isCanceled) {
						instream.close();
						if (entity != null) {
							entity.consumeContent();
							hasConsumed = true;
						}
						return false;
					}
					if (result == null)
						result = new byte[readlen];
					else {
						int oldlen = result.length;
						byte[] oldbytes = result;
						result = new byte[oldlen + readlen];
						System.arraycopy(oldbytes, 0, result, 0, oldlen);
						curpos = oldlen;
					}
					System.arraycopy(buf, 0, result, curpos, readlen);
					readlen = instream.read(buf);
				}
				instream.close();
				entity.consumeContent();
				hasConsumed = true;
				// A null result here means the server returned an empty body.
				if (result != null) {
					// 转为字符串
					String respstr = new String(result, "UTF-8");

					// Same non-200 error mapping as the other senders; the method returns true
					// after filling the error.
					if (httpresp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						ErrorInfo error = new ErrorInfo();
						weiboResponse.setError(true);
						error.setErrorCode(httpresp.getStatusLine()
								.getStatusCode());
						weiboResponse.setErrorInfo(error);
						try {
							JSONObject jsobj = new JSONObject(respstr);
							String cntobjcode = jsobj.optString("error_code");
							String cntobjmsg = jsobj.optString("error");
							if ((cntobjcode != null && cntobjcode.length() > 0)
									|| (cntobjmsg != null && cntobjmsg.length() > 0)) {
								int errorcode = httpresp.getStatusLine()
										.getStatusCode();
								try {
									errorcode = Integer.parseInt(cntobjcode);
								} catch (Exception e) {
								}
								error.setErrorCode(errorcode);
								error.setErrorMessage(cntobjmsg);
							}
						} catch (JSONException e) {
						}
						return true;
					}
					// A 200 response body is handed to the holder's parser.
					weiboResponse.parse(respstr);
					return true;
				}
				ErrorInfo error = new ErrorInfo();
				weiboResponse.setError(true);
				weiboResponse.setErrorInfo(error);
				error.setErrorCode(httpresp.getStatusLine().getStatusCode());
				return true;
			}
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(httpresp.getStatusLine().getStatusCode());
		} catch (IOException e) {
			// A failure while writing the image bytes to the connection surfaces here as an
			// IOException with code 3002.
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(3002);
			error.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
			ErrorInfo error = new ErrorInfo();
			weiboResponse.setError(true);
			weiboResponse.setErrorInfo(error);
			error.setErrorCode(3000);
			error.setErrorMessage(e.getMessage());
			return true;
		} finally {
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * @param baseurl
	 *            the base url to set
	 */
	public void setBaseURL(String baseurl) {
		// This is an instance method, but it writes the static field, so every instance and every
		// URL built afterward, including authorize URLs, use the new host.
		baseURL = baseurl;
	}

	/**
	 * @return the string representation of baseURL
	 */
	public String getBaseURL() {
		return baseURL;
	}

	/**
	 * @param searchBaseurl
	 *            the search base url to set
	 */
	public void setSearchBaseURL(String searchBaseurl) {
		// This also writes a static field shared by all instances.
		searchBaseURL = searchBaseurl;
	}

	/**
	 * @return the string representation of searchBaseURL
	 */
	public String getSearchBaseURL() {
		return searchBaseURL;
	}

	/**
	 * @param useSSL
	 *            the useSSL flag to set
	 */
	public void setUseSSL(boolean useSSL) {
		// Affects only this instance. The starting value comes from the "weibo_ssl" setting, and
		// parseBoolean gives false for null or for any text other than "true", ignoring case.
		this.useSSL = useSSL;
	}

	/**
	 * @return the value of useSSL flag
	 */
	public boolean isUseSSL() {
		return useSSL;
	}
}
