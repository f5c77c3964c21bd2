/*
 * Exposes document, vector, count and alias operations by forwarding each call to a freshly built
 * DIPFilePersistImpl, so no persistence object is shared between calls; the logger is the only
 * field. Every method except purgeDIP follows one pattern: trace entry at FINER with its
 * arguments, delegate, trace the exit with any result, and on DIPException trace the exception and
 * throw a new DIPException carrying only the original message. This class keeps no state between
 * calls and imposes no call order of its own; checks on missing, duplicate or empty data happen in
 * the persistence layer. purgeDIP skips both the tracing and the rewrapping.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.persist.DIPFilePersistImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentManagerImpl
    implements DocumentManager
{
    /**
     * Final and created once in the constructor; every method checks its FINER level on each call,
     * so changing the level at runtime takes effect on the next call.
     */
    private final Logger logger;

    public DocumentManagerImpl()
    {
        // Uses the runtime class name, so a subclass traces under its own name, and binds the same
        // bundle name that ServiceResources loads. Logger.getLogger throws
        // MissingResourceException if the bundle cannot be found, and IllegalArgumentException if
        // a logger of that name already exists with a different bundle.
        logger = Logger.getLogger(getClass().getName(), "com.ibm.workplace.dip.service.service");
    }

    /**
     * Registers a document reference. The reference reaches the persistence layer unchanged; what
     * a null, empty or already known reference does is decided there.
     */
    public void addDocument(String documentRef)
        throws DIPException
    {
        // The isLoggable guard keeps the argument array from being built when FINER tracing is
        // off; entering would drop the record anyway, but only after the array had been allocated.
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "addDocument", new Object[] {
                documentRef
            });
        }
        try
        {
            // A new persistence object for each call; nothing from an earlier call is reused.
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.addDocument(documentRef);
            // The exit trace sits inside try after the delegate call, so it is written only when
            // that call returned normally.
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "addDocument");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                // This exiting overload attaches the exception to the exit record, so a failed
                // call still gets an exit record paired with its entry record.
                logger.exiting(getClass().getName(), "addDocument", e);
            }
            // The rethrow builds a new DIPException from the message alone: the caller's stack
            // trace starts here and the original is not attached as a cause. Unchecked exceptions
            // from the persistence layer are not caught and pass through without an exit trace.
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Stores the vector for one document under the given member. All three arguments reach the
     * persistence layer unchanged, with the same trace, delegate and rethrow steps as addDocument.
     */
    public void addDocumentVector(DIPMember member, String documentRef, FeatureVector docVector)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "addDocumentVector", new Object[] {
                member, documentRef, docVector
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.addDocumentVector(member, documentRef, docVector);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "addDocumentVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "addDocumentVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Stores a named feature vector for a member. It takes the same member and vectorName pair
     * that updateFeatureVector, getFeatureVector and removeFeatureVector take.
     */
    public void addFeatureVector(DIPMember member, String vectorName, FeatureVector iFV)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "addFeatureVector", new Object[] {
                member, vectorName, iFV
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.addFeatureVector(member, vectorName, iFV);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "addFeatureVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "addFeatureVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Same shape as addFeatureVector, but routed to the persistence layer's count-vector call.
     * Both kinds use the FeatureVector type, so only the method chosen decides which persistence
     * call receives the vector.
     */
    public void addCountVector(DIPMember member, String vectorName, FeatureVector docFreqVector)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "addCountVector", new Object[] {
                member, vectorName, docFreqVector
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.addCountVector(member, vectorName, docFreqVector);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "addCountVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "addCountVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Removes by member and document reference; no vector is needed. What happens when nothing is
     * stored under that pair is decided by DIPFilePersistImpl.
     */
    public void removeDocumentVector(DIPMember member, String documentRef)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "removeDocumentVector", new Object[] {
                member, documentRef
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            // Failure here is reported only through DIPException; a normal return is the sole sign
            // of success, as the method returns nothing.
            persist.removeDocumentVector(member, documentRef);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "removeDocumentVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "removeDocumentVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Removal counterpart of addFeatureVector, keyed by the same member and vectorName pair.
     */
    public void removeFeatureVector(DIPMember member, String vectorName)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "removeFeatureVector", new Object[] {
                member, vectorName
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.removeFeatureVector(member, vectorName);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "removeFeatureVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "removeFeatureVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Removal counterpart of addCountVector, keyed by member and vectorName, with the same error
     * handling as the other removes.
     */
    public void removeCountVector(DIPMember member, String vectorName)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "removeCountVector", new Object[] {
                member, vectorName
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.removeCountVector(member, vectorName);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "removeCountVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "removeCountVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Hands the new vector to the persistence layer's update call. This class neither reads the
     * old vector nor falls back to an add when none exists, so that behaviour is whatever
     * DIPFilePersistImpl does.
     */
    public void updateDocumentVector(DIPMember member, String documentRef, FeatureVector docVector)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "updateDocumentVector", new Object[] {
                member, documentRef, docVector
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.updateDocumentVector(member, documentRef, docVector);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "updateDocumentVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "updateDocumentVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Update counterpart of addFeatureVector; the vector replaces or merges with the stored one as
     * the persistence layer decides.
     */
    public void updateFeatureVector(DIPMember member, String vectorName, FeatureVector iFV)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "updateFeatureVector", new Object[] {
                member, vectorName, iFV
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.updateFeatureVector(member, vectorName, iFV);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "updateFeatureVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "updateFeatureVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Update counterpart of addCountVector, forwarding member, vectorName and the new vector
     * unchanged.
     */
    public void updateCountVector(DIPMember member, String vectorName, FeatureVector docFreqVector)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "updateCountVector", new Object[] {
                member, vectorName, docFreqVector
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.updateCountVector(member, vectorName, docFreqVector);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "updateCountVector");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "updateCountVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Looks up by document reference alone, unlike addDocumentVector, updateDocumentVector and
     * removeDocumentVector, which also take a member. The vector the persistence layer returns,
     * null or not, is traced and handed back as is.
     */
    public FeatureVector getDocumentVector(String documentRef)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getDocumentVector", new Object[] {
                documentRef
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            FeatureVector returnVector = persist.getDocumentVector(documentRef);
            if(logger.isLoggable(Level.FINER))
            {
                // The returned vector is attached to the exit record as its parameter, so the
                // trace shows what the caller received.
                logger.exiting(getClass().getName(), "getDocumentVector", returnVector);
            }
            return returnVector;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getDocumentVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Returns the member's named feature vector exactly as DIPFilePersistImpl produces it; this
     * class adds no default when nothing is found.
     */
    public FeatureVector getFeatureVector(DIPMember member, String vectorName)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getFeatureVector", new Object[] {
                member, vectorName
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            FeatureVector returnVector = persist.getFeatureVector(member, vectorName);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getFeatureVector", returnVector);
            }
            return returnVector;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getFeatureVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Read side of addCountVector and updateCountVector, keyed by member and vectorName; the
     * result is returned unchanged.
     */
    public FeatureVector getCountVector(DIPMember member, String vectorName)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getCountVector", new Object[] {
                member, vectorName
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            FeatureVector returnVector = persist.getCountVector(member, vectorName);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getCountVector", returnVector);
            }
            return returnVector;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getCountVector", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Returns the persistence layer's term count for the member. The int is boxed only for the
     * exit trace: a result of 42 is logged as Integer 42 and returned as the primitive 42.
     */
    public int getTermCountForUser(DIPMember member)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getTermCountForUser", new Object[] {
                member
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            int returnInt = persist.getTermCountForUser(member);
            if(logger.isLoggable(Level.FINER))
            {
                // exiting takes its result as an Object, hence the boxing.
                logger.exiting(getClass().getName(), "getTermCountForUser", new Integer(returnInt));
            }
            return returnInt;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getTermCountForUser", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Same pattern as getTermCountForUser, but for the member's subject count.
     */
    public int getSubjectCountForUser(DIPMember member)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getSubjectCountForUser", new Object[] {
                member
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            int returnInt = persist.getSubjectCountForUser(member);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getSubjectCountForUser", new Integer(returnInt));
            }
            return returnInt;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getSubjectCountForUser", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Takes no arguments, so the entering overload without parameters is used. It returns one
     * overall document count; the per-member figure comes from getDocumentCountForUser.
     */
    public int getDocumentCount()
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getDocumentCount");
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            int returnInt = persist.getDocumentCount();
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getDocumentCount", new Integer(returnInt));
            }
            return returnInt;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getDocumentCount", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Writes a count for the member. The int is forwarded unchanged, so zero or negative values
     * are checked, if at all, by the persistence layer.
     */
    public void setSubjectTermCount(DIPMember member, int count)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            // count is boxed so it can sit in the Object array beside member.
            logger.entering(getClass().getName(), "setSubjectTermCount", new Object[] {
                member, new Integer(count)
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.setSubjectTermCount(member, count);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "setSubjectTermCount");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "setSubjectTermCount", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Read side of setSubjectTermCount: same member argument, with the value returned from the
     * persistence layer as is.
     */
    public int getSubjectTermCount(DIPMember member)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getSubjectTermCount", new Object[] {
                member
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            int returnInt = persist.getSubjectTermCount(member);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getSubjectTermCount", new Integer(returnInt));
            }
            return returnInt;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getSubjectTermCount", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Per-member counterpart of getDocumentCount, traced and rethrown in the same way.
     */
    public int getDocumentCountForUser(DIPMember member)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "getDocumentCountForUser", new Object[] {
                member
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            int returnInt = persist.getDocumentCountForUser(member);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getDocumentCountForUser", new Integer(returnInt));
            }
            return returnInt;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "getDocumentCountForUser", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * member and alias are passed on unchanged. Whether a repeated alias replaces or adds an entry
     * is decided by the persistence layer.
     */
    public void cacheAlias(DIPMember member, String alias)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "cacheAlias", new Object[] {
                member, alias
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            persist.cacheAlias(member, alias);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "cacheAlias");
            }
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "cacheAlias", e);
            }
            throw new DIPException(e.getMessage());
        }
    }

    /**
     * Unlike every other method here it neither traces nor catches anything and declares no
     * checked exception, which means DIPFilePersistImpl.purgeDIP declares no DIPException. Any
     * runtime exception reaches the caller unchanged. Both flags are forwarded as given; what each
     * one selects is decided by the persistence layer.
     */
    public void purgeDIP(boolean purgeTerms, boolean purgePeople)
    {
        DIPFilePersistImpl persist = new DIPFilePersistImpl();
        persist.purgeDIP(purgeTerms, purgePeople);
    }

    /**
     * Lookup side of cacheAlias: returns the DIPMember the persistence layer finds for the alias,
     * traced and returned as is, including null if the layer returns null.
     */
    public DIPMember findCachedAlias(String alias)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "findCachedAlias", new Object[] {
                alias
            });
        }
        try
        {
            DIPFilePersistImpl persist = new DIPFilePersistImpl();
            DIPMember memberReturned = persist.findCachedAlias(alias);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "findCachedAlias", memberReturned);
            }
            return memberReturned;
        }
        catch(DIPException e)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(getClass().getName(), "findCachedAlias", e);
            }
            throw new DIPException(e.getMessage());
        }
    }
}
