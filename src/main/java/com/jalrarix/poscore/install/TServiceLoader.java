/*
 * Lazily created, process-wide cache that holds one object per key class. On first request, the
 * object is built by reflection from the class registered for that key in configs.
 */
package com.jalrarix.poscore.install;

import java.util.HashMap;
import java.util.Iterator;

final class TServiceLoader {
	private static TServiceLoader instance = null;
	private final HashMap<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final HashMap<Class<?>, Class<?>> configs = new HashMap<Class<?>, Class<?>>();

	private TServiceLoader() {

	}

	final static TServiceLoader getInstance() {
		if (instance == null) {
			instance = new TServiceLoader();
		}
		return instance;
	}

	final <T> T getService(Class<?> impl) {
		Object object = services.get(impl);
		if (object == null) {
			Class<?> servicClass = configs.get(impl);
			try {
				// This needs an accessible no-arg constructor. On failure the stack trace is
				// printed, null is returned and nothing is cached, so a later call tries again.
				object = servicClass.newInstance();
				services.put(impl, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (T) object;
	}

	final Iterator<Object> getServices() {
		return services.values().iterator();
	}

	/**
	 * Only the cached instances are dropped and configs is kept, so the next getService call
	 * builds a fresh object.
	 */
	final void clear() {
		services.clear();
	}
}
