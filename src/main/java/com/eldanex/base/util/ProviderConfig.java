/*
 * Describes a remote provider: a proxy host and port, a URL format pattern and optional OAuth
 * consumer credentials. addRequestInfo points a request at the formatted URL through that proxy
 * and appends OAuth 1 signature pairs. It falls back to EnvironmentUtil credentials when either of
 * its own is missing.
 */
package com.eldanex.base.util;

public class ProviderConfig {
	
	String ip;
	Integer port;
	String url;
	String consumerKey,consumerSecret,encryptType;
	
	
	public ProviderConfig() {
	}
	
	public ProviderConfig(String ip, int port, String url) {
		this.ip = ip;
		this.port = port;
		this.url = url;
	}

	public ProviderConfig setIp(String ip) {
		this.ip = ip;
		return this;
	}
	
	public ProviderConfig setPort(Integer port) {
		this.port = port;
		return this;
	}
	
	public ProviderConfig setUrl(String url) {
		this.url = url;
		return this;
	}
	
	public String getIp() {
		return ip;
	}
	
	public int getPort() {
		if(port==null){
			// Defaults to 443 for URLs starting with "https", else 80, and stores that default in
			// the field.
			port = url.startsWith("https")?443:80;
		}
		
		return port;
	}
	
	public String getUrl(Object...args) {
		return String.format(url, args);
	}
	
	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public String getEncryptType() {
		return encryptType;
	}

	@Override
	public String toString() {		
		return ip+":"+port+" "+url+" "+consumerKey+" "+consumerSecret;
	}
	

	public HttpRequestInfo addRequestInfo(HttpRequestInfo request, Object...urlAdd) throws Exception {
		request.setUrl(getUrl(urlAdd)).proxySocketAddress(getIp(), getPort());
		String consumerKey = getConsumerKey();
		String consumerSecret = getConsumerSecret();
		if(consumerKey==null || consumerSecret==null){
			consumerKey = EnvironmentUtil.getConsumerKey();
			consumerSecret = EnvironmentUtil.getConsumerSecret();
		}
		
		// Signing comes after the URL and parameters are set, since both enter the signature.
		request.addParameter(SecurityUtil.getOauth1Parameter(request.url, request.getMethod(), request.getParameterList(), consumerKey, consumerSecret, ""));		
		return request;
	}
	
	
	

}
