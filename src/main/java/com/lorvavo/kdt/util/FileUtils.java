package com.lorvavo.kdt.util;

import com.lorvavo.log.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {

	/**
	 * Copies in to the file at path, replacing its content, and closes both streams.
	 */
	public static void writeFile(String path, InputStream in) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] b = new byte[4096];
			for (int len = in.read(b); len != -1; len = in.read(b)) {
				out.write(b, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * The whole UTF-8 text of the file; a read error is logged and ends the text early.
	 */
	public static StringBuilder readFile(String path) {
		StringBuilder b = new StringBuilder();
		try {
			read(new FileInputStream(path), "UTF-8", b);
		} catch (IOException e) {
			LogUtil.e(e);
		}
		return b;
	}

	/**
	 * Appends the text of in to b and closes in.
	 */
	public static StringBuilder read(InputStream in, String charset, StringBuilder b) throws IOException {
		Reader r = new InputStreamReader(in, charset);
		try {
			char[] buf = new char[1024];
			for (int len = r.read(buf); len != -1; len = r.read(buf)) {
				b.append(buf, 0, len);
			}
		} finally {
			r.close();
		}
		return b;
	}
}
