/*
 * Executes GET and POST requests with the Apache HttpClient and wraps each reply in a Response
 * carrying the status and content encoding, plus the body stream on status 200, unzipped when the
 * server reports gzip. execute picks the method from the request. Both request methods loop over
 * attempts that build the message, copy the request's headers with fillHeader, send it through one
 * lazily created client and return on the first reply. The client is held in a static field, so
 * executors share one connection pool and the settings of the request that first created it.
 */
package net.cyvoria.game.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.cyvoria.game.log.ILogger;
import net.cyvoria.game.log.LoggerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpExecutor implements IRequesterExecutor {

    /**
     * Created once by getHttpClient and reused by every later request of any instance, so
     * connection properties and the proxy choice are fixed at first use.
     */
    private static HttpClient HTTP_CLIENT = null;
    protected final static ILogger logger = LoggerFactory.getLogger("HttpExecutor");
    /**
     * Used to read connectivity and proxy settings when the client is created, and to log
     * connection info after failures; it must not be null when the client is first built.
     */
    protected Context mContext;
    
    public HttpExecutor(Context context) {
    	mContext = context;
    }

    /**
     * Request methods other than GET and POST fall through and return null.
     */
    @Override
    public Response execute(Request request) {
        Response response = null;
        if(request.getRequestMethod() == Request.GET) {
            response = doGetRequest(request);
        }else if(Request.POST == request.getRequestMethod()) {
            response = doPostRequest(request);
        }
        return response;
    }
    
    /**
     * 发送请求
     */
    public Response doGetRequest(Request request) {
        // Returns the first Response received. It returns null when the URL is empty, the retry
        // count is zero or below, every attempt throws, or the reply lacks a status line or
        // entity; those last two cases end at once without retrying.
        String url = request.getUrl();
        if (!TextUtils.isEmpty(url)) {
            HttpGet httpGet = null;
            int retryTime = 0;
            int responseCode = -1;
            while (retryTime < request.getRetryTimes()) {
                try {
                    long start = System.currentTimeMillis();
                    if (request.getRequestParams() != null) {
                		String paramsVal = HttpUtil.createGetParams(request.getRequestParams());
                		if (!TextUtils.isEmpty(paramsVal)) {
                			url += '?';
                            url += paramsVal;
                            url = url.replaceAll("\\?&", "\\?");
                          }
                      }
                    logger.d("reqeust[get]:" + url);
                    httpGet = createHttpGet(url);
                    fillHeader(httpGet, request.getHeaderInfo());
                    HttpClient httpClient = getHttpClient(request.getConnProperty());
                    HttpResponse response = httpClient.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine == null) { //结果行不能为空
                        logger.e("StatusLine is null，url[" + url + "]");
                        return null;
                    }
                    HttpEntity responseEntity = response.getEntity();
                    if (responseEntity == null) { //HttpEntity不能为空
                        logger.e("HttpEntity is null，url[" + url + "]");
                        return null;
                    }

                    String contentEncoding = null;
                    Header header = responseEntity.getContentEncoding();
                    if (header != null) { //head中的压缩方式
                        contentEncoding = header.getValue();
                    }
                    responseCode = statusLine.getStatusCode();
                    Response serResponse = new Response();

                    serResponse.setStatusCode(responseCode); //返回码
                    serResponse.setContentEncoding(contentEncoding);//压缩方式
                    // This is the entity's reported size as sent, before any unzipping, and may be
                    // -1 when the length is unknown.
                    serResponse.setContentLength(responseEntity.getContentLength()); //Http返回包大小(压缩后)
                    if (responseCode == HttpStatus.SC_OK) { //HTTP返回码是200
                        InputStream is = responseEntity.getContent(); //获取输入流
                        // Matches gzip anywhere in the value, ignoring case. The stream is handed
                        // over unread, so the caller must consume and close it.
                        if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) { //如果是gzip，解压缩
                            is = new GZIPInputStream(is);
                        }
                        serResponse.setContent(is);
                    }
                    
                    //判断结束时间
                    long cost = System.currentTimeMillis() - start;
                    // A slow reply is only logged and still returned. The time covers the exchange
                    // up to the headers, not reading the body.
                    if (cost > 10*1000) { //超过10秒，警告一下
                        logger.e("request url[" + url + "] too long，time:" + (cost / 1000) + "s");
                    }
                    return serResponse;
                } catch (Exception e) {
                    // The failure is logged with the attempt number counted from 1; responseCode
                    // stays -1 unless a status was read before the exception.
                    close();
                    logger.e("request url error，url[" + url + "]，responseCode[" + responseCode + "]，tryTime:" + (retryTime + 1), e);
                    HttpUtil.printConnectInfo(mContext);
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                }
                // A one-second pause follows every failed attempt, the last one included.
                retryTime++; 
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
            }
        } else {
            logger.e("do get request invaild，request url is null，please check");
        }
        return null;
    }
    
    /**
     * 发送请求
     */
    public Response doPostRequest(Request request) {
        // Uses the same attempt loop and outcomes as doGetRequest, but takes the body from the
        // request: raw bytes win over string data, and string data wins over form-encoded
        // parameters.
        String url = request.getUrl();
        if (!TextUtils.isEmpty(url)) {
            HttpPost httpPost = null;
            int retryTime = 0;
            int responseCode = -1;
            while (retryTime < request.getRetryTimes()) {
                try {
                    long start = System.currentTimeMillis();
                    httpPost = createHttpPost(request);
                    fillHeader(httpPost, request.getHeaderInfo());
                    // A non-empty byte array is sent as is, with no content type set here.
                    byte[] postByteData = request.getPostByteData();
                    if (postByteData != null && postByteData.length > 0) {
                        HttpEntity entity = new ByteArrayEntity(postByteData);
                        httpPost.setEntity(entity);
                        logger.d("reqeust[post]:" + url + " postData:[" + new String(postByteData) + "]");
                    } else {
                        String data = null;
                        String postData = request.getPostData();
                        // Parameters are used only when postData is empty. getRequestParams() is
                        // read twice here, once for the null check and once for the values.
                        if (TextUtils.isEmpty(postData) && request.getRequestParams() != null) {
                            List<NameValuePair> nvps = getPostParams(request.getRequestParams());
                            data = URLEncodedUtils.format(nvps, "UTF-8");
                        } else {
                            data = postData;
                        }
                        // Empty data leaves the POST without an entity.
                        if (!TextUtils.isEmpty(data)) {
                            StringEntity entity = new StringEntity(data, "UTF-8");
                            entity.setContentType("application/x-www-form-urlencoded");
                            httpPost.setEntity(entity);
                        }
                        logger.d("reqeust[post]:" + url + " postData:[" + data + "]");
                    }

                    HttpClient httpClient = getHttpClient(request.getConnProperty());
                    HttpResponse response = httpClient.execute(httpPost);
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine == null) { //结果行不能为空
                        logger.e("StatusLine is null，url[" + url + "]");
                        return null;
                    }
                    HttpEntity responseEntity = response.getEntity();
                    if (responseEntity == null) { //HttpEntity不能为空
                        logger.e("HttpEntity is null，url[" + url + "]");
                        return null;
                    }
                    Response serResponse = new Response();
                    
                    String contentEncoding = null;
                    Header header = responseEntity.getContentEncoding();
                    if (header != null) { //head中的压缩方式
                        contentEncoding = header.getValue();
                    }
                    responseCode = statusLine.getStatusCode();
                    serResponse.setStatusCode(responseCode); //返回码
                    serResponse.setContentEncoding(contentEncoding);//压缩方式
                    if (responseCode == HttpStatus.SC_OK) { //HTTP返回码是200
                        InputStream is = responseEntity.getContent(); //获取输入流
                        if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) { //如果是gzip，解压缩
                            is = new GZIPInputStream(is);
                        }
                        serResponse.setContent(is);
                    }
                    
                    long cost = System.currentTimeMillis() - start;
                    if (cost > 10*1000) { //超过10秒，警告一下
                        logger.e("request url[" + url + "] too long，time:" + (cost / 1000) + "s");
                    }
                    return serResponse;
                } catch (Exception e) {
                    // close() runs first, then the failure is logged with connection info and the
                    // exchange is aborted before the counter moves on.
                    close();
                    logger.e("request url error，url[" + url + "]，responseCode[" + responseCode + "]，tryTime:" + (retryTime + 1), e);
                    HttpUtil.printConnectInfo(mContext);
                    if (httpPost != null) {
                        httpPost.abort();
                    }
                }
                retryTime++; //重试次数提增，符合重试条件会重试
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
            }
        } else {
            logger.e("do post request invaild，request url is null，please check");
        }
        // Reached when the URL check fails or when every attempt threw.
        return null;
        
    }
    
    /**
     * 填写header
     */
    protected void fillHeader(AbstractHttpMessage request, Map<String, String> headerMap) {
        // Copies each header whose value is non-empty. setHeader replaces any header of the same
        // name, so these entries override the defaults set by createHttpGet or createHttpPost. A
        // null map throws inside the try and is only printed, leaving the message with its default
        // headers.
        try {
            Set<String> paramKeys = headerMap.keySet();
            Iterator<String> iter = paramKeys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = headerMap.get(key);
                if (!TextUtils.isEmpty(value)) { 
                    request.setHeader(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 格式化post的参数
     */
    protected List<NameValuePair> getPostParams(Map<String, String> values) {
        // Keeps only entries with non-empty values, e.g. {a=1, b=""} gives the single pair a=1. A
        // null map is caught and yields an empty list. The order follows the map's key iteration.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            Set<String> paramKeys = values.keySet(); 
            Iterator<String> iter = paramKeys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = values.get(key);
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairs.add(new BasicNameValuePair(key, value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameValuePairs;
    }

    /**
     * conProperty matters only on the first call; after that, the cached client is returned
     * regardless of it.
     */
    protected HttpClient getHttpClient(Map<String, Object> conProperty) {
        if (HTTP_CLIENT == null) {
            HTTP_CLIENT = createHttpClient(conProperty);
        }
        return HTTP_CLIENT;
    }

    private HttpClient createHttpClient(Map<String, Object> conProperty) {
        HttpParams params = new BasicHttpParams();
        // The connect and read timeouts are both 20000 ms, i.e. 20 seconds, and the socket buffer
        // is 8192 bytes.
        final int time = 20000;
        // 以下的几个都是常用参数
        HttpConnectionParams.setConnectionTimeout(params, time);// 连接超时
        HttpConnectionParams.setSoTimeout(params, time); // 请求超时
        HttpConnectionParams.setSocketBufferSize(params, 8192);// 默认的Socket缓存大小
       
        try {
            // Caller properties are set after the defaults, so a key naming the same parameter
            // replaces the timeout or buffer value set above.
            if (conProperty != null && conProperty.size() > 0) {
                Set<String> paramKeys = conProperty.keySet();
                Iterator<String> iter = paramKeys.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    params.setParameter(key, conProperty.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectivityManager connectManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        // A proxy is considered only on a mobile connection, and only when a host and a positive
        // port are both configured. With no active network the client is still built, just without
        // a proxy.
        if (activeNetInfo == null) {
            logger.e("can't find any connection，maybe in planemode");
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String host = Proxy.getHost(mContext);
            int port = Proxy.getPort(mContext);
            if (!TextUtils.isEmpty(host) && port > 0) {
                HttpHost httpHost = new HttpHost(host, port);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
                logger.d("set proxy，host：" + httpHost + " prot：" + port);
            }
        }
        
        DefaultHttpClient httpClient;
        try {
            HttpProtocolParams.setContentCharset(params, "utf-8");
            HttpProtocolParams.setHttpElementCharset(params, "utf-8");
            // 设置http协议版本
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            
            // http maps to port 80 and https to 443 by default, and the thread-safe manager lets
            // the shared client serve several threads at once.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            logger.e("create httpclient error", e);
            // If building the pooled setup throws, a client with the library's default connection
            // manager and the same params is used instead.
            httpClient = new DefaultHttpClient(params);
        }
        return httpClient;
    }
    
    /**
     * This method is empty, and the retry loops call it after every failed attempt.
     */
    @Override
    public void close() {
    }
    
    /**
     * GET messages get the same custom encoding headers as the encrypted POST, but no encryType or
     * gzipType.
     */
    private HttpGet createHttpGet(String url) {
        HttpGet httpGet = new HttpGet(url);
        
        httpGet.setHeader("Accept-Encoding", "hhgame-zip");
        httpGet.setHeader("Content-Encoding", "hhgame-zip");
        return httpGet;
    }

    /**
     * A plain POST with no preset headers; EncryHttpExecutor overrides this method to add its own.
     */
    protected HttpPost createHttpPost(Request request) {
        return new HttpPost(request.getUrl());
    }
}
