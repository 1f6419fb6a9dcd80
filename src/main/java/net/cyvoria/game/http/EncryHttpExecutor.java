/*
 * Sends POST requests like its parent executor, but marks each one with encryption and compression
 * headers and copies the server's reply headers back into the Response. doPostRequest builds each
 * message through the overridden createHttpPost, so the encryType header follows the request's
 * shouldEncrypt flag. When the server answers with encryStatus -1, the request is switched to
 * unencrypted and sent again from scratch. Header filling, form encoding and the shared HTTP
 * client come from the inherited HttpExecutor methods.
 */
package net.cyvoria.game.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;

public class EncryHttpExecutor extends HttpExecutor {

    public EncryHttpExecutor(Context context) {
        super(context);
    }

    /**
     * Each attempt rebuilds the HttpPost, so its headers and body reflect the request's state at
     * that moment. A missing status line or entity ends the call with null and no retry, while an
     * exception costs one attempt and a one-second pause. With getRetryTimes() of 0 or less the
     * loop never runs and null is returned.
     */
    @Override
    public Response doPostRequest(Request request) {
        String url = request.getUrl();
        if (!TextUtils.isEmpty(url)) {
            HttpPost httpPost = null;
            int retryTime = 0;
            int responseCode = -1;
            Response serResponse = null;
            while (retryTime < request.getRetryTimes()) {
                try {
                    long start = System.currentTimeMillis();
                    httpPost = createHttpPost(request);
                    fillHeader(httpPost, request.getHeaderInfo());
                    String data = null;
                    String postData = request.getPostData();
                    // Read once per attempt and kept in a local, so the body is built from a
                    // single result of getRequestParams().
                    Map<String, String> params = request.getRequestParams();
                    // A non-empty postData string wins; params are form-encoded only when postData
                    // is empty, e.g. {a=1, b="x y"} gives a=1&b=x+y in the map's key order, with
                    // null or empty values dropped by getPostParams.
                    if (TextUtils.isEmpty(postData) && params != null) {
                        List<NameValuePair> nvps = getPostParams(params);
                        data = URLEncodedUtils.format(nvps, "UTF-8");
                    } else {
                    	data = postData;
                    }
                    // When the chosen data is empty no entity is attached, so the POST goes out
                    // without a body.
                    if (!TextUtils.isEmpty(data)) {
                        StringEntity entity = new StringEntity(data, "UTF-8");
                        entity.setContentType("application/x-www-form-urlencoded");
                        httpPost.setEntity(entity);
                    }
                    HttpClient httpClient = getHttpClient(request.getConnProperty());
                    HttpResponse response = httpClient.execute(httpPost);

                    StatusLine statusLine = response.getStatusLine();

                    if (statusLine == null) { // 结果行不能为空
                        logger.e("StatusLine is null，url[" + url + "]");
                        return null;
                    }
                    HttpEntity responseEntity = response.getEntity();
                    if (responseEntity == null) { // HttpEntity不能为空
                        logger.e("HttpEntity is null，url[" + url + "]");
                        return null;
                    }
                    
                    serResponse = new Response();
                    
                    // The lookup is an exact, case-sensitive name match; a missing header leaves
                    // the Response's encryType untouched.
                    String encryType = getHeaderValue(response, "encryStatus");
                    if(!TextUtils.isEmpty(encryType)) {
                    	serResponse.setEncryType(encryType);
                    }
                    
                    //-1表示解密失败
                    if("-1".equals(serResponse.getEncryType())) {
                    	logger.e("server decrypt fail，try to send again by express，url:" + request.getUrl());
                    	
                    	//重新发起请求
                    	httpPost.abort();
                    	request.setShouldEncrypt(false);
                    	return doPostRequest(request);
                    }
                    
                    String gzipType = getHeaderValue(response, "gzipType");
                    if(!TextUtils.isEmpty(gzipType)) {
                    	serResponse.setGzipType(gzipType);
                    }
                    
                    String contentEncoding = null;
                    Header header = responseEntity.getContentEncoding();
                    if (header != null) { // head中的压缩方式
                    	contentEncoding = header.getValue();
                    }
                    // The status code is recorded for any code, but a content stream is attached
                    // only on 200; other codes return a Response without one.
                    responseCode = statusLine.getStatusCode();

                    serResponse.setStatusCode(responseCode); // 返回码
                    serResponse.setContentEncoding(contentEncoding);// 压缩方式
                    if (responseCode == HttpStatus.SC_OK) { // HTTP返回码是200
                        InputStream is = responseEntity.getContent(); // 获取输入流
                        // The test ignores case and matches any value containing gzip, such as
                        // x-gzip.
                        if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) { // 如果是gzip，解压缩
                            is = new GZIPInputStream(is);
                        }
                        serResponse.setContent(is);
                    }

                    // The measured time runs from building the request to reading the headers; the
                    // body stream is consumed later by the caller and is not counted.
                    long cost = System.currentTimeMillis() - start;
                    if (cost > 10 * 1000) { // 超过10秒，警告一下
                        logger.e("request url[" + url + "] too long，time:" + (cost / 1000) + "s");
                    }
                    return serResponse;
                } catch (Exception e) {
                    // close() is the inherited empty method here, so the abort below is what ends
                    // the failed exchange before the next attempt.
                    close();
                    logger.e("request url error，url[" + url + "]，responseCode[" + responseCode + "]，tryTime:" + (retryTime + 1), e);
                    HttpUtil.printConnectInfo(mContext);
                    if (httpPost != null) {
                        httpPost.abort();
                    }
                }
                // The pause also follows the final failed attempt, so three attempts spend about
                // three seconds sleeping on top of the network time.
                retryTime++; // 重试次数提增，符合重试条件会重试
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            // Unlike the parent, this returns the last Response object if one was created before
            // an exception, e.g. when getContent() threw; otherwise it returns null.
            return serResponse;
        } else {
            logger.e("do post request invaild，request url is null，please check");
        }
        return null;
    }
    
    /**
     * 从response中拿出value
     */
    private String getHeaderValue(HttpResponse response, String name) {
    	Header[] headerItem = response.getAllHeaders();
    	if(headerItem == null || TextUtils.isEmpty(name)) {
    		return null;
    	}
    	for(int i=0; i<headerItem.length; i++) {
    		if(headerItem[i].getName().equals(name)) {
    			return headerItem[i].getValue();
    		}
    	}
    	return null;
    }
    
    /**
     * Every POST gets the custom encoding headers, an encryType of 1 or 0 taken from
     * isShouldEncrypt(), and gzipType 0. fillHeader runs afterwards and uses setHeader, so a
     * header of the same name in the request's header info replaces these values.
     */
    @Override
    protected HttpPost createHttpPost(Request request) {
    	HttpPost httpPost = new HttpPost(request.getUrl());

        httpPost.setHeader("Accept-Encoding", "hhgame-zip");
        httpPost.setHeader("Content-Encoding", "hhgame-zip");
        httpPost.setHeader("encryType",  request.isShouldEncrypt() ? "1" : "0");
        httpPost.setHeader("gzipType", "0");
        
        return httpPost;
    }
    
}
