package org.jivesoftware.jbit.base.util;

/**
 * Class loader lookup for classpath resources.
 */
public class ClassUtil {

	/**
	 * The current thread's context class loader, or the loader of this class when there is none.
	 */
	public static ClassLoader getDefaultClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassUtil.class.getClassLoader();
		}
		return loader;
	}

}
