/*
 * Loads JSON configuration files through EnvironmentUtil.findConfig, drops whole-line "//"
 * comments and parses the rest with Gson. The bind methods attach a file to a field or a
 * one-argument method, set by reflection through BindTarget. Each binding loads once at call time
 * and then reloads on a shared scheduled pool. BIND_CONFIG_CACHE holds the last text per target
 * key and serves two purposes: refusing a second binding of the same target, and skipping reloads
 * whose text has not changed.
 */
package com.eldanex.base.util;

import com.google.gson.Gson;
import com.eldanex.base.BusinessException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtil {
	static final String LINE_BREAK = "\n";
	/**
	 * Used with timeUnit as both the initial delay and the interval of the reload task, so reloads
	 * start 10 minutes after binding and repeat every 10 minutes.
	 */
	static final int period = 10;

	static Logger logger = LoggerFactory.getLogger(ConfigUtil.class);

	static final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(5);

	/**
	 * Maps a BindTarget key to the raw text last loaded for it; verify and invokeBind both read
	 * it.
	 */
	private static Map<String, String> BIND_CONFIG_CACHE = new HashMap<String, String>();

	static final TimeUnit timeUnit = TimeUnit.MINUTES;

	
	/**
	 * Any failure, including a name findConfig cannot locate, is rethrown as a RuntimeException
	 * naming the file.
	 */
	public static <T> T read(String fileName, final Type typeOfT) {
		try {
			final String text = readText(fileName);
			return getObjectByText(typeOfT, text);
		} catch (Exception e) {
			throw new RuntimeException("配置文件读取错误 " + fileName, e);
		}
	}

	private static <T> T getObjectByText(final Type typeOfT, final String text) {
		logger.debug("#read_config_content 配置文件内容：{}", text);
		return new Gson().fromJson(removeComments(text), typeOfT);
	}

	public static String readText(String fileName) throws IOException {
		URL url = EnvironmentUtil.findConfig(fileName, null);
		logger.info("#read_config_name 读取配置文件 {} path: {}", fileName, url);
		String text = EnvironmentUtil.getUrlContent(url);
		return text;
	}

	/**
	 * Passes no target object, so the field has to be static for Field.set with a null object to
	 * succeed; the same holds for the method variants.
	 */
	public static void bind(Class<?> clazz, String columnName, final Type typeOfT, final String fileName) {
		bind(new BindTarget(null, clazz, columnName, null), typeOfT, fileName);
	}

	public static void bind(Object obj, String columnName, final Type typeOfT, final String fileName) {
		bind(new BindTarget(obj, obj.getClass(), columnName, null), typeOfT, fileName);
	}

	public static void bindMethod(Class<?> clazz, String methodName, final Type typeOfT, final String fileName) {
		bind(new BindTarget(null, clazz, null, methodName), typeOfT, fileName);
	}

	public static void bindMethod(Object obj, String methodName, final Type typeOfT, final String fileName) {
		bind(new BindTarget(obj, obj.getClass(), null, methodName), typeOfT, fileName);
	}

	/**
	 * Order matters: verify rejects a target already cached, the first invokeBind runs on the
	 * caller's thread so the value is set before this returns, and only then is the periodic
	 * reload scheduled. Any exception, including the duplicate rejection, is logged and not
	 * propagated to the caller, and a rejected binding schedules no task.
	 */
	private static void bind(final BindTarget bindTarget, final Type typeOfT, final String fileName) {
		try {
			verify(fileName, bindTarget);
			invokeBind(typeOfT, fileName, bindTarget);
			scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					invokeBind(typeOfT, fileName, bindTarget);
				}
			}, period, period, timeUnit);
		} catch (Exception e) {
			logger.error("配置文件绑定失败 " + fileName, e);
		}
	}

	private static void verify(final String fileName, final BindTarget bindTarget) {
		// A key enters the cache only once invokeBind has read its file, so binding the same field
		// or method of the same object again is refused here.
		if (BIND_CONFIG_CACHE.containsKey(bindTarget.key)) {
			throw new RuntimeException("#config_bind_error 该字段已经绑定过了！ " + bindTarget.key + " "
					+ BIND_CONFIG_CACHE.get(bindTarget.key));
		}
	}

	private static void invokeBind(final Type typeOfT, final String fileName,final BindTarget bindTarget) {
		try {
			String oldText = BIND_CONFIG_CACHE.get(bindTarget.key);
			String text = readText(fileName);
			// oldText is null on the first run, so the first load always parses and binds; later
			// runs do nothing while the file text is unchanged.
			if (text.equals(oldText)) {
				logger.info("#config_bind 配置文件内容相等，不需要设置");
			} else {
				logger.info("#config_bind 配置文件内容更新，重新读取");
				// The text is cached before parsing, so text that fails to parse or bind is not
				// tried again until the file changes.
				BIND_CONFIG_CACHE.put(bindTarget.key, text);
				Object result = getObjectByText(typeOfT, text);
				bindTarget.bind(result);
			}
		} catch (Exception e) {
			// Catching here keeps the reload alive, because scheduleAtFixedRate cancels all later
			// runs once a task throws.
			logger.error("#config_bind_error 配置文件绑定 定时读取错误！ {}", fileName + " " + bindTarget.key, e);
		}
	}

	/**
	 * 去除注释
	 */
	private static String removeComments(String content) {
		// Only lines whose trimmed text begins with "//" are dropped, so a comment after a value
		// stays; every kept line gets "\n". Example: "  // port" followed by "{"a":1}" becomes
		// "{"a":1}\n".
		StringBuilder result = new StringBuilder();
		String[] split = content.split(LINE_BREAK);
		for (String line : split) {
			if (!line.trim().startsWith("//")) {
				result.append(line);
				result.append(LINE_BREAK);
			}
		}
		String out = result.toString();
		return out;
	}

	static class BindTarget {
		final Object obj;
		final Field field;
		final Method method;
		final String key;

		/**
		 * Exactly one of fieldName and methodName has to be given. The method is the first
		 * declared method with that name and one parameter, and only members declared on clazz
		 * itself are searched, not inherited ones. When both or neither name is given, or the name
		 * is not found, field and method stay null and the problem is only logged; bind later
		 * throws BusinessException.
		 */
		BindTarget(Object obj, Class<?> clazz, String fieldName, String methodName) {
			Field field = null;
			Method method = null;
			try {
				if (fieldName != null && methodName == null) {
					field = clazz.getDeclaredField(fieldName);
					field.setAccessible(true);
				} else if (methodName != null && fieldName == null) {
					for (Method eachMethod : clazz.getDeclaredMethods()) {
						if (eachMethod.getName().equals(methodName) && eachMethod.getParameterTypes().length == 1) {
							method = eachMethod;
							method.setAccessible(true);
							break;
						}
					}
					if (method == null) {
						logger.error("绑定目标初始化失败 ，方法名未找到:" + clazz + " " + methodName);
					}
				}else{
					logger.error("绑定目标初始化失败 ， 字段 或 方法名 能且仅能绑定一个 fieldName:" + fieldName + " methodName:" + methodName);
				}
			} catch (Throwable e) {
				logger.error("绑定目标初始化失败 " + obj + " " + clazz + " " + fieldName + " " + methodName, e);
			}
			this.obj = obj;
			this.field = field;
			this.method = method;
			// Example: an instance of com.x.A with hash 1b6d3586 bound by field f gives
			// "com.x.A@1b6d3586-private int com.x.A.f-null".
			this.key = clazz.getName() + "@" + ((obj != null) ? Integer.toHexString(obj.hashCode()) : "null") + "-"
					+ field + "-" + method;
		}

		void bind(Object bindValue) throws Exception{
			if(field!=null){
				field.set(obj, bindValue);
			}else if(method!=null){
				method.invoke(obj, bindValue);
			}else{
				throw new BusinessException("未设置绑定对象" + this);
			}
		}
		
		@Override
		public String toString() {
			return obj + " " + field + " " + method + " " + key;
		}
	}
}
