/*
 * Each test starts on an empty store because before sets the system property only after
 * TemporaryFolder has made its root.
 */
package com.ibm.workplace.dip;

import com.ibm.workplace.dip.data.DIPDocumentImpl;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPMemberImpl;
import com.ibm.workplace.dip.data.DIPUpdate;

import org.junit.rules.TemporaryFolder;

/**
 * Points dip.store.dir at a new folder for each test, and makes members and mail updates.
 */
public class StoreRule extends TemporaryFolder {

	protected void before() throws Throwable {
		super.before();
		System.setProperty("dip.store.dir", getRoot().getPath());
	}

	public static DIPMember member(String address) {
		return new DIPMemberImpl("E", "N", address);
	}

	public static DIPDocumentImpl mail(String unid, String subject, String from, String to) {
		// Only unid, subject, from and to vary; the body is fixed, and there is no cc, no tags and
		// a null date.
		return new DIPDocumentImpl(unid, subject, "body", from, to, null, new String[0], null);
	}

	public static DIPUpdate add(DIPMember user, DIPDocumentImpl doc) {
		// Kind 0 is the add update; the tests build kind 2 and 3 updates directly.
		return new DIPUpdate(0, user, doc);
	}
}
