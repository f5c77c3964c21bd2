/*
 * Declares three operations, each of which may throw DIPException: processChanges with no
 * arguments, updateRankings for one DIPMember, and purgeDIP taking two boolean flags.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.exception.DIPException;

public interface ProcessingService
{

    public abstract void processChanges()
        throws DIPException;

    public abstract void updateRankings(DIPMember member)
        throws DIPException;

    public abstract void purgeDIP(boolean purgeTerms, boolean purgePeople)
        throws DIPException;
}
