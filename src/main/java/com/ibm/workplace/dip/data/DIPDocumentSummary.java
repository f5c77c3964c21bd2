package com.ibm.workplace.dip.data;

import java.util.Date;
import java.util.Vector;

public interface DIPDocumentSummary {

	/**
	 * @return the document's reference as its toString(), the name its document vector is stored
	 *         under
	 */
	public Object getKey();

	public String getUNID();

	/**
	 * @return the subject's words, or null
	 */
	public Vector getSubject();

	/**
	 * @return the creation date, or null
	 */
	public Date getCreationDate();
}
