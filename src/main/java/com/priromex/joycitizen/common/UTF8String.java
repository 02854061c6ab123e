/*
 * Converts between plain Java strings and text containing backslash escapes, including backslash-u
 * followed by four hex digits. convertFromUTF8 decodes such escapes and convertToUTF8 produces
 * them.
 */
package com.priromex.joycitizen.common;

public class UTF8String {
	/**
	 * Returns null for null input. A backslash-u escape is parsed from its four hex digits into
	 * one char, and the index then skips past them. A doubled backslash yields one backslash.
	 * After a backslash followed by a quote or slash, only the backslash is dropped, and the next
	 * character is copied on the following pass.
	 */
	public static String convertFromUTF8(String usf8str) {
		if (usf8str != null) {
			String reString = "";
			char[] content = usf8str.toCharArray();
			for (int i = 0; i < content.length; i++) {
				if (content[i] == '\\') {
					switch (content[i + 1]) {
						case '"':
							break;
						case '\\':
							reString += content[i + 1];
							i++;
							break;
						case '/':
							break;
						case 'u':
						case 'U':
							reString += HexArrayToChar(content, i + 2);
							i += 5;
							break;
						default:
							reString += EscapeCharacter(content[i + 1]);
							i++;
							break;
					}

				}
				else {
					reString += content[i];
				}
			}

			return reString;
		}
		else {
			return null;
		}
	}

	private static char HexArrayToChar(char[] content, int startIndex) {
		return (char)Integer.parseInt(new String(content, startIndex, 4), 16);
	}

	/**
	 * Maps n, r, t and 0 to their control characters; any other character, such as b, comes back
	 * unchanged, so backslash-b decodes to a plain b.
	 */
	private static char EscapeCharacter(char c) {
		switch (c) {
			case '\'':
				c = '\'';
				break;
			case '0':
				c = '\0';
				break;
			case 'n':
				c = '\n';
				break;
			case 'r':
				c = '\r';
				break;
			case 't':
				c = '\t';
				break;
		}

		return c;
	}

	// Characters whose code is four hex digits long are written as \\uXXXX escapes
	public static String convertToUTF8(String content) {
		String reString = "";
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			int code = (int) c;
			String hex = Integer.toHexString(code);
			if(hex.length() == 1) {
				hex = "0" + hex;
			}
			// Codes below 0x1000 have fewer than four hex digits and are copied as-is, e.g. 'A'
			// (0x41), while U+4E2D becomes backslash-u and lowercase 4e2d.
			if (hex.length() == 4) {
				reString += "\\u" + hex;
			}
			else {
				reString += c;
			}
		}

		return reString;
	}
}
