/*
 * Stream helpers: read turns a whole character stream into a String, and the copy overloads move
 * bytes between streams, files and strings in 4096-byte chunks. The file-based copies open and
 * close their own file stream around the stream-to-stream copy and leave the caller's stream open.
 * close shuts any Closeable and logs an IOException instead of throwing it.
 */
package com.misatro.cncplatform.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * input, output stream 관련 유틸 
 */
public abstract class IOUtil {
	
	private static final String TAG = "IOUtil";
	
	public static String read(InputStream inputStream) throws IOException {
		InputStreamReader reader = null;
		try {
			// Without a charset argument, bytes are decoded with the platform default charset.
			reader = new InputStreamReader(inputStream);
			
			StringBuilder buffer = new StringBuilder();
			
			char[] cbuf = new char[1024];
			
			int readCount = 0;
			// read returns -1 only at end of stream, and only readCount characters are appended
			// because the tail of the buffer can still hold data from an earlier pass.
			while ((readCount = reader.read(cbuf)) != -1) {
				buffer.append(cbuf, 0, readCount);
			}
			
			return buffer.toString();
		} finally {
			IOUtil.close(reader);
		}
	}
	
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buf = new byte[4096];
		int readCount = 0;
		// Neither stream is closed or flushed here; the caller owns both.
		while ((readCount = inputStream.read(buf)) != -1) {
			outputStream.write(buf, 0, readCount);
		}
	}
	
	/**
	 * Closes only the file stream it opened; outputStream stays open.
	 */
	public static void copy(File inFile, OutputStream outputStream) throws IOException {
		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(inFile));
			copy(inputStream, outputStream);
		} finally {
			IOUtil.close(inputStream);
		}
	}
	
	public static void copy(InputStream inputStream, File outFile) throws IOException {
		BufferedOutputStream outputStream = null;
		try {
			// Closing the buffered stream in finally flushes its remaining bytes into the file.
			outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
			copy(inputStream, outputStream);
		} finally {
			IOUtil.close(outputStream);
		}
	}
	
	public static void copy(String s, OutputStream outputStream) throws IOException {
		// Encodes with the platform default charset and neither flushes nor closes the stream.
		outputStream.write(s.getBytes());
	}
	
	/**
	 * IOException 발생하면 로그로 남김
	 * @param closeable
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try { closeable.close(); } catch (IOException e) { Log.w(TAG, "", e); }
		}
	}
	
}
