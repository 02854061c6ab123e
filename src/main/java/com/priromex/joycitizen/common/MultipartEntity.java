/*
 * Builds a multipart/form-data body in memory. Each addPart or addImagePart appends a boundary
 * line, the part headers, a blank line, the data and CRLF to the byte buffer. content() adds the
 * closing boundary each time it is called, so getContentLength, getContent and writeTo all rebuild
 * the same bytes and the entity can be sent again.
 */
package com.priromex.joycitizen.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data请求实体：文本参数按UTF-8编码，另可加一个图片文件。
 */
public class MultipartEntity extends AbstractHttpEntity {

	/**
	 * The boundary is fixed per entity and is already in the Content-Type set by the constructor;
	 * it must not appear inside any part's data.
	 */
	private String boundary = "----------" + Long.toHexString(System.currentTimeMillis());
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, String value) {
		writePart("Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n", bytes(value));
	}

	// imageType为null时按image/jpeg发送
	public void addImagePart(String key, byte[] data, String imageType) {
		writePart("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + ".jpg\"\r\n"
				+ "Content-Type: " + (imageType == null ? "image/jpeg" : imageType) + "\r\n", data);
	}

	private void writePart(String headers, byte[] data) {
		// For addPart("a", "b") this writes "--" plus the boundary and CRLF, both header lines, an
		// empty line, then "b" and CRLF.
		byte[] head = bytes("--" + boundary + "\r\n" + headers + "\r\n");
		out.write(head, 0, head.length);
		out.write(data, 0, data.length);
		out.write('\r');
		out.write('\n');
	}

	private byte[] content() {
		byte[] body = out.toByteArray();
		// The closing delimiter is added to a copy and never stored in out, so parts can still be
		// added after the length has been read.
		byte[] end = bytes("--" + boundary + "--\r\n");
		byte[] all = new byte[body.length + end.length];
		System.arraycopy(body, 0, all, 0, body.length);
		System.arraycopy(end, 0, all, body.length, end.length);
		return all;
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		return content().length;
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(content());
	}

	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(content());
	}

	public boolean isStreaming() {
		return false;
	}
}
