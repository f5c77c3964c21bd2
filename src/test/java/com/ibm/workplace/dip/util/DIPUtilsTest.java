/*
 * Unit tests for the static helpers in DIPUtils and for FeatureVectorBasedComparator. They cover
 * word counts and presence vectors from text and documents, the cleanup flags and the entropy
 * measure between two vectors. They also cover canonical names and header addresses, and ordering
 * keys by count.
 */
package com.ibm.workplace.dip.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.workplace.dip.data.DIPDocumentImpl;
import com.ibm.workplace.dip.data.DIPKey;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.data.FeatureVectorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class DIPUtilsTest {

	private static FeatureVector vector(String[] features, double[] counts) {
		FeatureVector fv = new FeatureVectorImpl();
		for (int i = 0; i < features.length; i++) {
			fv.setFeatureCount(features[i], counts[i]);
		}
		return fv;
	}

	@Test
	public void featureVectorsCountWordsOfTextAndOfSubjectAndBody() {
		// Words are lower-cased and split on spaces and punctuation, but a hyphen stays inside a
		// word, giving the, cat, hat and e-mail.
		FeatureVector fv = DIPUtils.getFeatureVector("The cat, the HAT. e-mail");
		assertEquals(2.0, fv.getFeatureCount("the"), 0);
		assertEquals(1.0, fv.getFeatureCount("hat"), 0);
		assertEquals(1.0, fv.getFeatureCount("e-mail"), 0);
		assertEquals(4, fv.size());

		DIPDocumentImpl doc = new DIPDocumentImpl("U1", "Budget Review", "budget figures", null, null, null,
				new String[0], null);
		// For a document, subject and body are counted together: budget appears once in each,
		// giving 2, and review and figures make 3 features.
		fv = DIPUtils.getFeatureVector(doc);
		assertEquals(2.0, fv.getFeatureCount("budget"), 0);
		assertEquals(3, fv.size());
	}

	@Test
	public void presenceVectorsCountEachWordOnceAndCarryTheTag() {
		DIPDocumentImpl doc = new DIPDocumentImpl("U1", "Budget budget plan", "x", null, null, null,
				new String[0], null);
		// Presence counts each subject word once, case-folded, and tags it with the document's
		// unid; the body x is not counted, so there are two features.
		FeatureVector fv = DIPUtils.getPresenceFeatureVector(doc);
		assertEquals(2, fv.size());
		assertEquals(1.0, fv.getFeatureCount("budget"), 0);
		Object key = fv.getFeatures().iterator().next();
		assertEquals("U1", ((DIPKey) key).getUNID());

		assertEquals(1.0, DIPUtils.getPresenceFeatureVector("a A a").getFeatureCount("a"), 0);
		fv = DIPUtils.getPresenceFeatureVector(new Vector(Arrays.asList("x", "y")), "TAG");
		assertEquals("TAG", ((DIPKey) fv.getFeatures().iterator().next()).getUNID());
		// The string form counts repeats once, and the list form tags with the given string; a
		// document with a null subject gives an empty vector even though it has a body.
		assertEquals(0, DIPUtils.getPresenceFeatureVector(
				new DIPDocumentImpl("U2", null, "x", null, null, null, new String[0], null)).size());
	}

	@Test
	public void cleanFeatureVectorRemovesWhatEachFlagNames() {
		FeatureVector fv = vector(new String[] {"one", "two", "--", "123", "a1"}, new double[] {1, 2, 2, 2, 2});
		// Singleton removal drops features with count 1, leaving the four that count 2.
		DIPUtils.cleanFeatureVector(DIPUtils.CLEANUP_REMOVE_SINGLETONS, fv);
		assertEquals(0.0, fv.getFeatureCount("one"), 0);
		assertEquals(4, fv.size());
		// Non-alphanumeric removal takes only "--"; the all-digit 123 stays.
		DIPUtils.cleanFeatureVector(DIPUtils.CLEANUP_REMOVE_NON_ALPHA_NUMERIC, fv);
		assertEquals(3, fv.size());
		assertEquals(2.0, fv.getFeatureCount("123"), 0);
		// Non-alpha removal then drops 123 but keeps a1, which has a letter, and two.
		DIPUtils.cleanFeatureVector(DIPUtils.CLEANUP_REMOVE_NON_ALPHA, fv);
		assertEquals(2, fv.size());
		assertEquals(2.0, fv.getFeatureCount("a1"), 0);
		assertEquals(2.0, fv.getFeatureCount("two"), 0);

		fv = DIPUtils.getPresenceFeatureVector(new Vector(Arrays.asList("x", "42")), "TAG");
		// Cleaning works on tagged keys too: the all-digit 42 goes and x stays.
		DIPUtils.cleanFeatureVector(DIPUtils.CLEANUP_REMOVE_NON_ALPHA, fv);
		assertEquals(1, fv.size());
	}

	@Test
	public void entropyAddsFractionAndItsLogOverTheFirstVector() {
		FeatureVector fv1 = vector(new String[] {"a"}, new double[] {2});
		FeatureVector fv2 = vector(new String[] {"a", "b"}, new double[] {4, 9});
		// For a, fv1's 2 over fv2's 4 gives 0.5, and the expected value is 0.5 plus ln 2, the log
		// of the inverse fraction; b, absent from fv1, adds nothing.
		assertEquals(0.5 + Math.log(2), DIPUtils.getFeatVectEntropy(fv1, fv2), 1e-9);
		// A tagged word that fv2 lacks adds nothing.
		fv1.setFeatureCount("c", 3, "TAG");
		assertEquals(0.5 + Math.log(2), DIPUtils.getFeatVectEntropy(fv1, fv2), 1e-9);
	}

	@Test
	public void namesAndHeaderAddressesAreMadeCanonical() {
		// A localhost domain is dropped and the rest lower-cased; other domains are kept,
		// lower-cased.
		assertEquals("bob", DIPUtils.makeNameCanonical("Bob@LOCALHOST"));
		assertEquals("bob@example.com", DIPUtils.makeNameCanonical("Bob@Example.COM"));
		assertEquals("bob", DIPUtils.makeNameCanonical("BOB"));

		// Quoted display names even with commas, trailing parenthesised comments and square
		// brackets are stripped, leaving bare lower-cased addresses in header order.
		assertArrayEquals(new String[] {"bob@example.com", "carol@example.com", "dave@example.com"},
				DIPUtils.makeAddressCanonical(
						"\"Smith, Bob (Sales)\" <bob@example.com>, carol@example.com (Carol), [dave@example.com]"));
		// Text after an unclosed quote yields no address; an unclosed angle bracket still yields
		// the address inside it.
		assertArrayEquals(new String[] {"ann@example.com"}, DIPUtils.makeAddressCanonical("ann@example.com \"unclosed, x"));
		assertArrayEquals(new String[] {"bob@example.com"}, DIPUtils.makeAddressCanonical("Bob <bob@example.com"));
	}

	@Test
	public void comparatorOrdersByCountForwardAndReverse() {
		FeatureVector fv = vector(new String[] {"low", "high", "mid"}, new double[] {1, 5, 3});
		List keys = new ArrayList(Arrays.asList("mid", "high", "missing", "low"));
		// Ascending by count, with missing scored as 0 and so first.
		Collections.sort(keys, new FeatureVectorBasedComparator(fv, false));
		assertEquals(Arrays.asList("missing", "low", "mid", "high"), keys);
		// Reversed puts the highest first and missing last.
		Collections.sort(keys, new FeatureVectorBasedComparator(fv, true));
		assertEquals(Arrays.asList("high", "mid", "low", "missing"), keys);
		// Two keys missing from the vector compare equal.
		assertTrue(new FeatureVectorBasedComparator(fv, true).compare("x", "y") == 0);
	}
}
