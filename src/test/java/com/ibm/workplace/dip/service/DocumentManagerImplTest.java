/*
 * Exercises DocumentManagerImpl's file-backed store in a fresh folder per test. Most writes and
 * reads use a new manager, so each result is read back across instances. It covers tagged document
 * vectors, feature and count vectors by name and their removal. It also covers document and term
 * counts, the subject-term count and the alias cache.
 */
package com.ibm.workplace.dip.service;

import static com.ibm.workplace.dip.StoreRule.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.workplace.dip.StoreRule;
import com.ibm.workplace.dip.data.DIPKey;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.data.FeatureVectorImpl;

import org.junit.Rule;
import org.junit.Test;

public class DocumentManagerImplTest {
	@Rule
	public StoreRule store = new StoreRule();

	private DIPMember user = member("alice@example.com");

	private static FeatureVector vector(String feature, double count, String unid) {
		FeatureVector fv = new FeatureVectorImpl();
		fv.setFeatureCount(feature, count, unid);
		return fv;
	}

	@Test
	public void vectorsAreAddedUpdatedReadAndRemovedThroughTheFiles() throws Exception {
		new DocumentManagerImpl().addDocumentVector(user, "doc/1", vector("budget", 2, "U1"));
		// The feature text holds spaces, "=" and ":", and is read back whole below.
		new DocumentManagerImpl().addFeatureVector(user, "TERM_IMP_SCR", vector("plan = b:c", 1.5, null));
		new DocumentManagerImpl().addCountVector(user, "SENT_TO_FV", vector("E:N:bob@example.com", 4, null));
		// The update sets doc/1's budget to 3 and keeps the tag U1.
		new DocumentManagerImpl().updateDocumentVector(user, "doc/1", vector("budget", 3, "U1"));
		// Updating a name that was never stored creates it, as the size check below shows.
		new DocumentManagerImpl().updateFeatureVector(user, "NEW_SCR", vector("x", 1, null));
		new DocumentManagerImpl().updateCountVector(user, "SENT_TO_FV", vector("E:N:bob@example.com", 5, null));

		DocumentManagerImpl manager = new DocumentManagerImpl();
		FeatureVector doc = manager.getDocumentVector("doc/1");
		assertEquals(3.0, doc.getFeatureCount("budget"), 0);
		assertEquals("U1", ((DIPKey) doc.getFeatures().iterator().next()).getUNID());
		assertEquals(1.5, manager.getFeatureVector(user, "TERM_IMP_SCR").getFeatureCount("plan = b:c"), 0);
		assertEquals(1, manager.getFeatureVector(user, "NEW_SCR").size());
		assertEquals(5.0, manager.getCountVector(user, "SENT_TO_FV").getFeatureCount("E:N:bob@example.com"), 0);

		manager.removeDocumentVector(user, "doc/1");
		manager.removeFeatureVector(user, "TERM_IMP_SCR");
		manager.removeCountVector(user, "SENT_TO_FV");
		// Removing a name that was never stored does not throw.
		manager.removeCountVector(user, "NEVER_STORED");
		// Removed or never-stored vectors read back as empty, not null, for any member.
		assertEquals(0, manager.getDocumentVector("doc/1").size());
		assertEquals(0, manager.getFeatureVector(user, "TERM_IMP_SCR").size());
		assertEquals(0, manager.getCountVector(user, "SENT_TO_FV").size());
		assertEquals(0, manager.getCountVector(member("nobody"), "SENT_TO_FV").size());
	}

	@Test
	public void documentTermAndSubjectCountsComeFromTheFiles() throws Exception {
		DocumentManagerImpl manager = new DocumentManagerImpl();
		assertEquals(0, manager.getDocumentCount());
		assertEquals(0, manager.getSubjectTermCount(user));
		manager.addDocument("D1");
		manager.addDocument("D2");
		// D2 is added twice but counted once.
		manager.addDocument("D2");
		FeatureVector two = vector("a", 1, null);
		two.setFeatureCount("b", 1);
		manager.addDocumentVector(user, "D1", two);
		manager.addDocumentVector(user, "D2", vector("c", 3, "D2"));
		// D3 belongs to Bob, so it counts in neither of the user's totals.
		manager.addDocumentVector(member("bob@example.com"), "D3", vector("d", 7, null));
		manager.setSubjectTermCount(user, 12);

		manager = new DocumentManagerImpl();
		assertEquals(2, manager.getDocumentCount());
		assertEquals(2, manager.getDocumentCountForUser(user));
		// The term count is the sum of the user's counts, 1 + 1 + 3 = 5, not the 3 distinct terms.
		assertEquals(5, manager.getTermCountForUser(user));
		assertEquals(12, manager.getSubjectTermCount(user));
		// The subject count reads the same stored number that setSubjectTermCount wrote.
		assertEquals(12, manager.getSubjectCountForUser(user));
	}

	@Test
	public void aliasesAreCachedAndFound() throws Exception {
		new DocumentManagerImpl().cacheAlias(user, "Alice");
		new DocumentManagerImpl().cacheAlias(member("bob@example.com"), "Bob");
		// Caching "Alice" again for another member replaces the earlier entry, so the later member
		// is found.
		new DocumentManagerImpl().cacheAlias(member("alice@other.example.com"), "Alice");
		assertEquals(member("alice@other.example.com"), new DocumentManagerImpl().findCachedAlias("Alice"));
		assertEquals(member("bob@example.com"), new DocumentManagerImpl().findCachedAlias("Bob"));
		// An alias that was never cached gives null.
		assertNull(new DocumentManagerImpl().findCachedAlias("Carol"));
	}
}
