/*
 * Hands every store call for the processor on to one DocumentManagerImpl that the wrapper creates
 * for itself. Each method passes its arguments through unchanged and returns the manager's result,
 * so a DIPException from the manager reaches the caller untouched. It offers purging, document
 * records and document vectors, reads and updates of feature and count vectors, and the count
 * queries. It has no removal of feature or count vectors and no alias calls.
 */
package com.ibm.workplace.dip.core;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.service.DocumentManagerImpl;

/**
 * The processor's store: hands each call on to a DocumentManagerImpl.
 */
public class DocumentManagerSessionWrapper {
	/**
	 * The field is private and never handed out, so each wrapper talks to its own manager
	 * instance.
	 */
	private DocumentManagerImpl manager = new DocumentManagerImpl();

	/**
	 * purgeDIP declares no DIPException, so a failed purge cannot be reported through the checked
	 * exception.
	 */
	public void purgeDIP(boolean terms, boolean people) {
		this.manager.purgeDIP(terms, people);
	}

	public void addDocument(String documentRef) throws DIPException {
		this.manager.addDocument(documentRef);
	}

	public void addDocumentVector(DIPMember user, String documentRef, FeatureVector docVector) throws DIPException {
		this.manager.addDocumentVector(user, documentRef, docVector);
	}

	/**
	 * A document vector is looked up by reference alone, although it is added and removed together
	 * with a member.
	 */
	public FeatureVector getDocumentVector(String documentRef) throws DIPException {
		return this.manager.getDocumentVector(documentRef);
	}

	public void removeDocumentVector(DIPMember user, String documentRef) throws DIPException {
		this.manager.removeDocumentVector(user, documentRef);
	}

	public FeatureVector getFeatureVector(DIPMember user, String name) throws DIPException {
		return this.manager.getFeatureVector(user, name);
	}

	public void updateFeatureVector(DIPMember user, String name, FeatureVector fv) throws DIPException {
		this.manager.updateFeatureVector(user, name, fv);
	}

	public FeatureVector getCountVector(DIPMember user, String name) throws DIPException {
		return this.manager.getCountVector(user, name);
	}

	public void updateCountVector(DIPMember user, String name, FeatureVector fv) throws DIPException {
		this.manager.updateCountVector(user, name, fv);
	}

	/**
	 * The matching reader here is getSubjectCountForUser; the wrapper has no getSubjectTermCount.
	 */
	public void setSubjectTermCount(DIPMember user, int count) throws DIPException {
		this.manager.setSubjectTermCount(user, count);
	}

	public int getSubjectCountForUser(DIPMember user) throws DIPException {
		return this.manager.getSubjectCountForUser(user);
	}

	public int getDocumentCountForUser(DIPMember user) throws DIPException {
		return this.manager.getDocumentCountForUser(user);
	}

	public int getTermCountForUser(DIPMember user) throws DIPException {
		return this.manager.getTermCountForUser(user);
	}

	/**
	 * Unlike the three counts above, this takes no member and counts every recorded document.
	 */
	public int getDocumentCount() throws DIPException {
		return this.manager.getDocumentCount();
	}
}
