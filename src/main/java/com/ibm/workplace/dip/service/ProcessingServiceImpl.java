/*
 * Forwards each processing call to the one DIPDocumentProcessor that getDocProcessor returns, with
 * FINER entry and exit traces around it. For processChanges it first drains DIPUpdateQueue with
 * takeUpdates and passes that batch on, so updates queued before a call are handled once and a
 * second call finds the queue empty. No state is kept here beyond the logger.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.core.DIPDocumentProcessor;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.queue.DIPUpdateQueue;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands the waiting changes, and each other call, on to the shared DIPDocumentProcessor.
 */
public class ProcessingServiceImpl
    implements ProcessingService
{
    private final Logger logger;

    public ProcessingServiceImpl()
    {
        // Messages are looked up in the named resource bundle, and the logger takes the runtime
        // class name, so a subclass logs under its own name.
        logger = Logger.getLogger(getClass().getName(), "com.ibm.workplace.dip.service.service");
    }

    public void processChanges()
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
            logger.entering(getClass().getName(), "processChanges");
        // If the processor throws, the exit trace is skipped and the exception goes to the caller.
        DIPDocumentProcessor.getDocProcessor().processChanges(DIPUpdateQueue.takeUpdates());
        if(logger.isLoggable(Level.FINER))
            logger.exiting(getClass().getName(), "processChanges");
    }

    public void updateRankings(DIPMember member)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "updateRankings", new Object[] {
                member
            });
        }
        DIPDocumentProcessor.getDocProcessor().updateRankings(member);
        if(logger.isLoggable(Level.FINER))
            logger.exiting(getClass().getName(), "updateRankings");
    }

    public void purgeDIP(boolean purgeTerms, boolean purgePeople)
        throws DIPException
    {
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(getClass().getName(), "purgeDIP", new Object[] {
                Boolean.valueOf(purgeTerms), Boolean.valueOf(purgePeople)
            });
        }
        DIPDocumentProcessor.getDocProcessor().purgeDIP(purgeTerms, purgePeople);
        if(logger.isLoggable(Level.FINER))
            logger.exiting(getClass().getName(), "purgeDIP");
    }
}
