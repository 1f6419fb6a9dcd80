/*
 * Carries one HTTP request's settings from the caller to an executor. The URL and method are fixed
 * when it is built. Parameters, a text or byte body and the encryption flag are set afterwards,
 * and the header map is filled through its getter.
 */
package net.cyvoria.game.http;

import java.util.HashMap;
import java.util.Map;

import net.cyvoria.game.log.ILogger;
import net.cyvoria.game.log.LoggerFactory;

/**
 * One HTTP request: method 0 is GET, 1 is POST.
 */
public class Request {
	public static final int GET = 0;
	public static final int POST = 1;

	protected static final ILogger logger = LoggerFactory.getLogger("request");

	private String url;
	private int requestMethod;
	/**
	 * Starts at 1, and nothing in this class changes it.
	 */
	private int retryTimes = 1;
	/**
	 * Created empty and handed out by getHeaderInfo itself, so callers add headers by putting them
	 * into the returned map.
	 */
	private Map<String, String> headerInfo = new HashMap<String, String>();
	private Map<String, Object> connProperty;
	private Map<String, String> paramMap;
	private String postData;
	private byte[] postByteData;
	/**
	 * Defaults to true, so a caller must clear it with setShouldEncrypt to opt out.
	 */
	private boolean shouldEncrypt = true;

	public Request(String url, int method) {
		this.url = url;
		this.requestMethod = method;
	}

	public String getUrl() {
		return url;
	}

	public int getRequestMethod() {
		return requestMethod;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public Map<String, String> getHeaderInfo() {
		return headerInfo;
	}

	public Map<String, Object> getConnProperty() {
		return connProperty;
	}

	/**
	 * The parameters as they are sent; a subclass may wrap them.
	 */
	public Map<String, String> getRequestParams() {
		// In this class both getters return the same map, so a change made through one is seen
		// through the other.
		return paramMap;
	}

	/**
	 * The parameters as they were given.
	 */
	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void setRequestParams(Map<String, String> params) {
		this.paramMap = params;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public byte[] getPostByteData() {
		return postByteData;
	}

	public void setPostByteData(byte[] postByteData) {
		this.postByteData = postByteData;
	}

	public boolean isShouldEncrypt() {
		return shouldEncrypt;
	}

	public void setShouldEncrypt(boolean shouldEncrypt) {
		this.shouldEncrypt = shouldEncrypt;
	}
}
