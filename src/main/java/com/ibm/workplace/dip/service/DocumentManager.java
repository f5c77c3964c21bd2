/*
 * Declares the storage contract for recorded documents, per-member document, feature and count
 * vectors, subject totals and member aliases. Each vector kind has add, update, get and remove
 * calls keyed by member and name, except that document vectors are fetched by reference alone.
 * Every method except purgeDIP declares DIPException.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.exception.DIPException;

/**
 * Store operations on documents, their vectors and the per-member feature and count vectors.
 */
public interface DocumentManager
{

    /**
     * Records a reference with no member, unlike the vector calls; getDocumentCount counts these
     * records.
     */
    public abstract void addDocument(String documentRef)
        throws DIPException;

    /**
     * The vector is stored under both the member and the reference, and removeDocumentVector needs
     * the same pair to drop it.
     */
    public abstract void addDocumentVector(DIPMember member, String documentRef, FeatureVector docVector)
        throws DIPException;

    public abstract void addFeatureVector(DIPMember member, String vectorName, FeatureVector iFV)
        throws DIPException;

    public abstract void addCountVector(DIPMember member, String vectorName, FeatureVector docFreqVector)
        throws DIPException;

    public abstract void removeDocumentVector(DIPMember member, String documentRef)
        throws DIPException;

    public abstract void removeFeatureVector(DIPMember member, String vectorName)
        throws DIPException;

    public abstract void removeCountVector(DIPMember member, String vectorName)
        throws DIPException;

    public abstract void updateDocumentVector(DIPMember member, String documentRef, FeatureVector docVector)
        throws DIPException;

    public abstract void updateFeatureVector(DIPMember member, String vectorName, FeatureVector iFV)
        throws DIPException;

    public abstract void updateCountVector(DIPMember member, String vectorName, FeatureVector docFreqVector)
        throws DIPException;

    /**
     * Takes no member, so it cannot say which member's vector it returns when several members
     * store one under the same reference.
     */
    public abstract FeatureVector getDocumentVector(String documentRef)
        throws DIPException;

    public abstract FeatureVector getFeatureVector(DIPMember member, String vectorName)
        throws DIPException;

    public abstract FeatureVector getCountVector(DIPMember member, String vectorName)
        throws DIPException;

    /**
     * A per-member total, in contrast to getDocumentCount, which takes no member.
     */
    public abstract int getTermCountForUser(DIPMember member)
        throws DIPException;

    public abstract int getSubjectCountForUser(DIPMember member)
        throws DIPException;

    public abstract int getDocumentCount()
        throws DIPException;

    /**
     * getSubjectTermCount pairs with this call by name; getSubjectCountForUser is a second reader
     * with the same argument.
     */
    public abstract void setSubjectTermCount(DIPMember member, int count)
        throws DIPException;

    public abstract int getSubjectTermCount(DIPMember member)
        throws DIPException;

    public abstract int getDocumentCountForUser(DIPMember member)
        throws DIPException;

    /**
     * Maps an alias to a member; findCachedAlias takes the same alias string and returns a member.
     */
    public abstract void cacheAlias(DIPMember member, String alias)
        throws DIPException;

    /**
     * The two flags choose independently what is cleared, and this is the only method that
     * declares no checked exception.
     */
    public abstract void purgeDIP(boolean purgeTerms, boolean purgePeople);

    public abstract DIPMember findCachedAlias(String alias)
        throws DIPException;
}
