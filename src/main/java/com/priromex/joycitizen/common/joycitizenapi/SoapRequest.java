/*
 * Sends one Command as a SOAP POST and turns the reply into a Response. sendCommand builds the
 * envelope and registers the HttpPost under the instance lock, so cancel can abort it from another
 * thread. It parses the body with a namespace-aware parser and then picks the outcome in order: a
 * SOAP Fault, then a non-200 status, then an unparsable body, and otherwise success.
 */
package com.priromex.joycitizen.common.joycitizenapi;

import com.priromex.joycitizen.common.ErrorInfo;
import com.priromex.joycitizen.common.HttpClient;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 以SOAP 1.1（ASP.NET .asmx格式，命名空间http://tempuri.org/）发送Command。
 * sendCommand从不返回null也不抛异常，失败都以失败的Response返回。
 * 错误码：SOAP Fault或非200为HTTP状态码，3000 返回内容无法解析，3002 网络错误，3003 已取消。
 */
public class SoapRequest {

	private static final String NAMESPACE = "http://tempuri.org/";

	private HttpPost post;
	private volatile boolean canceled = false;

	// 可在其他线程调用：中断正在进行的请求，之后的sendCommand直接失败
	public synchronized void cancel() {
		canceled = true;
		if (post != null)
			post.abort();
	}

	public Response sendCommand(Command command) {
		Response resp = new Response();
		HttpEntity entity = null;
		try {
			HttpPost httppost = new HttpPost(command.getCommandUrl());
			httppost.setHeader("SOAPAction", "\"" + NAMESPACE + command.getAction() + "\"");
			StringEntity body = new StringEntity(buildEnvelope(command), "UTF-8");
			body.setContentType("text/xml; charset=utf-8");
			httppost.setEntity(body);
			// Because the check and the assignment share the lock with cancel, a cancel either
			// aborts this request or is seen here before it starts.
			synchronized (this) {
				if (canceled)
					return fail(resp, 3003, "canceled");
				post = httppost;
			}

			HttpResponse httpresp = HttpClient.getInstance().execute(httppost);
			entity = httpresp.getEntity();
			int status = httpresp.getStatusLine().getStatusCode();
			Document doc = null;
			if (entity != null) {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					// Coalescing merges CDATA into the surrounding text, so getTextContent returns
					// one string.
					factory.setCoalescing(true);
					doc = factory.newDocumentBuilder().parse(entity.getContent());
				} catch (SAXException e) {
					// Bad XML leaves doc null instead of throwing. A non-200 status then still
					// reports its HTTP code, and only a 200 with an unparsable body gives 3000.
					doc = null;
				}
			}
			// The flag is checked again because an abort can arrive after execute has returned.
			if (canceled)
				return fail(resp, 3003, "canceled");

			DomHelper dom = doc == null ? null : new DomHelper(doc.getDocumentElement());
			// A Fault is reported with the HTTP status as its code and the first faultstring, or
			// null, as its message.
			if (dom != null && dom.getStructValue("Fault") != null) {
				String[] faultstring = dom.getSimpleValue("faultstring");
				return fail(resp, status, faultstring == null ? null : faultstring[0]);
			}
			if (status != 200)
				return fail(resp, status, httpresp.getStatusLine().getReasonPhrase());
			if (dom == null)
				return fail(resp, 3000, "invalid response");
			resp.setSuccess(true);
			resp.setDomHelper(dom);
			return resp;
		} catch (IOException e) {
			// An abort makes the pending execute throw an IOException, and the flag separates that
			// case from a network failure.
			if (canceled)
				return fail(resp, 3003, "canceled");
			return fail(resp, 3002, e.getMessage());
		} catch (Exception e) {
			return fail(resp, 3000, e.getMessage());
		} finally {
			if (entity != null) {
				try {
					// The entity is consumed on every path so the connection is released.
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
	}

	private Response fail(Response resp, int code, String message) {
		ErrorInfo errorInfo = new ErrorInfo();
		errorInfo.setErrorCode(code);
		errorInfo.setErrorMessage(message);
		resp.setSuccess(false);
		resp.setErrorInfo(errorInfo);
		return resp;
	}

	private String buildEnvelope(Command command) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append('<').append(command.getAction()).append(" xmlns=\"").append(NAMESPACE).append("\">");
		for (NameValuePair nv : command.getAllParameters()) {
			// 值为null的参数不发送，服务端按null或0处理
			if (nv.getValue() == null)
				continue;
			// Names are written as element names without escaping, so they must be valid XML
			// names; only values are escaped.
			sb.append('<').append(nv.getName()).append('>')
					.append(escape(nv.getValue()))
					.append("</").append(nv.getName()).append('>');
		}
		sb.append("</").append(command.getAction()).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
