/*
 * A feature vector that remembers which features were set after it was built. A caller can copy an
 * old vector, write the features that are still current and then drop all the others with
 * removeUntouchedEntries.
 */
package com.ibm.workplace.dip.data;

import java.util.HashSet;
import java.util.Iterator;

public class ChangeTrackingFeatureVectorImpl extends FeatureVectorImpl implements ChangeTrackingFeatureVector {
	private HashSet touched = new HashSet();

	/**
	 * Starts with fv's features, none of them touched.
	 */
	public ChangeTrackingFeatureVectorImpl(FeatureVector fv) {
		this.addVector(fv);
		// addVector copies each feature through the overridden setFeatureCount, which marks it
		// touched, so the set is emptied afterwards.
		this.touched.clear();
	}

	public void setFeatureCount(String feature, double count, String unid) {
		super.setFeatureCount(feature, count, unid);
		this.touched.add(feature);
	}

	public void removeUntouchedEntries() {
		for (Iterator iter = this.getFeatures().iterator(); iter.hasNext();) {
			if (!this.touched.contains(DIPKey.getKeyString(iter.next())))
				iter.remove();
		}
	}
}
