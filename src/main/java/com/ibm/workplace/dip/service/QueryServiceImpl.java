/*
 * Answers queries for a member's top terms, top people and their feature vectors by forwarding
 * each call to a new DIPQueryFilePersistImpl. Two boolean fields gate the calls: term queries run
 * only while dip_terms_enabled is true, and people queries only while dip_people_enabled is true;
 * otherwise a DIPException with a localized message from ServiceResources is thrown. Both flags
 * start true in the constructor. Each query traces entry and exit at FINER and rethrows any
 * DIPException, including the gate's own, as a new DIPException with the same message.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.persist.DIPQueryFilePersistImpl;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryServiceImpl
    implements QueryService
{
    /**
     * Bound to the same resource bundle name that ServiceResources uses, so trace and error text
     * share one bundle.
     */
    private final Logger logger;
    /**
     * Checked by both getTopNTerms overloads and by getTermsFV before any persistence work.
     */
    private boolean dip_terms_enabled;
    /**
     * Checked by both getTopNPeople overloads and by getPeopleFV; setTermsEnabled does not touch
     * it.
     */
    private boolean dip_people_enabled;
    public QueryServiceImpl()
    {
        dip_terms_enabled = true;
        dip_people_enabled = true;
        logger = Logger.getLogger(getClass().getName(), "com.ibm.workplace.dip.service.service");
        // The constructor traces under the method name DIPSessionServiceInternal rather than the
        // class name, so a log filter must match that string to see these records.
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "DIPSessionServiceInternal");
        }
        if(logger.isLoggable(Level.FINER))
            logger.exiting(getClass().getName(), "DIPSessionServiceInternal");
    }

    /**
     * Sets only the terms flag; after construction it is already true, so the call changes nothing
     * then.
     */
    public void setTermsEnabled()
    {
        dip_terms_enabled = true;
    }

    /**
     * topN and offset go to the persistence layer unchanged. No range check is made here, so zero,
     * negative or oversized values arrive there as given.
     */
    public DIPTerm[] getTopNTerms(DIPMember alias, int topN, int offset)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getTopNTerms", new Object[] {
                alias, new Integer(topN), new Integer(offset)
            });
        }
        try
        {
            // The gate throws inside try, so its own exception is caught below, traced as the
            // exit, and rethrown as a fresh DIPException with the same message.
            if(!dip_terms_enabled)
            {
                // The text is looked up by key in the ServiceResources bundle, so the caller sees
                // a localized message rather than the key.
                String msg = ServiceResources.get().getString("error.terms.not.enabled");
                throw new DIPException(msg);
            }
            DIPQueryFilePersistImpl persist = new DIPQueryFilePersistImpl();
            DIPTerm returnTerms[] = persist.getTopNTerms(alias, topN, offset);
            if(logger.isLoggable(Level.FINER))
            {
                // The whole result array is attached to the exit record as a single parameter.
                logger.exiting(getClass().getName(), "getTopNTerms", returnTerms);
            }
            return returnTerms;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTopNTerms", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Same as the three-argument form, but also forwards idSet, a raw Set whose element type and
     * use are left to the persistence layer.
     */
    public DIPTerm[] getTopNTerms(DIPMember alias, int topN, int offset, Set idSet)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getTopNTerms", new Object[] {
                alias, new Integer(topN), new Integer(offset), idSet
            });
        }
        try
        {
            if(!dip_terms_enabled)
            {
                String msg = ServiceResources.get().getString("error.terms.not.enabled");
                throw new DIPException(msg);
            }
            DIPQueryFilePersistImpl persist = new DIPQueryFilePersistImpl();
            DIPTerm returnTerms[] = persist.getTopNTerms(alias, topN, offset, idSet);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTopNTerms", returnTerms);
            }
            return returnTerms;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTopNTerms", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Gated by the terms flag like getTopNTerms; timePeriod is boxed for the entry trace and
     * passed on unchanged.
     */
    public FeatureVector getTermsFV(DIPMember alias, int timePeriod)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getTermsFV", new Object[] {
                alias, new Integer(timePeriod)
            });
        }
        try
        {
            if(!dip_terms_enabled)
            {
                String msg = ServiceResources.get().getString("error.terms.not.enabled");
                throw new DIPException(msg);
            }
            DIPQueryFilePersistImpl persist = new DIPQueryFilePersistImpl();
            FeatureVector returnFV = persist.getTermsFV(alias, timePeriod);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTermsFV", returnFV);
            }
            return returnFV;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTermsFV", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Mirrors getTopNTerms, but checks dip_people_enabled and uses the error.people.not.enabled
     * key.
     */
    public DIPMember[] getTopNPeople(DIPMember alias, int topN, int offset)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getTopNPeople", new Object[] {
                alias, new Integer(topN), new Integer(offset)
            });
        }
        try
        {
            if(!dip_people_enabled)
            {
                String msg = ServiceResources.get().getString("error.people.not.enabled");
                throw new DIPException(msg);
            }
            DIPQueryFilePersistImpl persist = new DIPQueryFilePersistImpl();
            DIPMember returnAliases[] = persist.getTopNPeople(alias, topN, offset);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTopNPeople", returnAliases);
            }
            return returnAliases;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTopNPeople", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * People counterpart of the four-argument getTopNTerms; idSet is forwarded unchanged.
     */
    public DIPMember[] getTopNPeople(DIPMember alias, int topN, int offset, Set idSet)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getTopNPeople", new Object[] {
                alias, new Integer(topN), new Integer(offset), idSet
            });
        }
        try
        {
            if(!dip_people_enabled)
            {
                String msg = ServiceResources.get().getString("error.people.not.enabled");
                throw new DIPException(msg);
            }
            DIPQueryFilePersistImpl persist = new DIPQueryFilePersistImpl();
            DIPMember returnAliases[] = persist.getTopNPeople(alias, topN, offset, idSet);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTopNPeople", returnAliases);
            }
            return returnAliases;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTopNPeople", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Gated by the people flag; returns whatever vector the persistence layer builds for the
     * member and timePeriod.
     */
    public FeatureVector getPeopleFV(DIPMember alias, int timePeriod)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getPeopleFV", new Object[] {
                alias, new Integer(timePeriod)
            });
        }
        try
        {
            if(!dip_people_enabled)
            {
                String msg = ServiceResources.get().getString("error.people.not.enabled");
                throw new DIPException(msg);
            }
            DIPQueryFilePersistImpl persist = new DIPQueryFilePersistImpl();
            FeatureVector returnFV = persist.getPeopleFV(alias, timePeriod);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getPeopleFV", returnFV);
            }
            return returnFV;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getPeopleFV", e);
            }
            throw new DIPException(e.getMessage());
        }
    }
}
