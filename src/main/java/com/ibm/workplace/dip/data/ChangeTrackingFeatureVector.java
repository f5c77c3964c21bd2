package com.ibm.workplace.dip.data;

public interface ChangeTrackingFeatureVector extends FeatureVector {

	/**
	 * Drops every feature not set or changed since this vector was made.
	 */
	public void removeUntouchedEntries();
}
