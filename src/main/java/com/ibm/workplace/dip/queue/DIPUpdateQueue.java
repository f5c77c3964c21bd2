package com.ibm.workplace.dip.queue;

import com.ibm.workplace.dip.data.DIPUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Where callers leave changes for the next ProcessingService.processChanges().
 */
public class DIPUpdateQueue {
	private static final List updates = new ArrayList();

	public static synchronized void addUpdate(DIPUpdate update) {
		updates.add(update);
	}

	/**
	 * @return every waiting change, in the order added; they are gone from the queue
	 */
	public static synchronized List takeUpdates() {
		List taken = new ArrayList(updates);
		updates.clear();
		return taken;
	}
}
