package com.ibm.workplace.dip.data;

import java.util.Objects;

/**
 * Members are map keys and are compared with equals, so equality and hash code cover all three
 * values.
 */
public class DIPMemberImpl implements DIPMember {
	private String type;
	private String format;
	private String address;

	public DIPMemberImpl(String type, String format, String address) {
		this.type = type;
		this.format = format;
		this.address = address;
	}

	public String getType() {
		return this.type;
	}

	public String getFormat() {
		return this.format;
	}

	public String getAddress() {
		return this.address;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DIPMember))
			return false;
		DIPMember other = (DIPMember) o;
		return Objects.equals(this.type, other.getType()) && Objects.equals(this.format, other.getFormat())
				&& Objects.equals(this.address, other.getAddress());
	}

	public int hashCode() {
		return Objects.hash(this.type, this.format, this.address);
	}
}
