/*
 * Declares the read side over a member's stored scores: ranked top terms and top people, paged by
 * topN and offset and optionally narrowed by an id set. It also declares term and people count
 * vectors summed over recent weeks.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.exception.DIPException;

import java.util.Set;

/**
 * Queries for a member's top terms and people and their weekly vectors.
 */
public interface QueryService
{

    public abstract void setTermsEnabled();

    public abstract DIPTerm[] getTopNTerms(DIPMember alias, int topN, int offset)
        throws DIPException;

    public abstract DIPTerm[] getTopNTerms(DIPMember alias, int topN, int offset, Set idSet)
        throws DIPException;

    public abstract FeatureVector getTermsFV(DIPMember alias, int timePeriod)
        throws DIPException;

    public abstract DIPMember[] getTopNPeople(DIPMember alias, int topN, int offset)
        throws DIPException;

    /**
     * The tests pass addresses in idSet here, and document ids for the term form.
     */
    public abstract DIPMember[] getTopNPeople(DIPMember alias, int topN, int offset, Set idSet)
        throws DIPException;

    public abstract FeatureVector getPeopleFV(DIPMember alias, int timePeriod)
        throws DIPException;
}
