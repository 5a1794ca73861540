/*
 * Sends requests described by HttpRequestInfo over HttpURLConnection, and reads client details
 * from servlet requests. request() first moves the parameters into the query string for every
 * method except POST, rewriting the URL on the request object itself. It then opens the connection
 * directly or through the proxy and applies the method, timeouts and header properties. For POST
 * it writes the encoded parameters as the body. Finally it collects status, message, headers and
 * the decoded body into an HttpResponseInfo.
 */
package com.eldanex.base.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtil 
{
	static Logger logger = LoggerFactory.getLogger(HttpUtil.class);
	private static final Pattern MAIN_DOMAIN = Pattern.compile("(?<=^|http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
	
	/**
	 * 获取  ip地址
	 * @param request
	 * @return
	 */
	public static String getIP(HttpServletRequest request) 
	{
		// Precedence is X-Forwarded-For, then X-Real-IP, then the socket's remote address; the
		// header value is returned exactly as sent.
		String ip = request.getHeader("X-Forwarded-For");
		if (ip == null)
			ip = request.getHeader("X-Real-IP");
		if (ip == null)
			ip = request.getRemoteAddr();
		return ip;
	}

	public static String getMainDomain(HttpServletRequest request)
	{
		String host = request.getHeader("Host");
		if(host == null)
			return null;
		Matcher matcher = MAIN_DOMAIN.matcher(host);
		// With no listed ending, the whole Host value is returned, including any port.
		if(!matcher.find())
			return host;
		return matcher.group();
	}
	
	/**
	 * 获取  url请求内容
	 * @param urlStr
	 * @return
	 */
	public static String getUrlContent(String urlStr) throws Exception{
		return request(urlStr).getSuccessContent();
	}
	public static HttpResponseInfo request(String url) throws Exception{
		return request(new HttpRequestInfo().setUrl(url).setMethod(RequestMethod.GET));
	}
	
	public static HttpResponseInfo request(HttpRequestInfo request) throws Exception
	{
		if(request.getMethod()!=RequestMethod.POST){
			String url = request.getUrl();
			url+=(url.indexOf("?")<0?"?":"&")+request.getParameterString();
			request.setUrl(url);
		}
		
		HttpURLConnection conn;
		URL url = new URL(request.getUrl());
		if(request.isProxy()){
			conn = (HttpURLConnection) url.openConnection(request.getProxy());
		}else{
			conn = (HttpURLConnection)url.openConnection();
		}
		conn.setRequestMethod(request.getMethod().name());
		conn.setUseCaches(false);
		
		conn.setReadTimeout(request.getTimeout());
		conn.setConnectTimeout(request.getTimeout());
		for(NameValuePair pair : request.getPropertyList()){
			conn.addRequestProperty(pair.name, pair.value);
		}
		
		if(request.getMethod()==RequestMethod.POST){			
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream out = conn.getOutputStream();
			// getBytes uses the platform default charset, but the values are already URL-encoded,
			// so the bytes are ASCII.
			out.write(request.getParameterString().getBytes());
			out.flush();
			out.close();
		}
		
		HttpResponseInfo response = new HttpResponseInfo();		
		logger.info("#http_request {}", request);
		// Called only after any POST body is written, because reading the response code completes
		// the request.
		response.setCode(conn.getResponseCode());
		response.setMessage(conn.getResponseMessage());
		
		response.setHeaderFields(conn.getHeaderFields());
		StringBuilder sb = new StringBuilder();
		InputStream inputStream;
		// Non-2xx bodies come from the error stream, which can be null; content is then an empty
		// string.
		if(response.getCode()>=200 && response.getCode()<300){
			inputStream = conn.getInputStream();
		}else{
			inputStream = conn.getErrorStream();
		}
		
		if(inputStream != null){
			// The reply is decoded with the request's charset, not with any charset named in the
			// response headers.
			InputStreamReader input = new InputStreamReader(inputStream, request.getResponseCharsetName());
			char[] chs = new char[1024];
			while(true)
			{
				int readLen = input.read(chs);
				if(readLen==-1)
					break;
				
				sb.append(chs, 0, readLen);
			}
			inputStream.close();
		}
		response.setContent(sb.toString());
		return response;
	}
	
}
