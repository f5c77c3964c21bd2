package com.ibm.workplace.dip.data;

public interface DIPConstants {

	/**
	 * Holds the vectors shared by all users: BACKGROUND_FV and GLOBAL_COUNTS_FV.
	 */
	public static final DIPMember EVERYONE_USER_ID = new DIPMemberImpl("G", "N", "everyone");
}
