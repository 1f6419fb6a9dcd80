/*
 * Holds what an executor read back for one request, for callers such as HttpHelper.doPost, which
 * checks the status code and the content and reads the stream as UTF-8 text.
 */
package net.cyvoria.game.http;

import java.io.InputStream;

/**
 * What a request got back. content is set only on HTTP 200, already unzipped when gzip was used.
 */
public class Response {
	private int statusCode;
	private String contentEncoding;
	private long contentLength;
	private InputStream content;
	private String encryType;
	private String gzipType;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * Null when no body was set; doPost treats that as a failed request, just as it treats any
	 * status other than 200.
	 */
	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public String getEncryType() {
		return encryType;
	}

	public void setEncryType(String encryType) {
		this.encryType = encryType;
	}

	public void setGzipType(String gzipType) {
		this.gzipType = gzipType;
	}
}
