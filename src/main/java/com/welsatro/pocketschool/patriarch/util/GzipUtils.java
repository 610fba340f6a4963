/*
 * Decompresses a gzip stream into an output stream in 1024-byte chunks.
 */
package com.welsatro.pocketschool.patriarch.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public abstract class GzipUtils {
	/**
	 * 解压缩
	 * 
	 * @throws IOException
	 */
	public static void gunzip(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		GZIPInputStream gzipInput = new GZIPInputStream(inputStream);
		byte[] buffer = new byte[1024];
		int length = 0;
		// read returns -1 at the end of the data, and each pass writes only the bytes just read.
		while ((length = gzipInput.read(buffer, 0, buffer.length)) != -1) {
			outputStream.write(buffer, 0, length);
		}
		// Closing the GZIPInputStream also closes inputStream; outputStream is left open for the
		// caller.
		gzipInput.close();
	}
}
