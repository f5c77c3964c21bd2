/*
 * Checks that ProcessingServiceImpl processes whatever sits in DIPUpdateQueue and removes it, so a
 * second call changes nothing.
 */
package com.ibm.workplace.dip.service;

import static com.ibm.workplace.dip.StoreRule.add;
import static com.ibm.workplace.dip.StoreRule.mail;
import static com.ibm.workplace.dip.StoreRule.member;
import static org.junit.Assert.assertEquals;

import com.ibm.workplace.dip.StoreRule;
import com.ibm.workplace.dip.data.DIPDocumentImpl;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPUpdate;
import com.ibm.workplace.dip.queue.DIPUpdateQueue;

import org.junit.Rule;
import org.junit.Test;

public class ProcessingServiceImplTest {
	@Rule
	public StoreRule store = new StoreRule();

	@Test
	public void processChangesTakesTheQueuedUpdatesOnce() throws Exception {
		DIPMember user = member("quinn@example.com");
		DIPDocumentImpl first = mail("Q1", "release notes", "quinn@example.com", "bob@example.com");
		DIPUpdateQueue.addUpdate(add(user, first));
		DIPUpdateQueue.addUpdate(add(user, mail("Q2", "release date", "bob@example.com", "quinn@example.com")));
		DIPUpdateQueue.addUpdate(new DIPUpdate(2, user, first));
		new ProcessingServiceImpl().processChanges();

		// The modify counts Q1's subject again, as the processor does while documents are not kept.
		DocumentManagerImpl manager = new DocumentManagerImpl();
		// release is counted twice from Q1, through the add and the modify, and once from Q2,
		// giving 3 × 1.2 = 3.6; notes, counted twice from Q1, gives 2 × 1.2 = 2.4.
		assertEquals(3.6, manager.getFeatureVector(user, "TERM_IMP_SCR").getFeatureCount("release"), 1e-9);
		assertEquals(2.4, manager.getFeatureVector(user, "TERM_IMP_SCR").getFeatureCount("notes"), 1e-9);

		// With the queue drained, the second call leaves the scores unchanged.
		new ProcessingServiceImpl().processChanges();
		assertEquals(3.6, manager.getFeatureVector(user, "TERM_IMP_SCR").getFeatureCount("release"), 1e-9);
		// takeUpdates returns an empty list, not null, once the queue is empty.
		assertEquals(0, DIPUpdateQueue.takeUpdates().size());
	}
}
