/*
 * Encodes three bytes at a time into four characters of the standard alphabet and pads a short
 * last group with "=".
 */
package com.priromex.joycitizen.common.sinaapi;

/**
 * 标准Base64编码（RFC 4648，带=补位，不换行）。
 */
public class BASE64Encoder {

	private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				n |= data[i + 2] & 0xff;
			sb.append(CHARS[n >> 18 & 63]).append(CHARS[n >> 12 & 63]);
			// For the single byte 0x4D, n is 0x4D0000, which gives "T" and "Q", then two "=" for
			// the missing bytes, so the result is "TQ==".
			sb.append(i + 1 < data.length ? CHARS[n >> 6 & 63] : '=');
			sb.append(i + 2 < data.length ? CHARS[n & 63] : '=');
		}
		return sb.toString();
	}
}
