/*
 * Drives the shared DIPDocumentProcessor end to end against a per-test store and checks the stored
 * results through a DocumentManagerImpl. One test feeds a mixed batch of adds, then a modify and a
 * remove, and checks counts, scores, listener callbacks and the closing log line. Others cover the
 * decay in updateRankings, the two halves of purgeDIP, and which calls lock the instance or the
 * class. The processor is a singleton, so each test uses its own user address to keep its data
 * apart.
 */
package com.ibm.workplace.dip.core;

import static com.ibm.workplace.dip.StoreRule.add;
import static com.ibm.workplace.dip.StoreRule.mail;
import static com.ibm.workplace.dip.StoreRule.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.workplace.dip.StoreRule;
import com.ibm.workplace.dip.data.DIPDocumentImpl;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPUpdate;
import com.ibm.workplace.dip.queue.DIPUpdateListener;
import com.ibm.workplace.dip.queue.DIPUpdateNotify;
import com.ibm.workplace.dip.service.DocumentManagerImpl;
import com.ibm.workplace.dip.util.DIPPersonEncoderDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.Rule;
import org.junit.Test;

public class DIPDocumentProcessorTest {
	@Rule
	public StoreRule store = new StoreRule();

	private DocumentManagerImpl manager = new DocumentManagerImpl();

	/**
	 * Builds the people-vector key for an address, with the type and format that StoreRule gives
	 * every member.
	 */
	private static String key(String address) {
		return DIPPersonEncoderDecoder.encode(member(address));
	}

