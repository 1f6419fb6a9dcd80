/*
 * Builds the parameters for requests sent in JSON form. Instead of the parent's parameter map, it
 * returns a single edata entry holding {"header":...,"body":...}, which is optionally
 * AES-encrypted. The header part comes from the app-wide common header values, overlaid with
 * matching keys from the request's own parameter map, and the body part is that parameter map
 * itself. The key-value format, set through setRequestFormatType(1), leaves the parent's map
 * unchanged.
 */
package net.cyvoria.game.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.cyvoria.game.application.MainApplication;

public class EncryRequest extends Request {

	private static final int REQUEST_FORMAT_KEYVALUE = 1; // 默认键值对
	private static final int REQUEST_FORMAT_JSON = 2;
    /**
     * Defaults to JSON, so parameters are wrapped unless the type is set to 1; any other value
     * returns the parent's map without logging.
     */
    private int mType = REQUEST_FORMAT_JSON;
    /**
     * When false, the header part is built from a null map.
     */
    private boolean isNeedCommonParams = true;
    
	public EncryRequest(String url, int method) {
		super(url,method);
	}
	
	/**
	 * Requests built from a URL alone use POST.
	 */
	public EncryRequest(String url) {
		this(url,POST);
	}
	
	public boolean isNeedCommonParams() {
		return isNeedCommonParams;
	}

	public void setNeedCommonParams(boolean isNeedCommonParams) {
		this.isNeedCommonParams = isNeedCommonParams;
	}

	public int getRequestFormatType() {
		return mType;
	}

	public void setRequestFormatType(int type) {
		this.mType = type;
	}
	
	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> requestParams = super.getRequestParams();
		if (getRequestFormatType() == REQUEST_FORMAT_KEYVALUE) {
			logger.d("reqeust[post]:" + getUrl());
		} else if (getRequestFormatType() == REQUEST_FORMAT_JSON) {
		    Map<String, String> commonParams = null;
            if(isNeedCommonParams()) {
                commonParams = getCommonHeader();
            }
		    // If JSON conversion throws, head is null, and the string concatenation below yields
		    // the text "header":null.
		    String head = parsePostDataToJson(commonParams);
            head = "\"header\":" + head;
            String body = parsePostDataToJson(getParamMap());
            body = "\"body\":" + body;
            // With header text H and body text B this gives {"header":H,"body":B}, so postData is
            // never empty here.
            String postData = "{" + head + "," + body + "}";
			logger.d("reqeust[post]:" + getUrl() + " postData:[" + postData + "]");
			
			//加密
			if(!TextUtils.isEmpty(postData) && isShouldEncrypt()) {
				postData = encryptPostData(postData);
			}
			
			if (!TextUtils.isEmpty(postData)) {
				// The parent's map is discarded. The result holds only edata, which the executor
				// then form-encodes as the POST body.
				requestParams = new HashMap<String, String>();
				requestParams.put("edata", postData);
			}
		}
		return requestParams;
	}
	
	/**
	 * @return 加密后的字符串
	 */
	private String encryptPostData(String postData) {
		// Starts as the plain text, so if encryption throws, the unencrypted JSON is returned
		// instead.
		String aesEdata = postData;
		try {
			aesEdata = HttpUtil.encryptAES(postData.getBytes(), "YOUR_AES_KEY");
		} catch (Exception e) {
			logger.e("encrypt post data error", e);
		}
		return aesEdata;
	}
	
	/**
	 * 格式化post参数的值为json
	 */
	private String parsePostDataToJson(Map<String, String> values) {
	    String jsonParam = null;
	    try{
	        jsonParam = HttpUtil.parseParamsToJson(values);
	    } catch (Exception e) {
		    logger.e("conver to json error", e);
		}
	    return jsonParam;
	}
	
	/**
	 * Overlays request values onto the common header map, but only for keys the header map already
	 * has. For example, header {a=1,b=2} with params {b=9,c=3} gives {a=1,b=9}. Exceptions are
	 * printed, and the header map is returned as far as it was updated.
	 */
	private Map<String, String> getCommonHeader() {
	    Map<String, String> headerMap = HttpUtil.getCommonHeader(MainApplication.getInstance().getApplicationContext());
	    try {
	        Map<String, String> paramsMap = getParamMap();
	        if (paramsMap != null) {
                Set<String> paramKeys = headerMap.keySet();
                Iterator<String> iter = paramKeys.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if(paramsMap.containsKey(key)) {
                        headerMap.put(key, paramsMap.get(key));
                    }
                }
                return headerMap;
            }
	    }catch(Exception e) {
	        e.printStackTrace();
	    }
	    return headerMap;
	}
}
