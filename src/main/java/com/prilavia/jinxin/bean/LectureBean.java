/*
 * Models one lecture message as separate parts: a text, a list of image URLs, an audio clip A and
 * a link card W. getInstance turns a JSON string into the whole tree in one Gson call, and the
 * nested A and W objects are filled from nested JSON objects under the same keys. Any part the
 * JSON lacks stays null, so callers must null-check each part before they use it.
 */
package com.prilavia.jinxin.bean;

import com.google.gson.Gson;
import java.util.ArrayList;

/**
 * A lecture message body (JSON): text c, image urls i, audio a, link card w.
 */
public class LectureBean extends BaseBean {

	private static final long serialVersionUID = 4536397800715933189L;

	/**
	 * Parses a lecture's JSON; throws when it is not a lecture object.
	 */
	public static LectureBean getInstance(String json) {
		// A new Gson is made on every call; a null or empty json string gives null rather than a
		// bean, because Gson.fromJson returns null for those inputs.
		return new Gson().fromJson(json, LectureBean.class);
	}

	private String c;
	/**
	 * A JSON array of strings maps to this list; when the key is absent the field is null, not an
	 * empty list.
	 */
	private ArrayList<String> i;
	private A a;
	private W w;

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public ArrayList<String> getI() {
		return i;
	}

	public void setI(ArrayList<String> i) {
		this.i = i;
	}

	public A getA() {
		return a;
	}

	public void setA(A a) {
		this.a = a;
	}

	/**
	 * w has a getter but no setter, so it is set by parsing rather than through this class's
	 * methods.
	 */
	public W getW() {
		return w;
	}

	/**
	 * Audio: url on the server, filePath on the device, timeLength its length.
	 */
	public static class A extends BaseBean {

		private static final long serialVersionUID = 2631609814153015458L;

		private String url;
		/**
		 * Nothing here ties filePath to url; either one can be null while the other is set.
		 */
		private String filePath;
		/**
		 * No unit is fixed in this class; when the value is absent it reads as 0.
		 */
		private long timeLength;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public long getTimeLength() {
			return timeLength;
		}

		public void setTimeLength(long timeLength) {
			this.timeLength = timeLength;
		}
	}

	/**
	 * Link card: text c, url u, picture url p, title t.
	 */
	public static class W extends BaseBean {

		private static final long serialVersionUID = 3849718840564421281L;

		/**
		 * Unlike the top-level W in this package, p here is a single String rather than a list, so
		 * the two classes cannot parse the same JSON interchangeably.
		 */
		private String c;
		private String u;
		private String p;
		private String t;

		public String getC() {
			return c;
		}

		public void setC(String c) {
			this.c = c;
		}

		public String getU() {
			return u;
		}

		public void setU(String u) {
			this.u = u;
		}

		public String getP() {
			return p;
		}

		public void setP(String p) {
			this.p = p;
		}

		public String getT() {
			return t;
		}

		public void setT(String t) {
			this.t = t;
		}
	}
}