	@Test
	public void processChangesCountsScoresNotifiesAndReports() throws Exception {
		DIPMember user = member("alice@example.com");
		final List heard = new ArrayList();
		// Registered through a static call, so every update the processor issues from here on is
		// recorded, in order.
		DIPUpdateNotify.addListener(new DIPUpdateListener() {
			public void updateIssued(DIPMember member, DIPUpdate update) {
				heard.add(update);
			}
		});
		final List reports = new ArrayList();
		// Captures each log record's formatted message so that the processor's summary line can be
		// checked.
		Logger.getLogger(DIPDocumentProcessor.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				reports.add(new SimpleFormatter().formatMessage(record));
			}

			public void flush() {
			}

			public void close() {
			}
		});

		// Alice sends to Bob 4 times and hears from him 10 times; "budget" is in 2 subjects and 1
		// tag set.
		List changes = new ArrayList();
		// S1 names Bob with a quoted display name holding a comma, and puts Dave in the slot that
		// feeds CCED_TO_FV; both must reduce to the same keys as plain addresses.
		changes.add(add(user, new DIPDocumentImpl("S1", "Budget review", "b", "Alice <Alice@Example.com>",
				"\"Smith, Bob\" <bob@example.com>", "dave@example.com", new String[0], null)));
		changes.add(add(user, mail("S2", "budget plan", "alice@example.com", "bob@example.com")));
		changes.add(add(user, mail("S3", "hello", "alice@example.com", "bob@example.com")));
		DIPDocumentImpl hello = mail("S4", "hello", "alice@example.com", "bob@example.com");
		changes.add(add(user, hello));
		// T1 comes from Carol and carries "budget" only as a tag, not in its subject.
		changes.add(add(user, new DIPDocumentImpl("T1", "misc", "b", "carol@example.com", "alice@example.com", null,
				new String[] {"budget"}, null)));
		// Ten mails from Bob to Alice and Erin, with null subjects, give 10 receipts from Bob and
		// 10 co-recipient counts for Erin.
		for (int i = 0; i < 10; i++) {
			changes.add(add(user, mail("R" + i, null, "bob@example.com", "alice@example.com, erin@example.com")));
		}
		DIPDocumentProcessor.getDocProcessor().processChanges(changes);

		assertEquals(3.0, manager.getCountVector(user, "TERM_PRESENCE_FV").getFeatureCount("budget"), 0);
		// 3.4 is 1.0 more than two subjects at 1.2 each, the per-subject score the query tests
		// show, so the tag set adds 1.0.
		assertEquals(3.4, manager.getFeatureVector(user, "TERM_IMP_SCR").getFeatureCount("budget"), 1e-9);
		assertEquals(6, manager.getSubjectCountForUser(user));
		// S1's Bob reduces to the same key as the plain address, so all four sends count.
		assertEquals(4.0, manager.getCountVector(user, "SENT_TO_FV").getFeatureCount(key("bob@example.com")), 0);
		assertEquals(10.0, manager.getCountVector(user, "CORECIPIENT_FV").getFeatureCount(key("erin@example.com")), 0);
		// The people scores here and in the next test all fit per-count weights of 2 for a send,
		// 0.001 for a receipt, 1.75 for a cc and 0.0005 for a co-recipient: Bob gets 4 × 2 + 10 ×
		// 0.001 = 8.01, Dave 1 × 1.75 and Erin 10 × 0.0005 = 0.005.
		assertEquals(8.01, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").getFeatureCount(key("bob@example.com")), 1e-9);
		assertEquals(1.75, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").getFeatureCount(key("dave@example.com")), 1e-9);
		assertEquals(0.005, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").getFeatureCount(key("erin@example.com")), 1e-9);
		// Every update reaches the listener as the same object, in the order given.
		assertEquals(changes, heard);
		// 15 is the 5 named mails plus the 10 from Bob; only the fixed start of the message is
		// compared.
		assertEquals("Processed 15 changes in", reports.get(reports.size() - 1).toString().substring(0, 23));

		// A modify takes the document's people out and puts them back; a remove drops Dave, named as
		// his mail gives him.
		List more = Arrays.asList(new DIPUpdate(2, user, hello),
				new DIPUpdate(3, user, new String[] {"Dave@Example.com", null}));
		DIPDocumentProcessor.getDocProcessor().processChanges(more);
		// Bob's sends stay at 4 and his score at 8.01, so the modify nets to zero.
		assertEquals(4.0, manager.getCountVector(user, "SENT_TO_FV").getFeatureCount(key("bob@example.com")), 0);
		assertEquals(8.01, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").getFeatureCount(key("bob@example.com")), 1e-9);
		// The mixed-case address in the remove still matches the canonical key, and the cc was
		// Dave's only count, so CCED_TO_FV ends empty.
		assertTrue(!manager.getFeatureVector(user, "PEOPLE_IMP_SCR").getFeatures().contains(key("dave@example.com")));
		assertEquals(0, manager.getCountVector(user, "CCED_TO_FV").size());
		// The two later updates also reach the listener, after the first 15.
		assertEquals(17, heard.size());
		assertEquals(more, heard.subList(15, 17));
	}

	@Test
	public void updateRankingsDecaysPeopleCountsAndRescores() throws Exception {
		DIPMember user = member("frank@example.com");
		DIPDocumentProcessor.getDocProcessor().processChanges(Arrays.asList(
				add(user, mail("F1", "x", "frank@example.com", "bob@example.com")),
				add(user, mail("F2", "y", "bob@example.com", "frank@example.com"))));
		// 2.001 is one send at 2 plus one receipt at 0.001.
		assertEquals(2.001, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").getFeatureCount(key("bob@example.com")), 1e-9);

		// Each people count is multiplied by 0.9 and the score is recomputed from the decayed
		// counts: 0.9 × 2 + 0.9 × 0.001 = 1.8009.
		DIPDocumentProcessor.getDocProcessor().updateRankings(user);
		assertEquals(0.9, manager.getCountVector(user, "SENT_TO_FV").getFeatureCount(key("bob@example.com")), 1e-9);
		assertEquals(0.9, manager.getCountVector(user, "RECIEVED_FROM_FV").getFeatureCount(key("bob@example.com")), 1e-9);
		assertEquals(1.8009, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").getFeatureCount(key("bob@example.com")), 1e-9);
	}

	@Test
	public void purgeDropsOneHalfOfTheStoreAndKeepsTheOther() throws Exception {
		DIPMember user = member("gina@example.com");
		DIPDocumentProcessor.getDocProcessor().processChanges(Arrays.asList(
				add(user, mail("G1", "quarterly report", "gina@example.com", "bob@example.com"))));
		// Adds a document record, a per-document vector and an alias so the purges have each kind
		// of entry to act on.
		manager.addDocument("G1");
		manager.addDocumentVector(user, "G1", manager.getCountVector(user, "TERM_PRESENCE_FV"));
		manager.cacheAlias(user, "gina");

		// Purging terms alone empties the term scores and counts, the background vector of the
		// shared everyone user, the subject count and both document counts, while Bob's people
		// entries remain.
		DIPDocumentProcessor.getDocProcessor().purgeDIP(true, false);
		assertEquals(0, manager.getFeatureVector(user, "TERM_IMP_SCR").size());
		assertEquals(0, manager.getCountVector(user, "TERM_PRESENCE_FV").size());
		assertEquals(0, manager.getCountVector(DIPDocumentProcessor.EVERYONE_USER_ID, "BACKGROUND_FV").size());
		assertEquals(0, manager.getSubjectCountForUser(user));
		assertEquals(0, manager.getDocumentCount());
		assertEquals(0, manager.getDocumentCountForUser(user));
		assertEquals(1, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").size());
		assertEquals(1, manager.getCountVector(user, "SENT_TO_FV").size());

		// One weekly terms vector and one weekly people vector show which weekly names a people
		// purge takes.
		manager.addCountVector(user, "WEEK_TERMS_FV_1_2026", manager.getCountVector(user, "SENT_TO_FV"));
		manager.addCountVector(user, "SENT_TO_FV_1_2026", manager.getCountVector(user, "SENT_TO_FV"));
		// Purging people alone, called here on DocumentManagerImpl directly, clears the people
		// scores and counts, including the weekly SENT_TO vector, but keeps the weekly terms
		// vector and the alias cache.
		manager.purgeDIP(false, true);
		assertEquals(0, manager.getFeatureVector(user, "PEOPLE_IMP_SCR").size());
		assertEquals(0, manager.getCountVector(user, "SENT_TO_FV").size());
		assertEquals(0, manager.getCountVector(user, "SENT_TO_FV_1_2026").size());
		assertEquals(1, manager.getCountVector(user, "WEEK_TERMS_FV_1_2026").size());
		assertEquals(user, manager.findCachedAlias("gina"));

		// Counts the processor holds from before a purge are not written back after it.
		DIPDocumentProcessor processor = DIPDocumentProcessor.getDocProcessor();
		processor.processChanges(Arrays.asList(add(user, mail("G2", "notes", "gina@example.com", "carol@example.com"))));
		processor.updateRankings(user);
		processor.purgeDIP(true, true);
		processor.processChanges(Arrays.asList(add(user, mail("G3", "notes", "gina@example.com", "bob@example.com"))));
		// One subject term, and only Bob in SENT_TO_FV, show that nothing from G2 came back after
		// the purge.
		assertEquals(1, manager.getSubjectCountForUser(user));
		assertEquals(1, manager.getCountVector(user, "SENT_TO_FV").size());
	}

	@Test
	public void updateRankingsAndGetDocProcessorWaitForTheLocksOfTheOtherCalls() throws Exception {
		final DIPDocumentProcessor processor = DIPDocumentProcessor.getDocProcessor();
		// updateRankings blocks while the instance's monitor is held elsewhere.
		assertTrue(waits(processor, new Runnable() {
			public void run() {
				try {
					processor.updateRankings(member("hank@example.com"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
		// getDocProcessor blocks while the class monitor is held elsewhere.
		assertTrue(waits(DIPDocumentProcessor.class, new Runnable() {
			public void run() {
				try {
					DIPDocumentProcessor.getDocProcessor();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	/**
	 * Runs call on another thread while holding lock, and tells whether it is still running a
	 * second later.
	 */
	private static boolean waits(Object lock, Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		boolean running;
		synchronized (lock) {
			thread.start();
			// A call that is not blocked must finish within this second, or it is reported as
			// waiting.
			thread.join(1000);
			running = thread.isAlive();
		}
		// Joining again after the lock is released lets a blocked call finish before the next
		// check, so the calls from the two checks never overlap.
		thread.join();
		return running;
	}
}
