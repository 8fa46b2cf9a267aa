package com.qihoo.appstore.updatelib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update library's HTTP: the server's answers, downloads with progress, and redirects.
 */
public class HttpHelper {

	/**
	 * Used for both the connect timeout and each read, in milliseconds.
	 */
	private static final int TIMEOUT = 15 * 1000;

	public interface ProgressListener {
		void onProgressChanged(long send, long total);
	}

	/** The body of a 200 answer, or null where the request fails. */
	public static String get(Context context, String url) {
		try {
			HttpURLConnection conn = open(url);
			try {
				// Any status but 200 answers null, a redirect or 206 too.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(conn.getInputStream(), body, null, 0);
				// The body is decoded as UTF-8 whatever charset the server names.
				return body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Downloads url into file, reporting (bytes so far, length; -1 where the server gives none),
	 * and answers with the file's path.
	 */
	public static String get(Context context, String url, File file, ProgressListener listener) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// getContentLength is -1 where the server sends no length, and the listener gets it as
			// it is. copy closes the file and the body stream, also when a read fails.
			copy(conn.getInputStream(), new FileOutputStream(file), listener, conn.getContentLength());
			return file.getPath();
		} finally {
			conn.disconnect();
		}
	}

	/** Where url redirects to, or url itself. */
	public static String getReslUrl(Context context, String url) {
		try {
			HttpURLConnection conn = open(url);
			// Redirects are not followed, so the first answer's Location can be read. HEAD skips
			// the body.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("HEAD");
			try {
				String location = conn.getHeaderField("Location");
				if (conn.getResponseCode() / 100 == 3 && location != null) {
					return new URL(new URL(url), location).toString();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			// the url is used as it is
		}
		return url;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * total is passed to the listener unchanged. Progress is reported after each block of at most
	 * 8192 bytes.
	 */
	private static void copy(InputStream in, OutputStream out, ProgressListener listener, long total) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long sent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				if (listener != null) {
					listener.onProgressChanged(sent, total);
				}
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
