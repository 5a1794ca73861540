/*
 * Locates configuration files and reports where classes were loaded from. findConfig tries the
 * locations in this order: the directory named in /badu_init.xml, WEB-INF/baduHome, a signed HTTP
 * fetch for names starting with "remote_", the remote backup directory, and then the classpath.
 * The fetch saves the response into the backup directory, and the backup step returns it. The
 * credentials and endpoint for that fetch are read once, lazily, from base_util_config.conf into
 * the static fields. The remaining methods list the classpath locations of a resource and work out
 * a class's version.
 */
package com.eldanex.base.util;

import com.eldanex.base.BusinessException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvironmentUtil {
	static Logger logger = LoggerFactory.getLogger(EnvironmentUtil.class);
	private static final Pattern VERSION_PATTERN = Pattern.compile("([0-9][0-9\\.\\-]*).*\\.jar");

	/**
	 * Stays null until readBaseConfig runs, and that null check is what makes the base config load
	 * only once.
	 */
	private static String consumerKey;
	private static String consumerSecret;
	private static String remoteUrl;
	private static String tokenSecret = "";

	/**
	 * Computed once during class initialisation and declared after logger, because static fields
	 * initialise in textual order and getConfigPath logs on failure. It is null when
	 * /badu_init.xml is missing or unreadable, and findConfig then skips its first location.
	 */
	public static final String CONFIG_PATH = getConfigPath();

	public static String getJarInfo(Class<?> clazz) {
		Set<String> pathSet = getResourcesPath(clazz.getName().replace('.', '/') + ".class");
		// Gives the simple name, the number of classpath locations holding the class file, the
		// version and the set of locations, for example "Gson 1 2.8.5 [...]".
		return clazz.getSimpleName() + " " + pathSet.size() + " " + getVersion(clazz, "0.0.0") + " " + pathSet;
	}

	public static void checkDuplicate(String path) {
		Set<String> files = getResourcesPath(path);
		// Logs only when the same resource path is found in more than one location; nothing is
		// thrown.
		if (files.size() > 1) {
			logger.error("#Duplicate class " + path + " in " + files.size() + " jar " + files);
		}
	}

	public static void checkDuplicate(Class<?> clazz) {
		checkDuplicate(clazz.getName().replace('.', '/') + ".class");
	}

	/**
	 * Collects the file part of each URL the context class loader returns, so equal locations
	 * collapse in the set. On error the failure is logged and whatever was collected so far is
	 * returned.
	 */
	public static Set<String> getResourcesPath(String path) {
		Set<String> files = new HashSet<String>();
		try {
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if (url != null) {
					String file = url.getFile();
					if (file != null && file.length() > 0) {
						files.add(file);
					}
				}
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
		return files;
	}

	/**
	 * Tries the package's implementation version, then its specification version, then the jar
	 * file name; any exception along the way returns defaultVersion.
	 */
	public static String getVersion(Class<?> clazz, String defaultVersion) {
		try {
			String ret = clazz.getPackage().getImplementationVersion();
			if (ret == null || ret.isEmpty()) {
				ret = clazz.getPackage().getSpecificationVersion();
				if (ret == null || ret.isEmpty()) {
					String file = clazz.getProtectionDomain().getCodeSource().getLocation().getFile();
					if (file != null && file.length() > 0) {
						Matcher matcher = VERSION_PATTERN.matcher(file);
						// Keeps group 1 of the last match. Example: "/lib/gson-2.8.5.jar" yields
						// "2.8.5", because the group backtracks to leave ".jar" for the rest of
						// the pattern.
						while (matcher.find() && matcher.groupCount() > 0) {
							ret = matcher.group(1);
						}
					}
					if (ret == null || ret.length() == 0) {
						ret = defaultVersion;
					}
				}
			}
			return ret;
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			try {
				return defaultVersion;
			} catch (Throwable e1) {
				logger.error(e1.getMessage(), e1);
			}
		}
		return defaultVersion;
	}

	public static URL findConfig(String name, Class<?> clazz) {
		URL url = null;
		File file;

		if (CONFIG_PATH != null) {
			file = new File(CONFIG_PATH + File.separator + name);
			if (file.isFile()) {
				try {
					// A successful step sets url, and each later step runs only while url is still
					// null, so the first location that holds the file wins.
					url = new URL("File:" + file.getCanonicalPath());
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		if (url == null) {
			file = new File(getApplicationPath() + File.separator + "baduHome/" + name);
			if (file.isFile()) {
				try {
					url = new URL("File:" + file.getCanonicalPath());
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		// Only names starting with "remote_" are fetched over HTTP. The fetch does not set url; it
		// writes the response into the backup directory, and the next step picks it up from there.
		if (url == null && name.startsWith("remote_")) {
			HttpRequestInfo httpRequestInfo = null;
			try {
				httpRequestInfo = getHttpRequestInfo(name).setTimeout(5000);
				HttpResponseInfo request = HttpUtil.request(httpRequestInfo);
				String text = request.getSuccessContent();
				// A response without the "badu_server" header is rejected, so nothing is written
				// and only an earlier backup can be used.
				if (request.getHeaderFields().containsKey("badu_server")) {
					logger.info("#config_access_url_success url配置文件访问成功 " + httpRequestInfo.getUrl());
					try {
						String dir = getRemoteBackDir();
						File fileDir = new File(dir);
						fileDir.mkdirs();
						File fileName = new File(dir + name);
						FileWriter writer = new FileWriter(fileName);
						writer.write(text);
						writer.close();
					} catch (Exception e) {
						logger.debug("write fail WEB-INF/baduHome/remote/" + name + " " + e);
					}
				} else {
					throw new BusinessException("#remote_error fail 失败！链接被劫持 " + text);
				}
			} catch (Exception e) {
				// Both a failed request and the rejection above are logged at debug level, and the
				// search falls through to the backup copy.
				logger.debug("http config fail {} {}", name + " " + e, httpRequestInfo);
			}
		}
		if (url == null) {
			file = new File(getRemoteBackDir() + name);
			if (file.isFile()) {
				try {
					url = new URL("File:" + file.getCanonicalPath());
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		if (url == null) {
			url = Thread.currentThread().getContextClassLoader().getResource(name);
		}
		if (url == null && clazz != null) {
			// Class.getResource resolves the name relative to clazz's package unless it starts
			// with "/".
			url = clazz.getResource(name);
		}

		logger.info("读取配置文件：" + name + " 位置 " + url);
		// Returns null when no location holds the file.
		return url;
	}

	private static String getRemoteBackDir() {
		return getApplicationPath() + File.separator + "baduHome/remote/";
	}

	private static HttpRequestInfo getHttpRequestInfo(String name) throws Exception {
		readBaseConfig();
		// The "name" parameter is added before the OAuth1 parameters are computed, so the
		// signature covers it.
		HttpRequestInfo request = new HttpRequestInfo().setUrl(remoteUrl).addParameter("name", name);
		request.addParameter(SecurityUtil.getOauth1Parameter(request.getUrl(), request.getMethod(), request.getParameterList(),
				consumerKey, consumerSecret, tokenSecret));
		return request;
	}

	private static void readBaseConfig() {
		if (consumerKey == null) {
			consumerKey = "YOUR_CONSUMER_KEY";
			consumerSecret = "YOUR_CONSUMER_SECRET";
			remoteUrl = "http://config.example/info/config";

			try {
				// This name does not start with "remote_", so the lookup cannot recurse into a
				// remote fetch. If the file is absent, url is null, the exception is caught and
				// the defaults set above remain.
				URL url = findConfig("base_util_config.conf", EnvironmentUtil.class);
				InputStream in = url.openStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = br.readLine()) != null) {
					logger.debug(line);
					// Lines are checked for "//" and "#" before trimming, so an indented comment
					// line is still parsed as key=value.
					if (!line.startsWith("//") && !line.startsWith("#")) {
						// The value is everything after the first "="; a line without one is skipped.
						String[] split = line.trim().split("=", 2);
						logger.debug("{}", split);
						if (split.length < 2) {
							continue;
						}
						// Example: "  consumerKey = ab=c " gives the name "consumerKey" and the
						// value "ab=c".
						String name = split[0].trim();
						if (name.equals("consumerKey")) {
							consumerKey = split[1].trim();
						}
						if (name.equals("consumerSecret")) {
							consumerSecret = split[1].trim();
						}
						if (name.equals("remoteUrl")) {
							remoteUrl = split[1].trim();
						}
					}
				}
			} catch (Exception e) {
				logger.info("读取配置文件出错。");
			}
			// Only a fixed mask is logged in place of the key, and the secret is not logged.
			logger.info("基础参数：source:{}, key:{}", consumerKey, "******");
			logger.info("基础参数：remoteUrl:{}", remoteUrl);
		}
	}

	private static String getConfigPath() {
		String text;
		try {
			InputStream in = EnvironmentUtil.class.getResourceAsStream("/badu_init.xml");
			SAXReader reader = new SAXReader();
			// no external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(in);
			// The root element's text is used as a directory path in findConfig.
			text = doc.getRootElement().getText();
		} catch (Throwable e) {
			text = null;
			logger.info("#token /badu_init.xml 配置文件打开失败，忽略读取该文件 " + e);
		}
		
		return 	text;
	}

	public static String getApplicationPath() {
		String file = EnvironmentUtil.class.getProtectionDomain().getCodeSource().getLocation().getFile();
		if (file.startsWith("file:")) {
			file = file.substring("file:".length());
		}
		// Keeps the path up to and including its last "WEB-INF"; example:
		// "/opt/app/WEB-INF/lib/util.jar" gives "/opt/app/WEB-INF".
		return file.substring(0, file.lastIndexOf("WEB-INF") + "WEB-INF".length());
	}

	/**
	 * Ends every line with "\n", the last one included, and decodes with the platform default
	 * charset. A null url, which findConfig returns when nothing is found, fails at openStream
	 * with NullPointerException.
	 */
	public static String getUrlContent(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			return sb.toString();
		} finally {
			// The stream is closed in finally, so it is closed even when a read fails.
			in.close();
		}
	}

	/**
	 * Both getters return null until readBaseConfig has run, and only a remote fetch runs it.
	 */
	public static String getConsumerKey() {
		return consumerKey;
	}

	public static String getConsumerSecret() {
		return consumerSecret;
	}

}
