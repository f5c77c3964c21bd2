package com.ibm.workplace.dip.data;

import java.util.Set;

/**
 * Counts per feature, each feature optionally tagged with a document UNID.
 */
public interface FeatureVector {

	/**
	 * @return the count, 0 for a missing feature
	 */
	public double getFeatureCount(String feature);

	public void setFeatureCount(String feature, double count);

	public void setFeatureCount(String feature, double count, String unid);

	public void incFeatureCount(String feature);

	public void decFeatureCount(String feature);

	public void removeFeatureCount(String feature);

	public int size();

	/**
	 * A live set: a tagged feature is a DIPKey, an untagged one its String, and removing through
	 * the iterator removes the feature.
	 */
	public Set getFeatures();

	public void addVector(FeatureVector fv);

	public void subtractVector(FeatureVector fv);
}
