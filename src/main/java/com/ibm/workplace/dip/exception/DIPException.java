package com.ibm.workplace.dip.exception;

/**
 * The checked exception of every store, query and processing call.
 */
public class DIPException extends Exception {

	public DIPException(String message) {
		super(message);
	}
}
