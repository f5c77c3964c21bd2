package com.ibm.workplace.dip.service;

import com.ibm.workplace.util.ResourceBundleHelper;

public class ServiceResources
{
	private static final String RESOURCE_BUNDLE_NAME = "com.ibm.workplace.dip.service.service";
	/**
	 * The helper is built once, when the class loads. Its literal repeats RESOURCE_BUNDLE_NAME and
	 * the loggers' bundle name, so all of these must change together.
	 */
	private static final ResourceBundleHelper s_bundleHelper = new ResourceBundleHelper("com.ibm.workplace.dip.service.service");

	private ServiceResources()
	{
	}

	public static final ResourceBundleHelper get()
	{
		return s_bundleHelper;
	}

}
