/*
 * Holds one outgoing HTTP call, built with chained setters: absolute URL, form parameters, header
 * properties, timeout, optional HTTP proxy, method and the charset used to decode the reply.
 * HttpUtil.request reads it. For non-POST methods it puts the encoded parameters in the query
 * string, and for POST it puts them in the body; each property is sent as a header. ProviderConfig
 * and SecurityUtil set the proxy and append OAuth pairs to it, so the parameters should be
 * complete before signing.
 */
package com.eldanex.base.util;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestInfo {
	static Logger logger = LoggerFactory.getLogger(HttpRequestInfo.class);
	
	String url;	
	List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
	List<NameValuePair> propertyList = new ArrayList<NameValuePair>();

	/**
	 * Milliseconds; HttpUtil applies it to both the connect and the read timeout.
	 */
	int timeout = 10000;
	Proxy proxy = null;
	RequestMethod method = RequestMethod.GET;
	String responseCharsetName = "utf-8";
	public String getResponseCharsetName() {
		return responseCharsetName;
	}
	public HttpRequestInfo setResponseCharsetName(String responseCharsetName) {
		this.responseCharsetName = responseCharsetName;
		return this;
	}
	public RequestMethod getMethod() {
		return method;
	}
	public HttpRequestInfo setMethod(RequestMethod method) {
		this.method = method;
		return this;
	}
	public static HttpRequestInfo newInstance(String url){
		return new HttpRequestInfo().setUrl(url);
	}
	public HttpRequestInfo setUrl(String url) {
		// Only absolute http or https URLs pass; a null url throws NullPointerException at
		// startsWith.
		Assert.isTrue(url.startsWith("http://") || url.startsWith("https://"), "");
		this.url = url;
		return this;
	}
	
	/**
	 * Each value becomes its own pair under the same name, so repeated values are kept in order,
	 * and passing no values adds nothing.
	 */
	public HttpRequestInfo addParameter(String name, String...values) throws Exception{		
		for(String value : values)
			parameterList.add(new NameValuePair(name, value));
		return this;
	}
	public HttpRequestInfo addParameter(NameValuePair... pairs){
		for(NameValuePair pair : pairs){
			parameterList.add(pair);
		}
		return this;
	}
	
	public HttpRequestInfo addProperty(String name, String...values){
		for(String value : values)
			propertyList.add(new NameValuePair(name, value));
		return this;
	}
	
	public HttpRequestInfo setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}
	
	public boolean isProxy()
	{
		return proxy!=null;
	}
	
	public HttpRequestInfo proxySocketAddress(SocketAddress socketAddress) {
		this.proxy = new Proxy(Proxy.Type.HTTP, socketAddress);		
		return this;
	}
	
	public HttpRequestInfo proxySocketAddress(String ip, int port) {
		// A blank ip or a negative port leaves any earlier proxy in place instead of failing.
		if(!StringUtil.isEmpty(ip) && port>=0){
			proxySocketAddress(new InetSocketAddress(ip, port));
		}		
		return this;
	}
	
	public Proxy getProxy() {
		return proxy;
	}

	public List<NameValuePair> getPropertyList() {
		return propertyList;
	}

	public String getUrl() {
		return url;
	}

	public List<NameValuePair> getParameterList() {
		return parameterList;
	}

	public String getParameterString() throws Exception{
		StringBuilder parameterString = new StringBuilder();
		for (NameValuePair pair : this.getParameterList()) {			
			parameterString.append(URLEncoder.encode(pair.name, "utf-8")).append("=").append(URLEncoder.encode(StringUtil.toStringNoNull(pair.value), "utf-8")).append("&");
		}
		// Cuts the trailing '&'; e.g. pairs a=1 and b="x y" give "a=1&b=x+y", and an empty list
		// gives an empty string.
		return parameterString.length()==0 ? "" : parameterString.substring(0, parameterString.length()-1) ;
	}

	public int getTimeout() {
		return timeout;
	}
	
	@Override
	public String toString(){
		// Parameters are printed only for POST, since other methods carry them in the URL once
		// sent.
		return proxy+" "+url+(method==RequestMethod.POST?", parameterList:"+parameterList : "")+", propertyList"+propertyList;
	}
	
	
}
