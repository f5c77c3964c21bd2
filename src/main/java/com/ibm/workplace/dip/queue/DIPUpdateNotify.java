/*
 * Holds one process-wide list of listeners and calls each one, in registration order, for every
 * change passed to issueUpdate. The list is copy-on-write, so adding a listener during an issue
 * does not disturb that loop. The same listener added twice is called twice, and a listener that
 * throws stops the loop, so later listeners miss that change.
 */
package com.ibm.workplace.dip.queue;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPUpdate;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DIPUpdateNotify {
	private static final List listeners = new CopyOnWriteArrayList();

	public static void addListener(DIPUpdateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells every registered listener of one processed change.
	 */
	public static void issueUpdate(DIPMember user, DIPUpdate update) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			((DIPUpdateListener) iter.next()).updateIssued(user, update);
		}
	}
}
