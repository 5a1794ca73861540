/*
 * Checks that ConfigUtil reads a JSON config file into a typed object, binds one into a static
 * field, and calls a bound method again when the file's text changes. Each test first writes its
 * own file under EnvironmentUtil.CONFIG_PATH with write, so no test depends on another's file.
 */
package com.eldanex.base.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Config files are written into EnvironmentUtil.CONFIG_PATH, which the test resource
 * /badu_init.xml names (target/eldanex-config), the first place findConfig looks.
 */
public class ConfigUtilTest {
	/**
	 * Target of bind, which finds it by the name passed as a string, so the two must match.
	 */
	static ProviderConfig provider;

	/**
	 * Records each list it receives, in call order, so a test can see how often and with what the
	 * bound method ran.
	 */
	static class Receiver {
		final List<List<String>> calls = new ArrayList<List<String>>();

		void setNames(List<String> names) {
			calls.add(names);
		}
	}

	/**
	 * Creates the folder if needed and overwrites any earlier file of that name, as UTF-8.
	 */
	private static void write(String name, String text) throws Exception {
		File dir = new File(EnvironmentUtil.CONFIG_PATH);
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readGivesTheTypedConfig() throws Exception {
		// The text has // comments before and inside the object, so read must accept them; the url
		// holds a %s that getUrl fills in.
		write("eldanex_read.json", "// quote provider\n{\n  // through a proxy\n  \"ip\": \"10.0.0.2\",\n"
				+ "  \"port\": 8080,\n  \"url\": \"http://quote.example/%s\"\n}\n");
		ProviderConfig config = ConfigUtil.read("eldanex_read.json", ProviderConfig.class);
		assertEquals("10.0.0.2", config.getIp());
		assertEquals(8080, config.getPort());
		assertEquals("http://quote.example/sh600000", config.getUrl("sh600000"));
	}

	@Test
	public void bindSetsTheFieldBeforeReturning() throws Exception {
		write("eldanex_bind.json", "{\"ip\": \"10.0.0.3\", \"url\": \"https://quote.example/\"}");
		ConfigUtil.bind(ConfigUtilTest.class, "provider", ProviderConfig.class, "eldanex_bind.json");
		assertEquals("10.0.0.3", provider.getIp());
		// The file gives no port, so the expected value is the default for an https URL.
		assertEquals(443, provider.getPort());
	}

	@Test
	public void boundMethodIsCalledAgainOnlyWhenTheTextChanges() throws Exception {
		// TypeToken keeps the generic List<String> type that a plain class literal would lose.
		Type type = new TypeToken<List<String>>() {}.getType();
		write("eldanex_rebind.json", "[\"a\"]\n");
		Receiver receiver = new Receiver();
		ConfigUtil.bindMethod(receiver, "setNames", type, "eldanex_rebind.json");

		// the task ConfigUtil schedules every 10 minutes, run now
		Method task = ConfigUtil.class.getDeclaredMethod("invokeBind", Type.class, String.class,
				ConfigUtil.BindTarget.class);
		// invokeBind is private, hence the reflective access.
		task.setAccessible(true);
		// A target built by hand for the same receiver and method, since bindMethod does not
		// return the one it made.
		ConfigUtil.BindTarget target = new ConfigUtil.BindTarget(receiver, Receiver.class, null, "setNames");
		// Text unchanged since bindMethod, so this run is expected to add no call.
		task.invoke(null, type, "eldanex_rebind.json", target);
		write("eldanex_rebind.json", "[\"a\", \"b\"]\n");
		task.invoke(null, type, "eldanex_rebind.json", target);

		// Exactly two calls: one from bindMethod itself and one after the text changed; the
		// unchanged run adds none.
		assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("a", "b")), receiver.calls);
	}
}
