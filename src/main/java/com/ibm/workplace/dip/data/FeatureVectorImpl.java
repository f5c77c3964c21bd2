/*
 * Keeps counts in one map keyed by feature and document tags in a second map. A feature has a tag
 * only while both maps hold it. Increments, decrements and vector sums all go through the
 * three-argument setFeatureCount. getFeatures presents the count map's keys and wraps tagged ones
 * in DIPKey.
 */
package com.ibm.workplace.dip.data;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FeatureVectorImpl implements FeatureVector {
	private HashMap counts = new HashMap();
	/**
	 * Holds an entry only for tagged features; removeFeatureCount and the iterator's remove clear
	 * it together with the count.
	 */
	private HashMap tags = new HashMap();

	public double getFeatureCount(String feature) {
		Double count = (Double) this.counts.get(feature);
		return count == null ? 0 : count.doubleValue();
	}

	/**
	 * Keeps the feature's tag, if it has one.
	 */
	public void setFeatureCount(String feature, double count) {
		this.setFeatureCount(feature, count, null);
	}

	public void setFeatureCount(String feature, double count, String unid) {
		this.counts.put(feature, Double.valueOf(count));
		if (unid != null)
			this.tags.put(feature, unid);
	}

	public void incFeatureCount(String feature) {
		// A missing feature reads as 0, so incrementing it stores 1.0 and decrementing it stores
		// -1.0; neither removes the feature.
		this.setFeatureCount(feature, this.getFeatureCount(feature) + 1);
	}

	public void decFeatureCount(String feature) {
		this.setFeatureCount(feature, this.getFeatureCount(feature) - 1);
	}

	public void removeFeatureCount(String feature) {
		this.counts.remove(feature);
		this.tags.remove(feature);
	}

	public int size() {
		return this.counts.size();
	}

	public Set getFeatures() {
		// The view reads the live maps on every call, and each next builds a new DIPKey for a
		// tagged feature.
		return new AbstractSet() {
			public int size() {
				return counts.size();
			}

			public Iterator iterator() {
				final Iterator iter = counts.keySet().iterator();
				return new Iterator() {
					private String last;

					public boolean hasNext() {
						return iter.hasNext();
					}

					public Object next() {
						this.last = (String) iter.next();
						String unid = (String) tags.get(this.last);
						return unid == null ? (Object) this.last : new DIPKey(this.last, unid);
					}

					public void remove() {
						iter.remove();
						// last is the key that next just returned, so the tag is dropped together
						// with its count.
						tags.remove(this.last);
					}
				};
			}
		};
	}

	public void addVector(FeatureVector fv) {
		this.combine(fv, 1);
	}

	public void subtractVector(FeatureVector fv) {
		this.combine(fv, -1);
	}

	/**
	 * Adds sign times each count of fv, carrying fv's tags.
	 */
	private void combine(FeatureVector fv, int sign) {
		for (Iterator iter = fv.getFeatures().iterator(); iter.hasNext();) {
			Object key = iter.next();
			String feature = DIPKey.getKeyString(key);
			String unid = key instanceof DIPKey ? ((DIPKey) key).getUNID() : null;
			// Example: with a=2 here and a=3 tagged M1 in fv, adding gives a=5 tagged M1 and
			// subtracting gives a=-1 tagged M1; a result of 0 stays as a feature.
			this.setFeatureCount(feature, this.getFeatureCount(feature) + sign * fv.getFeatureCount(feature), unid);
		}
	}
}
