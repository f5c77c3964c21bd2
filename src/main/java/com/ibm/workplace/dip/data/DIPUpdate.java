package com.ibm.workplace.dip.data;

/**
 * One change for DIPDocumentProcessor.processChanges: type 0 adds and 2 modifies the DIPDocument
 * given as update object, type 3 removes the people whose addresses a String[] holds.
 */
public class DIPUpdate {
	private int type;
	private DIPMember user;
	private Object updateObject;

	public DIPUpdate(int type, DIPMember user, Object updateObject) {
		this.type = type;
		this.user = user;
		this.updateObject = updateObject;
	}

	public int getType() {
		return this.type;
	}

	public DIPMember getUser() {
		return this.user;
	}

	public Object getUpdateObject() {
		return this.updateObject;
	}
}
