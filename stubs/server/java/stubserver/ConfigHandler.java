package stubserver;

import com.eldanex.base.BusinessException;
import com.eldanex.base.util.NameValuePair;
import com.eldanex.base.util.SecurityUtil;
import com.eldanex.base.util.SetUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the config server that com.eldanex.base.util.EnvironmentUtil fetches "remote_"
 * config files from (remoteUrl of base_util_config.conf, default http://config.example/info/config),
 * which cannot be had here. Mounted at /info/config.
 *
 * GET or POST (form) with name=remote_... and the OAuth 1 parameters: the signature is checked by
 * SecurityUtil's rules (HMAC-SHA1 over method, http://host[:port]/path as the client signed it and
 * the sorted parameters; the consumer key matched with SetUtil.findMatch against the keys of
 * consumers.conf, token secret ""). Answers carry the badu_server header that EnvironmentUtil
 * requires: 200 with the file of that name from stubs/server/config, 400 on a bad signature, 404
 * for a name that is not a remote_ file there.
 */
public class ConfigHandler implements HttpHandler {
	public static final String DEFAULT_DIR = "stubs/server/config";
	static final String CONSUMERS_FILE = "consumers.conf";

	/** Holds the served remote_ files and consumers.conf (lines "consumerKey=consumerSecret"). */
	private final File dir = new File(DEFAULT_DIR);

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status;
		String body;
		try {
			List<NameValuePair> parameters = parameters(exchange);
			String url = "http://" + requestHost(exchange) + exchange.getRequestURI().getPath();
			Map<String, String> consumers = readConsumers();
			String key = SetUtil.findMatch(find(parameters, SecurityUtil.oauthConsumerKey), consumers.keySet());
			SecurityUtil.verifyOauth1Signature(url, exchange.getRequestMethod(), parameters, consumers.get(key), "",
					exchange.getRemoteAddress().getAddress().getHostAddress());
			String name = find(parameters, "name");
			File file = name == null || !name.startsWith("remote_") || name.contains("/") || name.contains("\\")
					? null : new File(dir, name);
			if (file != null && file.isFile()) {
				status = 200;
				body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = "no config " + name;
			}
		} catch (BusinessException e) {
			status = e.getStatus();
			body = e.getMessage();
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The JDK server sends this name as "Badu_server"; HttpResponseInfo looks names up
		// without regard to case.
		exchange.getResponseHeaders().add("badu_server", "config");
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The query parameters, then for a POST the form parameters of the body. */
	static List<NameValuePair> parameters(HttpExchange exchange) throws IOException {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		addForm(result, exchange.getRequestURI().getRawQuery());
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			addForm(result, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
		return result;
	}

	private static void addForm(List<NameValuePair> result, String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int index = pair.indexOf('=');
			String name = index < 0 ? pair : pair.substring(0, index);
			String value = index < 0 ? "" : pair.substring(index + 1);
			result.add(new NameValuePair(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8)));
		}
	}

	private static String find(List<NameValuePair> parameters, String name) {
		for (NameValuePair pair : parameters) {
			if (pair.name.equals(name)) {
				return pair.value;
			}
		}
		return null;
	}

	/** The host as the client named it in its URL, port included (the Host header). */
	private static String requestHost(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return host != null ? host : exchange.getLocalAddress().getHostString();
	}

	private Map<String, String> readConsumers() throws IOException {
		Map<String, String> consumers = new HashMap<String, String>();
		File file = new File(dir, CONSUMERS_FILE);
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				int index = line.indexOf('=');
				if (!line.startsWith("#") && index > 0) {
					consumers.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
		}
		return consumers;
	}
}
