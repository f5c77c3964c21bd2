/*
 * Runs QueryServiceImpl against a store filled by the shared processor with three dated mails per
 * user. It checks ranking order, offset and cap, id-set filtering, the weekly sums behind
 * getTermsFV and getPeopleFV, and empty results for a user with no data. Each test uses its own
 * user so that data from different tests do not mix.
 */
package com.ibm.workplace.dip.service;

import static com.ibm.workplace.dip.StoreRule.add;
import static com.ibm.workplace.dip.StoreRule.mail;
import static com.ibm.workplace.dip.StoreRule.member;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.workplace.dip.StoreRule;
import com.ibm.workplace.dip.core.DIPDocumentProcessor;
import com.ibm.workplace.dip.data.DIPDocumentImpl;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.data.FeatureVectorImpl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

public class QueryServiceImplTest {
	@Rule
	public StoreRule store = new StoreRule();

	private QueryServiceImpl query = new QueryServiceImpl();

	/**
	 * Pulls out the term strings so whole rankings can be compared in order.
	 */
	private static String[] terms(DIPTerm[] ranked) {
		String[] terms = new String[ranked.length];
		for (int i = 0; i < ranked.length; i++) {
			terms[i] = ranked[i].getTerm();
		}
		return terms;
	}

	/** The weekly vector name of the week weeksAgo weeks before this one. */
	private static String week(String prefix, int weeksAgo) {
		Calendar week = Calendar.getInstance();
		week.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
		// Builds the prefix, the week number, an underscore and the year, the same form as the
		// weekly vector names the purge test stores.
		return prefix + week.get(Calendar.WEEK_OF_YEAR) + "_" + week.get(Calendar.YEAR);
	}

	/**
	 * Gives the current time moved back by the given number of weeks, for use as a mail's date.
	 */
	private static Date weeksAgo(int weeks) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.WEEK_OF_YEAR, -weeks);
		return date.getTime();
	}

	/**
	 * U1 has no date and lands in this week, U2 one week back and U3 five weeks back; the weekly
	 * test relies on this.
	 */
	private void process(DIPMember user) throws Exception {
		// alpha is in 3 subjects (3.6), beta in 2 (2.4), gamma in 1 (1.2); each term is tagged with
		// the last document it came from.
		DIPDocumentProcessor.getDocProcessor().processChanges(Arrays.asList(
				add(user, mail("U1", "alpha beta gamma", user.getAddress(), "bob@example.com")),
				add(user, new DIPDocumentImpl("U2", "Alpha beta", "b", "bob@example.com", user.getAddress(), null,
						new String[0], weeksAgo(1))),
				add(user, new DIPDocumentImpl("U3", "alpha", "b", "carol@example.com", user.getAddress(), null,
						new String[0], weeksAgo(5)))));
	}

	@Test
	public void topTermsComeHighestFirstWithOffsetCapAndIdSet() throws Exception {
		DIPMember user = member("tina@example.com");
		process(user);
		// Ranked highest first: alpha 3.6, beta 2.4, gamma 1.2.
		DIPTerm[] top = query.getTopNTerms(user, 2, 0);
		assertArrayEquals(new String[] {"alpha", "beta"}, terms(top));
		assertEquals(3.6, top[0].getScore(), 1e-9);
		// The offset skips that many top entries before topN are taken; a topN past the end
		// returns fewer, and an offset at the end returns an empty array.
		assertArrayEquals(new String[] {"beta", "gamma"}, terms(query.getTopNTerms(user, 2, 1)));
		assertArrayEquals(new String[] {"gamma"}, terms(query.getTopNTerms(user, 10, 2)));
		assertEquals(0, query.getTopNTerms(user, 10, 3).length);
		// With an id set, only terms whose tag, the last document they came from, is in the set
		// are kept: U1 was the last to feed only gamma, and U2 the last to feed beta.
		assertArrayEquals(new String[] {"gamma"}, terms(query.getTopNTerms(user, 10, 0, Collections.singleton("U1"))));
		assertArrayEquals(new String[] {"beta"}, terms(query.getTopNTerms(user, 10, 0, Collections.singleton("U2"))));
	}

	@Test
	public void topPeopleComeBackAsMembersHighestFirst() throws Exception {
		DIPMember user = member("paul@example.com");
		process(user);
		// Bob, sent to in U1 and heard from in U2, ranks above Carol, heard from once.
		assertArrayEquals(new DIPMember[] {member("bob@example.com"), member("carol@example.com")},
				query.getTopNPeople(user, 5, 0));
		assertArrayEquals(new DIPMember[] {member("bob@example.com")}, query.getTopNPeople(user, 1, 0));
		assertArrayEquals(new DIPMember[] {member("carol@example.com")}, query.getTopNPeople(user, 5, 1));
		// For people the id set holds addresses; zed has no score and is simply absent.
		assertArrayEquals(new DIPMember[] {member("carol@example.com")},
				query.getTopNPeople(user, 5, 0, new HashSet(Arrays.asList("carol@example.com", "zed@example.com"))));
	}

	@Test
	public void weeklyVectorsAreSummedOverTheLastWeeksOnly() throws Exception {
		DIPMember user = member("wendy@example.com");
		process(user);
		// A period of 2 covers this week and last, giving alpha from U1 and U2 and gamma from U1;
		// U3, five weeks back, joins only at 6.
		FeatureVector terms = query.getTermsFV(user, 2);
		assertEquals(2.0, terms.getFeatureCount("alpha"), 0);
		assertEquals(1.0, terms.getFeatureCount("gamma"), 0);
		assertEquals(3.0, query.getTermsFV(user, 6).getFeatureCount("alpha"), 0);

		DocumentManagerImpl manager = new DocumentManagerImpl();
		FeatureVector one = new FeatureVectorImpl();
		one.setFeatureCount("E:N:bob@example.com", 1);
		// The four vectors in this week and last each add 1 for Bob, giving 4, and the one two
		// weeks back joins at a period of 3.
		manager.addCountVector(user, week("SENT_TO_FV_", 0), one);
		manager.addCountVector(user, week("RECIEVED_FROM_FV_", 0), one);
		manager.addCountVector(user, week("CCED_TO_FV_", 1), one);
		manager.addCountVector(user, week("CORECIPIENT_FV_", 1), one);
		manager.addCountVector(user, week("SENT_TO_FV_", 2), one);
		assertEquals(4.0, query.getPeopleFV(user, 2).getFeatureCount("E:N:bob@example.com"), 0);
		assertEquals(5.0, query.getPeopleFV(user, 3).getFeatureCount("E:N:bob@example.com"), 0);
	}

	@Test
	public void aUserWithNothingStoredGetsEmptyResults() throws Exception {
		DIPMember nobody = member("nobody@example.com");
		// A user with nothing stored gets empty arrays and vectors, with no exception.
		assertEquals(0, query.getTopNTerms(nobody, 5, 0).length);
		assertEquals(0, query.getTopNTerms(nobody, 5, 0, Collections.singleton("U1")).length);
		assertEquals(0, query.getTopNPeople(nobody, 5, 0).length);
		assertEquals(0, query.getTermsFV(nobody, 52).size());
		assertEquals(0, query.getPeopleFV(nobody, 52).size());
	}
}
