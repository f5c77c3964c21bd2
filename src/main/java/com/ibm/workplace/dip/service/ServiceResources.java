package com.ibm.workplace.dip.service;

import com.ibm.workplace.util.ResourceBundleHelper;

public class ServiceResources
{
	private static final String RESOURCE_BUNDLE_NAME = "com.ibm.workplace.dip.service.service";
	/**
	 * The helper is built once, when the class loads. RESOURCE_BUNDLE_NAME is also the loggers'
	 * bundle name, so the two must change together.
	 */
	private static final ResourceBundleHelper s_bundleHelper = new ResourceBundleHelper(RESOURCE_BUNDLE_NAME);

	private ServiceResources()
	{
	}

	public static final ResourceBundleHelper get()
	{
		return s_bundleHelper;
	}

}
