package com.priromex.joycitizen.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compression contract. encode writes the compressed form of the given byte range to out, and
 * decode expands it back. Each returns the number of bytes it produced.
 */
public interface Encoder {
	/**
	 * @param compressed the compressed byte sequence.
	 * @param out the stream to receive the decompressed sequence.
	 * @return the number of bytes of expanded data.
	 * @throws IOException
	 */
	public int decode(String compressed, OutputStream out)
			throws IOException;

	/**
	 * @param compressed the compressed byte sequence.
	 * @param offset the offset into the byte array where data starts.
	 * @param length the number of valid compressed bytes starting at offset.
	 * @param out the stream to receive the decompressed sequence.
	 * @return the number of bytes of expanded data.
	 * @throws IOException
	 */
	public int decode(byte[] compressed, int offset, int length,
			OutputStream out) throws IOException;

	/**
	 * @param rawBytes the byte sequence to be compressed.
	 * @param offset the offset into the byte array where data starts.
	 * @param length the number of bytes to compress starting at offset.
	 * @param out the stream to receive the compressed sequence.
	 * @return the number of bytes of compressed data.
	 * @throws IOException
	 */
	public int encode(byte[] rawBytes, int offset, int length,
			OutputStream out) throws IOException;
}
