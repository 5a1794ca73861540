/*
 * Serves ConfigHandler from an in-process HTTP server on a free loopback port, then checks three
 * things: the remote path of ConfigUtil.read, that a request signed with a wrong OAuth 1 secret is
 * answered 400, and that a ProviderConfig with proxy settings signs and sends a POST. The server
 * and the base config file are set up once for the class and removed after all its tests.
 */
package com.eldanex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldanex.base.BusinessException;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.ConfigHandler;

/**
 * Remote configs from the stand-in config server (stubserver.ConfigHandler). It runs here on a
 * port of its own (HttpStub's copy on :80 may belong to Robolectric's sandbox, out of reach of a
 * plain test), named by the base_util_config.conf written into CONFIG_PATH; stubs/hosts maps
 * config.example to 127.0.0.1. The consumer key "YOUR_CONSUMER_KEY.test" belongs to the
 * consumer YOUR_CONSUMER_KEY of stubs/server/config/consumers.conf.
 */
public class EnvironmentUtilTest {
	static final String NAME = "remote_provider.json";
	static HttpServer server;
	static String remoteUrl;
	static File baseConfig;

	@BeforeClass
	public static void startConfigServer() throws Exception {
		// Port 0 lets the system choose a free port; the chosen one is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/info/config", new ConfigHandler());
		server.start();
		// The URL keeps the host name and adds the chosen port, so each run points at its own
		// server.
		remoteUrl = "http://config.example:" + server.getAddress().getPort() + "/info/config";
		File dir = new File(EnvironmentUtil.CONFIG_PATH);
		dir.mkdirs();
		// The file ConfigUtil reads to find the remote server and the key and secret it signs
		// with.
		baseConfig = new File(dir, "base_util_config.conf");
		String text = "# the config server of this test\nremoteUrl=" + remoteUrl
				+ "\nconsumerKey=YOUR_CONSUMER_KEY.test\nconsumerSecret=YOUR_CONSUMER_SECRET\n";
		Files.write(baseConfig.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stopConfigServer() {
		server.stop(0);
		// Deleted so the remote settings do not outlast this class.
		baseConfig.delete();
	}

	@Test
	public void remoteConfigIsFetchedAndKeptInTheBackupFolder() throws Exception {
		File backup = new File(EnvironmentUtil.getApplicationPath() + File.separator + "baduHome/remote/" + NAME);
		// Cleared first, so the last assertion proves that this read wrote the backup.
		backup.delete();
		ProviderConfig provider = ConfigUtil.read(NAME, ProviderConfig.class);
		assertEquals("127.0.0.1", provider.getIp());
		assertEquals("http://config.example/info/config", provider.getUrl());
		assertTrue(backup.isFile());
	}

	@Test
	public void wrongSignatureIsRefused() throws Exception {
		HttpRequestInfo request = new HttpRequestInfo().setUrl(remoteUrl).addParameter("name", NAME);
		// Right key but wrong secret, so the server must refuse the signature.
		request.addParameter(SecurityUtil.getOauth1Parameter(request.getUrl(), request.getMethod(),
				request.getParameterList(), "YOUR_CONSUMER_KEY", "not-the-secret", ""));
		HttpResponseInfo response = HttpUtil.request(request);
		assertEquals(400, response.getCode());
		// A 400 response must throw from getSuccessContent, carrying the same status.
		try {
			response.getSuccessContent();
			fail("a refused request has no success content");
		} catch (BusinessException e) {
			assertEquals(400, e.getStatus());
		}
	}

	@Test
	public void signedPostGoesThroughTheProvidersProxy() throws Exception {
		// provider.example is not in stubs/hosts: only the proxy can reach it
		ProviderConfig provider = new Gson().fromJson("{ip: '127.0.0.1', port: " + server.getAddress().getPort()
				+ ", url: 'http://provider.example/info/config',"
				+ " consumerKey: 'YOUR_CONSUMER_KEY', consumerSecret: 'YOUR_CONSUMER_SECRET'}", ProviderConfig.class);
		HttpRequestInfo request = provider.addRequestInfo(new HttpRequestInfo().setMethod(RequestMethod.POST)
				.addParameter("name", NAME));
		HttpResponseInfo response = HttpUtil.request(request);
		// The expected body is the file ConfigHandler serves for this name, read straight from its
		// folder.
		String served = new String(Files.readAllBytes(new File(ConfigHandler.DEFAULT_DIR, NAME).toPath()),
				StandardCharsets.UTF_8);
		assertEquals(served, response.getSuccessContent());
		// For a POST the signed parameters go in the body, so the URL gains no query string.
		assertFalse(request.getUrl().contains("?"));
	}
}
