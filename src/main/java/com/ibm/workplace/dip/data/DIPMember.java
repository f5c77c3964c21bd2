package com.ibm.workplace.dip.data;

/**
 * A person or user, such as the processor's new DIPMemberImpl("E", "N", address).
 */
public interface DIPMember {

	public String getType();

	public String getFormat();

	public String getAddress();
}
