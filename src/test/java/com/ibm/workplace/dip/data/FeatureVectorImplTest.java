/*
 * Checks FeatureVectorImpl arithmetic and tagging, and how ChangeTrackingFeatureVectorImpl prunes
 * untouched entries. Membership in getFeatures tells tagged features, which show as DIPKey, from
 * untagged ones, which show as String.
 */
package com.ibm.workplace.dip.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class FeatureVectorImplTest {

	@Test
	public void addAndSubtractWorkPerFeatureAndCarryTags() {
		FeatureVector fv = new FeatureVectorImpl();
		fv.setFeatureCount("a", 2);
		FeatureVector other = new FeatureVectorImpl();
		other.setFeatureCount("a", 1, "U1");
		other.setFeatureCount("b", 3);
		fv.addVector(other);
		assertEquals(3.0, fv.getFeatureCount("a"), 0);
		assertEquals(3.0, fv.getFeatureCount("b"), 0);
		// Subtracting leaves b at 0 but still present, as the contains check below shows.
		fv.subtractVector(other);
		assertEquals(2.0, fv.getFeatureCount("a"), 0);
		assertEquals(0.0, fv.getFeatureCount("b"), 0);

		// An untagged set keeps the tag; features show as DIPKey when tagged, String when not.
		fv.incFeatureCount("a");
		assertEquals(3.0, fv.getFeatureCount("a"), 0);
		assertTrue(fv.getFeatures().contains("b"));
		assertFalse(fv.getFeatures().contains("a"));
		for (Iterator iter = fv.getFeatures().iterator(); iter.hasNext();) {
			Object key = iter.next();
			if (key instanceof DIPKey)
				assertEquals("a U1", ((DIPKey) key).getKey() + " " + ((DIPKey) key).getUNID());
		}
	}

	@Test
	public void removingThroughFeaturesRemovesTheFeatureAndItsTag() {
		FeatureVector fv = new FeatureVectorImpl();
		fv.setFeatureCount("a", 1, "U1");
		Iterator iter = fv.getFeatures().iterator();
		iter.next();
		// Removing through the features iterator drops the tag too, so adding a again without a
		// tag gives a plain String key.
		iter.remove();
		assertEquals(0, fv.size());
		fv.setFeatureCount("a", 1);
		assertEquals("a", fv.getFeatures().iterator().next());
	}

	@Test
	public void changeTrackingDropsOnlyUntouchedEntries() {
		FeatureVector stored = new FeatureVectorImpl();
		stored.setFeatureCount("kept", 1, "U1");
		stored.setFeatureCount("stale", 1);
		stored.setFeatureCount("bumped", 1);
		// The wrapper starts with the stored entries untouched; setting, incrementing or adding an
		// entry marks it as touched.
		ChangeTrackingFeatureVector fv = new ChangeTrackingFeatureVectorImpl(stored);
		fv.setFeatureCount("kept", 4);
		fv.incFeatureCount("bumped");
		fv.setFeatureCount("new", 2, "U2");
		// Only stale was never touched, so kept, bumped and new remain, and kept holds the set
		// value 4, not 1 + 4.
		fv.removeUntouchedEntries();
		assertEquals(3, fv.size());
		assertEquals(0.0, fv.getFeatureCount("stale"), 0);
		assertEquals(4.0, fv.getFeatureCount("kept"), 0);
		assertFalse(fv.getFeatures().contains("stale"));
	}
}
