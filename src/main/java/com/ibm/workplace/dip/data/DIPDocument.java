/*
 * Adds the body text to a document's summary fields.
 */
package com.ibm.workplace.dip.data;

public interface DIPDocument extends DIPDocumentSummary {

	public String getBody();
}
