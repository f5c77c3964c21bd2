package com.ibm.workplace.dip.data;

/**
 * A feature tagged with the UNID of a document, as FeatureVector.getFeatures() gives it.
 */
public class DIPKey {
	private String key;
	private String unid;

	public DIPKey(String key, String unid) {
		this.key = key;
		this.unid = unid;
	}

	public String getKey() {
		return this.key;
	}

	public String getUNID() {
		return this.unid;
	}

	/**
	 * @return the feature of a key that FeatureVector.getFeatures() gives, tagged or not
	 */
	public static String getKeyString(Object key) {
		return key instanceof DIPKey ? ((DIPKey) key).getKey() : (String) key;
	}
}
