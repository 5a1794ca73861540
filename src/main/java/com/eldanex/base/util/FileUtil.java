/*
 * Small file helpers: File creation with debug logging, reading a file line by line or as one
 * text, recursive directory walks that hand results to callbacks, and byte copying. eachDir visits
 * a directory before its subdirectories and passes each directory path with the files directly in
 * it. eachFile passes every regular file under a root, one at a time.
 */
package com.eldanex.base.util;

import com.eldanex.base.function.Function1;
import com.eldanex.base.function.Function2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
	static Logger log = LoggerFactory.getLogger(FileUtil.class);

	/**
	 * 接受一个文件名称，返回一个文件
	 */
	public static File getInstanceFile(String pathname) {
		File file = new File(pathname);
		// The guard skips the isDirectory and exists checks in fileLog when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug(fileLog(file));
		}
		return file;
	}

	private static File getInstanceFile(URI uri) {
		File file = new File(uri);
		if (log.isDebugEnabled()) {
			log.debug(fileLog(file));
		}
		return file;
	}

	public static Writer getInstanceWriter(String pathname) throws IOException {
		// FileWriter truncates an existing file and writes in the platform default charset.
		return new FileWriter(getInstanceFile(pathname));
	}

	private static String fileLog(File file) {
		String message;
		if (file.isDirectory()) {
			message = "已打开文件夹：" + file.getAbsoluteFile();
		} else {
			String status = file.exists() ? "已打开文件:" : "请求文件不存在：";
			message = status + file.getAbsolutePath();
		}
		return message;
	}

	public static File readFile(String name, Class<?> clazz) throws Exception {
		// The name resolves relative to clazz's package unless it starts with "/". new File(URI)
		// accepts only "file:" URIs, so a resource inside a jar throws IllegalArgumentException.
		final URL resource = clazz.getResource(name);
		if (resource == null) {
			throw new Exception("文件目录：" + ClassLoader.getSystemResource(".") + "的类" + clazz + "文件不存在："
					+ name);
		}
		return getInstanceFile(resource.toURI());
	}

	public static void main(String[] args) {
		final Class<?> clazz = FileUtil.class;
		URL re = ClassLoader.getSystemResource("./");
		log.debug(re.toString());
		InputStream in = clazz.getResourceAsStream("xxxx");
		log.debug(in.toString());

	}

	/**
	 * Lines go to fun1 in file order without their terminators, and its return value is ignored,
	 * so it can return null.
	 */
	public static void eachLines(String pathname, Function1<Void, String> fun1) throws Exception {
		FileReader reader = new FileReader(getInstanceFile(pathname));
		BufferedReader br = new BufferedReader(reader);
		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			fun1.apply(line);
		}
		br.close();
	}

	/**
	 * Every line, the last one included, ends with "\n" in the result; example: "a\r\nb" becomes
	 * "a\nb\n".
	 */
	public static String getText(String pathname) throws Exception {
		StringBuilder sb = new StringBuilder();
		FileReader reader = new FileReader(getInstanceFile(pathname));
		BufferedReader br = new BufferedReader(reader);
		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			sb.append(line);
			sb.append("\n");
		}
		br.close();
		return sb.toString();
	}

	/**
	 * A null root does nothing, and an unreadable directory returns before fn is called. A
	 * directory with no files still gets a call with an empty list. Example: /d holding a.txt and
	 * sub/b.txt gives fn("/d/", [a.txt]) and then fn("/d/sub/", [b.txt]).
	 */
	public static void eachDir(File fileRoot, Function2<Void, String, List<File>> fn) throws Exception {
		if (fileRoot != null) {
			List<File> fileList = new ArrayList<File>();
			List<File> dirList = new ArrayList<File>();
			final File[] files = fileRoot.listFiles();
			if (files == null) {
				return;
			}
			for (final File file : files) {
				if (file.isFile()) {
					fileList.add(file);
				} else if (file.isDirectory()) {
					dirList.add(file);
				}
			}
			fn.apply(fileRoot.getAbsolutePath() + File.separator, fileList);
			for (final File file : dirList) {
				eachDir(file, fn);
			}
		}
	}

	public static void eachFile(File fileRoot, Function1<Void, File> fn) throws Exception {
		// Visiting order follows listFiles, which guarantees no order; a root that is neither a
		// file nor a directory is only logged.
		if (fileRoot.isFile()) {
			fn.apply(fileRoot);
		} else if (fileRoot.isDirectory()) {
			// listFiles() returns null for a directory that cannot be read.
			final File[] files = fileRoot.listFiles();
			if (files == null) {
				return;
			}
			for (final File file : files) {
				eachFile(file, fn);
			}
		} else {
			log.info("non-existent： " + fileRoot);
		}
	}

	public static void copy(File src, File dest) throws Exception {
		// Creates the parent directories of dest before opening it.
		new File(dest.getParent()).mkdirs();
		FileInputStream fin = new FileInputStream(src);
		FileOutputStream fout = new FileOutputStream(dest);
		byte[] bs = new byte[1024];
		int len = 0;
		// len starts at 0, so the first write is empty. Each pass then writes the bytes from the
		// previous read, and the loop stops when read returns -1 at end of stream.
		while (len != -1) {
			fout.write(bs, 0, len);
			len = fin.read(bs);
		}
		fout.close();
		fin.close();
	}

}
