package com.ibm.workplace.dip.queue;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPUpdate;

/**
 * Registered with DIPUpdateNotify.addListener, it hears each change that is processed.
 */
public interface DIPUpdateListener {

	public void updateIssued(DIPMember user, DIPUpdate update);
}
