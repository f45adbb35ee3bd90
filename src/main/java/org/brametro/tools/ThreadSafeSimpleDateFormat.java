package org.brametro.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A {@link SimpleDateFormat} that several threads may use at once (one copy per thread).
 */
public class ThreadSafeSimpleDateFormat {

	private final String pattern;
	/**
	 * One SimpleDateFormat must not be used by several threads at once. Each thread gets its own
	 * copy, made on its first format call.
	 */
	private final ThreadLocal<SimpleDateFormat> formats = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// pattern is read here, at a thread's first get, after the constructor has set it.
			return new SimpleDateFormat(pattern);
		}
	};

	public ThreadSafeSimpleDateFormat(String pattern) {
		this.pattern = pattern;
	}

	public String format(Date date) {
		return formats.get().format(date);
	}
}
