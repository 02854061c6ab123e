/*
 * Holds one SOAP call's endpoint URL, action name and ordered parameters. SoapRequest reads them
 * to build the body and the SOAPAction header.
 */
package com.priromex.joycitizen.common.joycitizenapi;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 一次SOAP调用：服务地址、方法名和参数。参数保持加入顺序，同名参数可重复。
 */
public class Command {

	private String commandUrl;
	private String action;
	private List<NameValuePair> params = new LinkedList<NameValuePair>();

	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}

	public String getCommandUrl() {
		return commandUrl;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	// value为null时该参数不发送
	public void addParameter(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addParameter(String name, long value) {
		// The value is sent as decimal text, so 42 becomes "42".
		params.add(new BasicNameValuePair(name, Long.toString(value)));
	}

	/**
	 * This is the live list, so anything a caller adds to it is sent too.
	 */
	public List<NameValuePair> getAllParameters() {
		return params;
	}
}
