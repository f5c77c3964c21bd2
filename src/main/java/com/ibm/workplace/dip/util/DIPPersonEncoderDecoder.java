package com.ibm.workplace.dip.util;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPMemberImpl;

/**
 * Turns a member into the String key it has in the people vectors, and back.
 */
public class DIPPersonEncoderDecoder {
	/**
	 * Separates the type, the format and the address; only the address may hold it.
	 */
	private static final String SEPARATOR = ":";

	public static String encode(DIPMember member) {
		return member.getType() + SEPARATOR + member.getFormat() + SEPARATOR + member.getAddress();
	}

	public static DIPMember decode(String key) {
		String[] parts = key.split(SEPARATOR, 3);
		return new DIPMemberImpl(parts[0], parts[1], parts[2]);
	}
}
