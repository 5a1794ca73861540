/*
 * Wraps one HttpURLConnection per instance, opened in the constructor with 15-second timeouts.
 * Parts stream straight into the connection's output as they are added: the first part sets the
 * multipart header and opens the stream. The first reply call writes the closing boundary and
 * closes the stream, so every part must be added before code, ok, body or receive is called. copy
 * is the one byte pump for uploads, body and downloads, and it reports progress only for receive.
 */
package com.prilavia.jinxin.util.netUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的HTTP请求（HttpURLConnection）：multipart上传（post + part + ok/body）与带进度的下载
 * （get + progress + ok + receive）. The request is sent when the reply is first asked for (ok,
 * body, receive). Failures are thrown as the unchecked {@link HttpRequestException}.
 */
public class HttpRequest {

	/**
	 * Separates the parts and must not appear inside any part's data.
	 */
	private static final String BOUNDARY = "00content0boundary00";
	private static final String CRLF = "\r\n";
	private static final int TIMEOUT = 15000;
	private static final int BUFFER_SIZE = 8192;

	/** 传输进度 */
	public interface ProgressListener {
		/**
		 * @param transferred bytes done so far
		 * @param total       all bytes (the reply's Content-Length), -1 when unknown
		 */
		void transferred(long transferred, long total);
	}

	/** 请求失败 */
	public static class HttpRequestException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public HttpRequestException(IOException cause) {
			super(cause);
		}
	}

	private final HttpURLConnection connection;
	/**
	 * Null until the first part is added, and null again after closeOutput.
	 */
	private OutputStream output;
	/**
	 * Set by the first part. It decides whether the next part needs a leading CRLF before its
	 * boundary and whether closeOutput writes the closing boundary.
	 */
	private boolean multipart;
	private ProgressListener progress;

	private HttpRequest(String url, String method) {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// setRequestMethod throws ProtocolException, which is an IOException, so a bad method
			// is wrapped the same way.
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}

	public static HttpRequest get(String url) {
		return new HttpRequest(url, "GET");
	}

	public static HttpRequest post(String url) {
		return new HttpRequest(url, "POST");
	}

	/** 设置进度监听（下载时回调） */
	public HttpRequest progress(ProgressListener listener) {
		this.progress = listener;
		return this;
	}

	/** 表单字段 */
	public HttpRequest part(String name, String value) {
		try {
			startPart(name, null, null);
			// The value is written as raw UTF-8 with no escaping.
			output.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
		return this;
	}

	/** 文件字段 */
	public HttpRequest part(String name, String filename, File file) {
		InputStream in = null;
		try {
			startPart(name, filename, "application/octet-stream");
			in = new FileInputStream(file);
			// Uploads pass report=false, so the listener is never called while a file part is
			// written.
			copy(in, output, -1, false);
		} catch (IOException e) {
			throw new HttpRequestException(e);
		} finally {
			closeQuietly(in);
		}
		return this;
	}

	private void startPart(String name, String filename, String contentType) throws IOException {
		if (!multipart) {
			multipart = true;
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			output = new BufferedOutputStream(connection.getOutputStream(), BUFFER_SIZE);
			// For part("a", "1") followed by a file part, the body is "--B CRLF
			// Content-Disposition: form-data; name="a" CRLF CRLF 1 CRLF --B CRLF ... filename="x"
			// CRLF Content-Type: application/octet-stream CRLF CRLF <bytes> CRLF --B-- CRLF",
			// where B is BOUNDARY.
			output.write(("--" + BOUNDARY + CRLF).getBytes("UTF-8"));
		} else {
			output.write((CRLF + "--" + BOUNDARY + CRLF).getBytes("UTF-8"));
		}
		StringBuilder header = new StringBuilder("Content-Disposition: form-data; name=\"").append(name).append('"');
		if (filename != null) {
			header.append("; filename=\"").append(filename).append('"');
		}
		header.append(CRLF);
		if (contentType != null) {
			header.append("Content-Type: ").append(contentType).append(CRLF);
		}
		header.append(CRLF);
		output.write(header.toString().getBytes("UTF-8"));
	}

	/** Ends the request body, if any, so the reply can be read. */
	private void closeOutput() throws IOException {
		if (output == null) {
			return;
		}
		// A request without parts has a null output and returns above, so a GET sends no body.
		if (multipart) {
			output.write((CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
		}
		output.close();
		// Clearing output makes later code calls return early instead of writing the closing
		// boundary twice.
		output = null;
	}

	/** 响应码 */
	public int code() {
		try {
			closeOutput();
			// The first call sends the request and waits for the status line.
			return connection.getResponseCode();
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}

	/** 响应码是否为200 */
	public boolean ok() {
		// Only 200 counts, so 201 or 204 gives false.
		return code() == HttpURLConnection.HTTP_OK;
	}

	/** 响应内容（按响应头的字符集，默认UTF-8） */
	public String body() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = stream();
			// The whole reply is held in memory before it is decoded.
			copy(in, bytes, -1, false);
			return new String(bytes.toByteArray(), charset());
		} catch (IOException e) {
			throw new HttpRequestException(e);
		} finally {
			closeQuietly(in);
		}
	}

	/** 把响应内容写入文件，进度监听收到已写字节数与Content-Length */
	public HttpRequest receive(File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = stream();
			out = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
			// Content-Length is -1 when the server does not send it, and the listener receives
			// that value unchanged as total.
			copy(in, out, connection.getContentLength(), true);
		} catch (IOException e) {
			throw new HttpRequestException(e);
		} finally {
			closeQuietly(in);
			// Both streams are closed even when copy throws; the bytes written so far stay in the
			// file.
			closeQuietly(out);
		}
		return this;
	}

	/** 断开连接 */
	public void disconnect() {
		// Left to the caller, after the reply has been read.
		connection.disconnect();
	}

	private InputStream stream() throws IOException {
		// For status 400 and above the error stream is read, so body returns the server's error
		// text instead of throwing. For example, a 404 reply's page becomes the body.
		if (code() < HttpURLConnection.HTTP_BAD_REQUEST) {
			return connection.getInputStream();
		}
		InputStream error = connection.getErrorStream();
		// When the server sends no error body, an empty stream makes body return "".
		return error != null ? error : new java.io.ByteArrayInputStream(new byte[0]);
	}

	private String charset() {
		String type = connection.getContentType();
		if (type != null) {
			for (String param : type.split(";")) {
				param = param.trim();
				if (param.toLowerCase().startsWith("charset=")) {
					// For example, "text/html; charset="GBK"" gives GBK, with the quotes removed.
					return param.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		// Used when there is no Content-Type header or it has no charset parameter.
		return "UTF-8";
	}

	private void copy(InputStream in, OutputStream out, long total, boolean report) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long done = 0;
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			done += read;
			if (report && progress != null) {
				progress.transferred(done, total);
			}
		}
		// Pushes out the last bytes still held by a buffered output.
		out.flush();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
