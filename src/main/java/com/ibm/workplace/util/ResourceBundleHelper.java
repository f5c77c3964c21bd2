/*
 * Loads a named resource bundle once, when constructed, and reads its strings by key.
 */
package com.ibm.workplace.util;

import java.util.ResourceBundle;

public class ResourceBundleHelper {
	private ResourceBundle bundle;

	public ResourceBundleHelper(String bundleName) {
		this.bundle = ResourceBundle.getBundle(bundleName);
	}

	public String getString(String key) {
		return this.bundle.getString(key);
	}
}
