/*
 * Keeps per-user statistics from documents with sender, To and CC fields, and turns them into term
 * and people importance scores. processChanges takes a batch of updates and routes each to
 * documentAdded, documentModified (a remove followed by an add) or peopleRemoved. These edit count
 * vectors held in vectCache and subject token totals held in subCntCache, loading each from the
 * store on first use through getCountVector and getUserSubCount. At the end of the batch the
 * cached counts and vectors are written to the store, and refreshScoreVectors recomputes
 * TERM_IMP_SCR and PEOPLE_IMP_SCR for each cached user except the shared everyone entry.
 * updateRankings decays one user's people counts, saves them and rescores. The public entry points
 * are synchronized on the one instance from getDocProcessor because they all share the two caches.
 */
package com.ibm.workplace.dip.core;

import com.ibm.workplace.dip.data.ChangeTrackingFeatureVector;
import com.ibm.workplace.dip.data.ChangeTrackingFeatureVectorImpl;
import com.ibm.workplace.dip.data.DIPConstants;
import com.ibm.workplace.dip.data.DIPDocument;
import com.ibm.workplace.dip.data.DIPDocumentImpl;
import com.ibm.workplace.dip.data.DIPDocumentSummary;
import com.ibm.workplace.dip.data.DIPKey;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPMemberImpl;
import com.ibm.workplace.dip.data.DIPUpdate;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.data.FeatureVectorImpl;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.queue.DIPUpdateNotify;
import com.ibm.workplace.dip.util.DIPPersonEncoderDecoder;
import com.ibm.workplace.dip.util.DIPUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements DIPConstants so EVERYONE_USER_ID can be used unqualified. The instance keeps state in
 * its cache fields between calls.
 */
public class DIPDocumentProcessor implements DIPConstants {
	
	/**
	 * Number of weekly vectors refreshScoreVectors sums, stepping back one week at a time from the
	 * current date.
	 */
	private static final int WEEKSNUM_IN_YEAR = 52;
	/**
	 * Divisor that turns the batch's elapsed milliseconds into seconds for the info.dip.report log
	 * line; for example 2500 ms is logged as 2.5.
	 */
	private static final double MILISECOND_MULTIPLIER = 1000.0;

	// TODO These should not be hard-coded.
	boolean dip_terms_enabled;
	/**
	 * Together with dip_terms_enabled and dip_docs_enabled, these flags switch whole branches of
	 * documentAdded, documentRemoved and refreshScoreVectors on or off. Clearing a flag does not
	 * remove data already in the store.
	 */
	boolean dip_people_enabled;
	/**
	 * Gates the per-week people vectors such as SENT_TO_FV_<week>_<year>. The constructor leaves
	 * it at the Java default of false, and nothing in this class sets it.
	 */
	boolean dip_people_week_vec_enabled;
	boolean dip_docs_enabled;
	
	/**
	 * Messages such as info.dip.report are keys looked up in the named resource bundle, not
	 * literal text.
	 */
	private final Logger logger = Logger.getLogger(getClass().getName(), "com.ibm.workplace.dip.core.core");
	/**
	 * Every load and save of counts, vectors and importance scores in this class goes through this
	 * wrapper.
	 */
	DocumentManagerSessionWrapper store = null;
	/**
	 * Maps each user to a map from vector name to the count vector loaded or created in this
	 * batch. Edits are made to these objects in place and written back at the end of
	 * processChanges.
	 */
	private HashMap vectCache = new HashMap();
	/**
	 * Maps each user to a Counter holding that user's subject token total. The total is loaded
	 * once from the store and then changed in place.
	 */
	private HashMap subCntCache = new HashMap();
	/**
	 * Term score weights: index 0 multiplies the whole-content score, 1 the subject score, 2
	 * eq3xyScr and 3 the weekly score. In the branch without document vectors, only indexes 0 and
	 * 1 are used.
	 */
	private static final double[] T_WEIGHTS = {1.0,0.2,0.5,1.0};
	/**
	 * People weights in the order sent-to, received-from, CC'd-to and co-recipient. Sending a
	 * person one message counts 4000 times as much as being co-recipients with them once (2
	 * divided by 0.0005).
	 */
	private static final double[] P_WEIGHTS = {2, 0.001, 1.75, 0.0005};
	/**
	 * updateRankings multiplies every people count by this factor. After n calls a count c becomes
	 * c times 0.9 to the n; for example 10 becomes 9, then 8.1.
	 */
	private static final double DIP_DECREMENT_FACTOR = 0.9;

	/**
	 * Created lazily; see getDocProcessor.
	 */
	private static DIPDocumentProcessor processor = null;
	
	/**
	 * Protected, so instances normally come from getDocProcessor. Creating the store wrapper may
	 * throw DIPException, which reaches the caller.
	 */
	protected DIPDocumentProcessor() throws DIPException {
		store = new DocumentManagerSessionWrapper();
		
		// TODO Change these to be loaded from properties, rather than hardcoded.
		this.dip_terms_enabled = true;
		// With document vectors off, documentAdded stores no per-document vector and
		// documentRemoved skips term subtraction. refreshScoreVectors then takes its weighted-sum
		// branch instead of the log-probability formula.
		this.dip_docs_enabled = false;
		this.dip_people_enabled = true;
	}
	
	/**
	 * This only ever sets the flag to true; there is no matching setter here that turns terms off.
	 */
	public void setTermsEnabled() {
		this.dip_terms_enabled = true;
	}
	
	/**
	 * Synchronized on the class, so two threads calling at once cannot each build an instance.
	 * Every later call returns the same object.
	 */
	public static synchronized DIPDocumentProcessor getDocProcessor() throws DIPException {
		if(processor == null) {
			processor = new DIPDocumentProcessor();
		}
		
		return processor;
	}
	
	/**
	 * Synchronized on the instance, so a purge cannot interleave with a running batch that is
	 * filling the caches.
	 */
	public synchronized void purgeDIP(boolean terms, boolean people) 
	{
		this.store.purgeDIP(terms, people);
		// Drop the cached counts too, or the next batch would write them back.
		this.subCntCache.clear();
		this.vectCache.clear();
	}
	
	
	/**
	 * Each element must be a DIPUpdate; any other type fails the cast with ClassCastException.
	 * Counts reach the store only after the whole list has been handled; the one exception is
	 * peopleRemoved, which writes its vectors at once.
	 */
	public synchronized void processChanges(List changes) throws DIPException
	{
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "processChanges", new Object[]{changes});
		
		// Start time for the elapsed time reported at the end.
		Date before = new Date();
		int size = changes.size();
		for (int i = 0; i < size; ++i) 
		{
			DIPUpdate change = (DIPUpdate) changes.get(i);
			
			if(this.logger.isLoggable(Level.FINE))
				this.logger.logp(Level.FINE, this.getClass().getName(), "processChanges", "Processing change: "+i+" of "+size);
			
			// Type 0 adds a document, 2 recounts a modified one and 3 removes people. Any other
			// type changes no counts but is still passed to DIPUpdateNotify below.
			switch (change.getType()) 
			{
    			case 0 :
    				documentAdded((DIPDocument) change.getUpdateObject(), change.getUser());
    				break;
    				
    			case 2 :
    				documentModified((DIPDocument) change.getUpdateObject(), change.getUser());
    				break;
    				
    			case 3 :
    				// For type 3 the update object must be an array of name strings.
    				peopleRemoved((String[]) change.getUpdateObject(), change.getUser());
    				break;
    				
    			default :
    				break;
			}
			// Notification is sent per change, before any counts are written to the store at the
			// end of the batch.
			DIPUpdateNotify.issueUpdate(change.getUser(), change);
		}
		
		// Write subject token counts
		if(this.dip_terms_enabled) {
			if(this.logger.isLoggable(Level.FINE))
				this.logger.logp(Level.FINE, this.getClass().getName(), "processChanges", "Saving counts");
			
			// subCntCache is not cleared at the end of the batch, so every user loaded since this
			// processor was created or last purged has its running total written again on each call.
			Set userSet = this.subCntCache.keySet();
			for (Iterator iter = userSet.iterator(); iter.hasNext();) 
			{
				DIPMember user = (DIPMember) iter.next();
				Counter cnt = (Counter)this.subCntCache.get(user);
				this.store.setSubjectTermCount(user, cnt.getCount());
			}
		}
		
		// Write all outstanding vectors.
		if(this.logger.isLoggable(Level.FINE))
			this.logger.logp(Level.FINE, this.getClass().getName(), "processChanges", "Saving vectors");
		
		// Iterate over a copy of the users, since refreshing the scores can add entries to the cache.
		Set userKeys = new HashSet();
		userKeys.addAll(this.vectCache.keySet());
		for (Iterator usersIter = userKeys.iterator(); usersIter.hasNext();) 
		{
			DIPMember user = (DIPMember) usersIter.next();
			// Each inner map holds the vectors that this user's changes edited or that scoring
			// read, keyed by vector name.
			HashMap vecMap = (HashMap)this.vectCache.get(user);
			
			Set keySet = vecMap.keySet();
			for (Iterator iter = keySet.iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				FeatureVector vec = (FeatureVector)vecMap.get(key);
				// Every cached vector is written, including ones that were only read during the
				// batch.
				this.store.updateCountVector(user, key, vec);
			}
			
			// Calculate the scoring vectors and store them.
			if(!user.equals(DIPConstants.EVERYONE_USER_ID)) {
				// This runs after the loop above has written this user's vectors. Vectors that
				// scoring loads for the first time join the user's inner map but are not written,
				// and they are dropped by the clear below.
				this.refreshScoreVectors(user);
			}
		}
		
		// Clean up and log that we are done.
		this.vectCache.clear();
		
		Date after = new Date();
		// Wall time of the whole batch, including store writes and scoring.
		long millis = after.getTime() - before.getTime();
		// The change count and the seconds are both passed as strings; for 40 changes in 2500 ms
		// the parameters are 40 and 2.5.
		this.logger.log(Level.INFO, "info.dip.report", new Object[]{Integer.toString(size), Double.toString((double)millis / DIPDocumentProcessor.MILISECOND_MULTIPLIER)});
		
		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "processChanges");
	}

	/**
	 * Mutable int holder, so a cached total can change through getUserSubCount without putting a
	 * new object into subCntCache. Nothing clamps sub, so the total can go below zero.
	 */
	static class Counter 
	{
		private int cnt;
		
		public Counter(int cnt) {
			this.cnt = cnt;
		}
		
		public int getCount() {
			return this.cnt;
		}
		
		public void add(int i) {
			this.cnt += i;
		}
		
		public void sub(int i) {
			this.cnt -= i;
		}
		
	}
	
	/**
	 * Returns the same Counter for a user on every call until purgeDIP clears the cache. Only the
	 * first call reads the stored subject count, so callers change the total with add or sub.
	 * Lookup uses DIPMember equals and hashCode, so equal member objects share one counter.
	 */
	private Counter getUserSubCount(DIPMember user) throws DIPException 
	{
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "getUserSubCount", new Object[]{user});

		Counter retval = (Counter)this.subCntCache.get(user);
		if(retval == null) 
		{
			retval = new Counter(this.store.getSubjectCountForUser(user));
			this.subCntCache.put(user, retval);
		}
		
		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "getUserSubCount", retval);

		return retval;
	}

	/**
	 * Returns the cached vector for this user and name, loading it from the store on first use.
	 * Every caller in the batch therefore edits the same object, and the edits add up until
	 * processChanges writes them.
	 */
	private FeatureVector getCountVector(String vecName,DIPMember user) throws DIPException {
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "getCountVector", new Object[]{vecName, user});
		
		HashMap map = (HashMap)this.vectCache.get(user);
		if(map == null) 
		{
			map = new HashMap();
			this.vectCache.put(user, map);
		}
		
		FeatureVector retval = (FeatureVector)map.get(vecName);
		if(retval == null) 
		{
			retval = this.store.getCountVector(user, vecName);
			// The store never returns null, so an empty vector means it does not exist yet.
			if (retval.size()!=0)	
				retval = new ChangeTrackingFeatureVectorImpl(retval);
			// An empty result is cached as returned, not wrapped, so a new vector and an existing
			// one may be of different classes.
			map.put(vecName, retval);
		}

		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "getCountVector", retval);
		
		return retval;
	}
	
	/**
	 * Adds one document's contribution for the given user. Term presence counts go to the user's
	 * vectors and to the shared background vector, along with weekly term and document counts.
	 * People counts depend on whether the user sent the document or received it.
	 */
	private void documentAdded(DIPDocument doc, DIPMember user) throws DIPException {
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "documentAdded", new Object[]{doc, user});
		
		// Without a creation date, the document counts as created now. Weekly keys use the week of
		// year and the year: a document from week 7 of year Y updates WEEK_TERMS_FV_7_Y and
		// increments feature 7_Y of WEEK_DOC_COUNTS_FV, and refreshScoreVectors builds the same
		// keys to read these back.
		Calendar creationDate = Calendar.getInstance();
		if (doc.getCreationDate() != null)
			creationDate.setTime(doc.getCreationDate());
		
		if(this.dip_terms_enabled) 
		{
			FeatureVector docTermPresences;  
			// Tagged documents are counted by their tags alone; untagged ones by a presence vector
			// over their whole content.
			if ((((DIPDocumentImpl) doc).getNumTags()>0))	
				docTermPresences = DIPUtils.getPresenceFeatureVector(((DIPDocumentImpl)doc).getTagVector(),doc.getUNID());	// Get term presence vector using tags
			else
				docTermPresences = DIPUtils.getPresenceFeatureVector(doc);			// Get term presence vector using full document content

			if(this.dip_docs_enabled) 
			{
				// Stores the document and its presence vector under the document key. With terms
				// and document vectors on, documentRemoved reads that vector back and subtracts
				// exactly what was added here.
				this.store.addDocument(doc.getKey().toString());
				this.store.addDocumentVector(user, doc.getKey().toString(), docTermPresences);
			}
			
			// Add tokens to subject count, only when the document has no tags.
			if(doc.getSubject() != null)
			  if (((DIPDocumentImpl) doc).getNumTags() == 0) {				
	   			FeatureVector subjTokenPresences = DIPUtils.getPresenceFeatureVector(doc);			// Get term presence vector
	   			// The user's subject total grows by the number of features in the vector; for
	   			// example, 5 distinct tokens add 5.
	   			this.getUserSubCount(user).add(subjTokenPresences.size());
	   			
	   			// Add to subject feature vector.
	   			FeatureVector svec = this.getCountVector("SUBJ_TERM_PRESENCE_FV",user);
	   			svec.addVector(subjTokenPresences);
			  }
			// Update background feature vector.
			FeatureVector bkvec = this.getCountVector("BACKGROUND_FV",EVERYONE_USER_ID);
			// The background vector under EVERYONE_USER_ID is shared, so every user's documents
			// add into it.
			bkvec.addVector(docTermPresences);

			// Update user term feature vector.
			FeatureVector tvec = this.getCountVector("TERM_PRESENCE_FV",user);
			tvec.addVector(docTermPresences);

			// ## The user weekly term feature vector.
			this.getCountVector("WEEK_TERMS_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user).addVector(docTermPresences);

			// ## The user weekly document vector.
			this.getCountVector("WEEK_DOC_COUNTS_FV",user).incFeatureCount(creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR));
		}
		
		// Each person is keyed by the encoded form of a canonical name wrapped in a DIPMemberImpl.
		// The same wrapped object decides whether that person equals the user.
		if(this.dip_people_enabled) 
		{
			// Gather people info
			String fromSTR = ((DIPDocumentImpl)doc).getFrom();
			// The raw To and CC names are copied out first; the loops below replace each entry in
			// place with its encoded key.
			String[] toSTRs = new String[((DIPDocumentImpl)doc).getNumTos()];
			for (int toI = 0, toLen = toSTRs.length; toI < toLen; ++toI)
			{
				toSTRs[toI] = ((DIPDocumentImpl)doc).getTo(toI);
			}
			
			String[] ccSTRs = new String[((DIPDocumentImpl)doc).getNumCCs()];
			for (int ccI = 0, ccLen = ccSTRs.length; ccI < ccLen; ++ccI)
			{
				ccSTRs[ccI] = ((DIPDocumentImpl)doc).getCC(ccI);
			}
			
			// Encode into a String
			DIPMemberImpl dipFrom = null;
			// A document with no sender leaves dipFrom null. It then goes to the recipient branch
			// below, which records no received-from count.
			if(fromSTR != null) 
			{
				fromSTR = DIPUtils.makeNameCanonical(fromSTR);
				dipFrom = new DIPMemberImpl("E", "N", fromSTR);
				fromSTR = DIPPersonEncoderDecoder.encode(dipFrom);
			}
			
			// dipTos and toSTRs stay index-aligned: dipTos[k] is compared with the user, and
			// toSTRs[k] is the feature key for the same person.
			DIPMemberImpl[] dipTos = new DIPMemberImpl[toSTRs.length];
			for (int toI = 0, toLen = dipTos.length; toI < toLen; ++toI)
			{
				toSTRs[toI] = DIPUtils.makeNameCanonical(toSTRs[toI]);
				dipTos[toI] = new DIPMemberImpl("E", "N", toSTRs[toI]);
				toSTRs[toI] = DIPPersonEncoderDecoder.encode(dipTos[toI]);
			}
			
			DIPMemberImpl[] dipCCs = new DIPMemberImpl[ccSTRs.length];
			for (int ccI = 0, ccLen = dipCCs.length; ccI < ccLen; ++ccI)
			{
				ccSTRs[ccI] = DIPUtils.makeNameCanonical(ccSTRs[ccI]);
				dipCCs[ccI] = new DIPMemberImpl("E", "N", ccSTRs[ccI]);
				ccSTRs[ccI] = DIPPersonEncoderDecoder.encode(dipCCs[ccI]);
			}
			
			// Check if user is the sender.
			if(fromSTR != null && dipFrom.equals(user))
			{
				// The user sent the document, so each To and CC entry gains one count. A name
				// listed twice gains two.
				int toLen = dipTos.length;
				FeatureVector toFV = this.getCountVector("SENT_TO_FV",user);
				if (this.dip_people_week_vec_enabled) {
					// The weekly copy uses the same week_year suffix as the term vectors, for
					// example SENT_TO_FV_7_Y.
					FeatureVector weeklyToFV = this.getCountVector("SENT_TO_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user);	
					for(int k = 0; k < toLen; ++k) 
					{
						toFV.setFeatureCount(toSTRs[k], toFV.getFeatureCount(toSTRs[k]) + 1.0);
						weeklyToFV.setFeatureCount(toSTRs[k], weeklyToFV.getFeatureCount(toSTRs[k]) + 1.0);
					}
				} else {
					for(int k = 0; k < toLen; ++k) 
					{
						toFV.setFeatureCount(toSTRs[k], toFV.getFeatureCount(toSTRs[k]) + 1.0);
					}
				}

				int ccLen = dipCCs.length;
				FeatureVector ccedFV = this.getCountVector("CCED_TO_FV",user);
				if (this.dip_people_week_vec_enabled) {
					FeatureVector weeklyccedFV = this.getCountVector("CCED_TO_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user);
					for(int k = 0; k < ccLen; ++k) 
					{
						ccedFV.setFeatureCount(ccSTRs[k], ccedFV.getFeatureCount(ccSTRs[k]) + 1.0);
						weeklyccedFV.setFeatureCount(ccSTRs[k], weeklyccedFV.getFeatureCount(ccSTRs[k]) + 1.0);
					}		
				} else {
					for(int k = 0; k < ccLen; ++k) 
					{
						ccedFV.setFeatureCount(ccSTRs[k], ccedFV.getFeatureCount(ccSTRs[k]) + 1.0);
					}		
				}
			}
			else
			{
				// Check if user is receiving person.
				if(fromSTR != null)
				{
					// The user did not send the document, so the sender gains one received-from
					// count.
					FeatureVector recievedFromFV = this.getCountVector("RECIEVED_FROM_FV",user);
					recievedFromFV.setFeatureCount(fromSTR, recievedFromFV.getFeatureCount(fromSTR) + 1.0);
					
					if (this.dip_people_week_vec_enabled) {
						FeatureVector weeklyrecievedFromFV = this.getCountVector("RECIEVED_FROM_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user);
						weeklyrecievedFromFV.setFeatureCount(fromSTR, weeklyrecievedFromFV.getFeatureCount(fromSTR) + 1.0);
					}
				}
		
				int toLen = dipTos.length;
				int ccLen = dipCCs.length;
				// Every To and CC entry other than the user counts as a co-recipient, so the user
				// is never their own co-recipient. The sender is not added here.
				FeatureVector coRecipientFV = this.getCountVector("CORECIPIENT_FV",user);				
				if (this.dip_people_week_vec_enabled) {
					FeatureVector weeklycoRecipientFV = this.getCountVector("CORECIPIENT_FV_" + creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user);
					for(int k = 0; k < toLen; ++k) 
					{
						if (!dipTos[k].equals(user))
						{
							coRecipientFV.setFeatureCount(toSTRs[k], coRecipientFV.getFeatureCount(toSTRs[k]) + 1.0);
							weeklycoRecipientFV.setFeatureCount(toSTRs[k], weeklycoRecipientFV.getFeatureCount(toSTRs[k]) + 1.0);
						}
					}
					for(int k = 0; k < ccLen; ++k) 
					{
						if (!dipCCs[k].equals(user))
						{
							coRecipientFV.setFeatureCount(ccSTRs[k], coRecipientFV.getFeatureCount(ccSTRs[k]) + 1.0);
							weeklycoRecipientFV.setFeatureCount(ccSTRs[k], weeklycoRecipientFV.getFeatureCount(ccSTRs[k]) + 1.0);
						}
					}	
				} else {
					for(int k = 0; k < toLen; ++k) 
					{
						if (!dipTos[k].equals(user))
							coRecipientFV.setFeatureCount(toSTRs[k], coRecipientFV.getFeatureCount(toSTRs[k]) + 1.0);
					}
					for(int k = 0; k < ccLen; ++k) 
					{
						if (!dipCCs[k].equals(user))
							coRecipientFV.setFeatureCount(ccSTRs[k], coRecipientFV.getFeatureCount(ccSTRs[k]) + 1.0);
					}
				}
			}
		}
		
		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "documentAdded");
	}

	/**
	 * Subtracts a document's contribution, mirroring documentAdded. When people counts are on, the
	 * argument is cast to DIPDocumentImpl, so any other DIPDocumentSummary fails with
	 * ClassCastException.
	 */
	private void documentRemoved(DIPDocumentSummary removedDoc, DIPMember user) throws DIPException {
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "documentRemoved", new Object[]{removedDoc, user});
		
		Calendar creationDate = Calendar.getInstance();
		if (removedDoc.getCreationDate() != null)
			creationDate.setTime(removedDoc.getCreationDate());
		
		// Term counts are subtracted only when document vectors are kept, because the amounts
		// removed come from the per-document vector that documentAdded stored.
		if(this.dip_terms_enabled && this.dip_docs_enabled) 
		{
			FeatureVector docVec = this.store.getDocumentVector(removedDoc.getKey().toString());
			
			if(removedDoc.getSubject() != null) 
			{
				// Subject tokens are recomputed from the subject text, not read from storage. The
				// subject total drops by the number of features, for example 5.
				FeatureVector docTermPresences = DIPUtils.getPresenceFeatureVector(removedDoc.getSubject(), removedDoc.getUNID());   	
		        // Subtract tokens from subject count.
				this.getUserSubCount(user).sub(docTermPresences.size());
	
				// Subtract from subject feature vector.
	   			FeatureVector svec = this.getCountVector("SUBJ_TERM_PRESENCE_FV",user);
	   			svec.subtractVector(docTermPresences);
			}
	
			// Get background feature vector and subtract the document from it.
			FeatureVector bkvec = this.getCountVector("BACKGROUND_FV",EVERYONE_USER_ID);
			bkvec.subtractVector(docVec);
	
			// Subtract document from user term feature vector.
			FeatureVector tvec = this.getCountVector("TERM_PRESENCE_FV",user);
			tvec.subtractVector(docVec);
	
			// ## The user weekly term feature vector.
			this.getCountVector("WEEK_TERMS_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user).subtractVector(docVec);
			
			// ## The user weekly document vector.
			this.getCountVector("WEEK_DOC_COUNTS_FV",user).decFeatureCount(creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR));
		}	

		if(this.dip_people_enabled) 
		{
			// Gather people info
			String fromSTR = ((DIPDocumentImpl)removedDoc).getFrom();
			String[] toSTRs = new String[((DIPDocumentImpl)removedDoc).getNumTos()];
			for (int toI = 0, toLen = toSTRs.length; toI < toLen; ++toI)
			{
				toSTRs[toI] = ((DIPDocumentImpl)removedDoc).getTo(toI);
			}
			
			String[] ccSTRs = new String[((DIPDocumentImpl)removedDoc).getNumCCs()];
			for (int ccI = 0, ccLen = ccSTRs.length; ccI < ccLen; ++ccI)
			{
				ccSTRs[ccI] = ((DIPDocumentImpl)removedDoc).getCC(ccI);
			}
			
			// Encode into a String
			DIPMemberImpl dipFrom = null;
			if(fromSTR != null) 
			{
				fromSTR = DIPUtils.makeNameCanonical(fromSTR);
				dipFrom = new DIPMemberImpl("E", "N", fromSTR);
				fromSTR = DIPPersonEncoderDecoder.encode(dipFrom);
			}
			
			DIPMemberImpl[] dipTos = new DIPMemberImpl[toSTRs.length];
			for (int toI = 0, toLen = dipTos.length; toI < toLen; ++toI)
			{
				toSTRs[toI] = DIPUtils.makeNameCanonical(toSTRs[toI]);
				dipTos[toI] = new DIPMemberImpl("E", "N", toSTRs[toI]);
				toSTRs[toI] = DIPPersonEncoderDecoder.encode(dipTos[toI]);
			}
			
			DIPMemberImpl[] dipCCs = new DIPMemberImpl[ccSTRs.length];
			for (int ccI = 0, ccLen = dipCCs.length; ccI < ccLen; ++ccI)
			{
				ccSTRs[ccI] = DIPUtils.makeNameCanonical(ccSTRs[ccI]);
				dipCCs[ccI] = new DIPMemberImpl("E", "N", ccSTRs[ccI]);
				ccSTRs[ccI] = DIPPersonEncoderDecoder.encode(dipCCs[ccI]);
			}
			
			// Weekly vectors are kept only while dip_people_week_vec_enabled is set, as in
			// documentAdded.
			// Check if user is the sender.
			if(fromSTR != null && dipFrom.equals(user))
			{
				FeatureVector toFV = this.getCountVector("SENT_TO_FV",user);
				// When weekly vectors are off, a throwaway FeatureVectorImpl takes the weekly
				// decrements so that one loop serves both cases; nothing reads it afterwards.
				FeatureVector weeklyToFV = this.dip_people_week_vec_enabled ? this.getCountVector("SENT_TO_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user) : new FeatureVectorImpl();
				for(int k = 0, toLen = dipTos.length; k < toLen; ++k) 
				{
					// Counts drop by one per listed entry, and nothing here clamps them. Removing
					// a document that was never counted therefore leaves negative counts.
					toFV.setFeatureCount(toSTRs[k], toFV.getFeatureCount(toSTRs[k]) - 1.0);
					weeklyToFV.setFeatureCount(toSTRs[k], weeklyToFV.getFeatureCount(toSTRs[k]) - 1.0);
				}
				
				FeatureVector ccedFV = this.getCountVector("CCED_TO_FV",user);
				FeatureVector weeklyccedFV = this.dip_people_week_vec_enabled ? this.getCountVector("CCED_TO_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user) : new FeatureVectorImpl();
				for(int k = 0, ccLen = dipCCs.length; k < ccLen; ++k) 
				{
					ccedFV.setFeatureCount(ccSTRs[k], ccedFV.getFeatureCount(ccSTRs[k]) - 1.0);
					weeklyccedFV.setFeatureCount(ccSTRs[k], weeklyccedFV.getFeatureCount(ccSTRs[k]) - 1.0);
				}
			}
			else if(dipFrom != null)
			{
				// User is a receiving person.
				FeatureVector recievedFromFV = this.getCountVector("RECIEVED_FROM_FV",user);
				FeatureVector weeklyrecievedFromFV = this.dip_people_week_vec_enabled ? this.getCountVector("RECIEVED_FROM_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user) : new FeatureVectorImpl();
				recievedFromFV.setFeatureCount(fromSTR, recievedFromFV.getFeatureCount(fromSTR) - 1.0);
				weeklyrecievedFromFV.setFeatureCount(fromSTR, weeklyrecievedFromFV.getFeatureCount(fromSTR) - 1.0);
			
				// Co-recipients are decremented only in this branch, which needs a sender. The
				// user's own entries are skipped, as when adding.
				FeatureVector coRecipientFV = this.getCountVector("CORECIPIENT_FV",user);		
				FeatureVector weeklycoRecipientFV = this.dip_people_week_vec_enabled ? this.getCountVector("CORECIPIENT_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user) : new FeatureVectorImpl();
				for(int k = 0, toLen = dipTos.length; k < toLen; ++k) 
				{
					if (!dipTos[k].equals(user))
					{
						coRecipientFV.setFeatureCount(toSTRs[k], coRecipientFV.getFeatureCount(toSTRs[k]) - 1.0);
						weeklycoRecipientFV.setFeatureCount(toSTRs[k], weeklycoRecipientFV.getFeatureCount(toSTRs[k]) - 1.0);
					}
				}
				for(int k = 0, ccLen = dipCCs.length; k < ccLen; ++k) 
				{
					if (!dipCCs[k].equals(user))
					{
						coRecipientFV.setFeatureCount(ccSTRs[k], coRecipientFV.getFeatureCount(ccSTRs[k]) - 1.0);
						weeklycoRecipientFV.setFeatureCount(ccSTRs[k], weeklycoRecipientFV.getFeatureCount(ccSTRs[k]) - 1.0);
					}
				}
			}
		}

		// The stored per-document vector is removed whenever terms are on, even when
		// dip_docs_enabled is off and the block above did not read it.
		if(this.dip_terms_enabled)
			this.store.removeDocumentVector(user, removedDoc.getKey().toString());
		
		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "documentRemoved");
	}

	/**
	 * Recounts a changed document by subtracting its counts and then adding them again. Removal
	 * must come first because it deletes the stored per-document vector, which documentAdded
	 * writes afresh when document vectors are on.
	 */
	private void documentModified(DIPDocument doc, DIPMember user) throws DIPException 
	{
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "documentModified", new Object[]{doc, user});

		// Remove document from counts.
		this.documentRemoved(doc, user);

		// Add document back into counts.
		this.documentAdded(doc, user);

		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "documentModified");
	}

	/**
	 * Recomputes and stores the user's TERM_IMP_SCR and PEOPLE_IMP_SCR vectors. It reads count
	 * vectors through getCountVector, so the current batch's unsaved edits are included.
	 */
	private void refreshScoreVectors(DIPMember user) throws DIPException 
	{
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "refreshScoreVectors", new Object[]{user});
		
		if (this.dip_terms_enabled) {
			// With document vectors on, scores come from log-probability ratios; otherwise they
			// come from a weighted sum of raw counts.
			if (this.dip_docs_enabled) {
				// Get all relevant vectors to fill the scoring formula
				
				// Get the background vector,the user specific feature vector and the user specific 
				// subject feature vector
				FeatureVector b = this.getCountVector("BACKGROUND_FV",EVERYONE_USER_ID);
				FeatureVector u = this.getCountVector("TERM_PRESENCE_FV",user);
				FeatureVector s = this.getCountVector("SUBJ_TERM_PRESENCE_FV",user);
				// w collects the term counts of the last 52 weeks.
				FeatureVector w = new FeatureVectorImpl();
				
				// Calculate the sum of the last WEEKSNUM_IN_YEAR weekly vectors and their 
				// respective document counters
				int weeklyDocCount = 0;
				// The window starts at the current week, not at the newest document, and steps
				// back one week per iteration. Each weekly vector it reads is loaded into
				// vectCache.
				Date now = new Date();
				Calendar creationDate = Calendar.getInstance();
				creationDate.setTime(now);
				FeatureVector weeklyDocCounts = this.getCountVector("WEEK_DOC_COUNTS_FV",user);
				for (int i=0; i<WEEKSNUM_IN_YEAR; i++) {
					w.addVector(this.getCountVector("WEEK_TERMS_FV_"+creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR),user));
					// A week with no documents gives 0.0. The compound assignment narrows the
					// double to int.
					weeklyDocCount += weeklyDocCounts.getFeatureCount(creationDate.get(Calendar.WEEK_OF_YEAR)+"_"+creationDate.get(Calendar.YEAR));
					creationDate.add(Calendar.WEEK_OF_YEAR,-1);
				}
				// Calculate the avg subject token count, the number of documents for the user and 
				// the number of weekly documents for the user.
				int docCnt = store.getDocumentCountForUser(user);
				int tokenCnt = store.getTermCountForUser(user);
				int subCntSample = store.getSubjectCountForUser(user);
				// The global document count is topped up by the BG_SEED_SZ feature of the shared
				// GLOBAL_COUNTS_FV vector, cast to int.
				int docCntGlob = store.getDocumentCount() + (int)this.getCountVector("GLOBAL_COUNTS_FV",EVERYONE_USER_ID).getFeatureCount("BG_SEED_SZ");
				
				// Calculate the relevant probabilities
				double p_UserAndDoc = (double)docCnt/(double)docCntGlob;
				// The counts are cast to double first, so 3 of 4 gives 0.75 rather than 0.
				double p_SubTokAvg = (double)subCntSample/(double)tokenCnt;
				double p_WeeklyUserAndDoc = (double)weeklyDocCount/(double)docCnt;
				
				// Hold a map with the most important aspects of the calculations for each token vector
				HashMap impTokens = new HashMap();
				
				// Create a change tracking feature vector that will hold the term importance scores
				ChangeTrackingFeatureVector termImportance = 
					new ChangeTrackingFeatureVectorImpl(this.store.getFeatureVector(user, "TERM_IMP_SCR"));
				// Only terms in the user's term vector u are scored. Terms that appear only in s
				// or w get no entry.
				Iterator iter = u.getFeatures().iterator();
				
				// For each term in the user specific term feature vector (u),
				while (iter.hasNext()) {
					// Get the term/feature/DIPkey (key may be a DIPKey or a String)
					Object key = iter.next();
					// Get the string representation of the key
					String stringRepr = getKeyString(key);
					// Calculate the relevant probabilities
					double p_Scope = u.getFeatureCount(stringRepr)/docCntGlob;
					double p_NOTScope = b.getFeatureCount(stringRepr)/docCntGlob;
					double p_SubUserAndTer = u.getFeatureCount(stringRepr)/docCnt;
					double p_SubTokUser = s.getFeatureCount(stringRepr)/docCnt;
					double p_WeeklyUserAndTer = w.getFeatureCount(stringRepr)/docCnt;
					
					// Initialize the score to a 0.0
					double eq1xyScr = 0.0;
					
					// The guards avoid taking the log of zero. For example, u=4, b=8, docCnt=10
					// and docCntGlob=100 give ln 0.04 minus (ln 0.08 plus ln 0.1), which is ln 5
					// or about 1.61. Multiplied by ln 4 (about 1.39), that gives about 2.23. A
					// count of exactly 1 scores 0 because ln 1 is 0.
					if (u.getFeatureCount(stringRepr) > 0 && p_NOTScope != 0 && p_UserAndDoc != 0 && p_Scope != 0) {
						eq1xyScr = (Math.log(p_Scope)-(Math.log(p_NOTScope)+Math.log(p_UserAndDoc)))*
									Math.log(u.getFeatureCount(stringRepr));
						// A negative score means the user has the term less often than the
						// background predicts; such scores become 0.
						eq1xyScr = Math.max(eq1xyScr, 0.0);
						
						// Add feature to importance description
						impTokens.put(stringRepr, stringRepr+", "+
								"p_TermAndUserDoc:"+p_Scope+", "+
								"p_Term:"+p_NOTScope+":"+b.getFeatureCount(stringRepr)+"/"+docCntGlob+", "+
								"p_UserDoc:"+p_UserAndDoc+", "+
								"count:"+u.getFeatureCount(stringRepr)
						);
					}
					double eq2xyScr = 0.0;
					// Same form as the first score but built on subject counts. The result is
					// still multiplied by ln of the whole-content count u.
					if (s.getFeatureCount(stringRepr) > 0 && p_SubTokUser != 0 && p_SubTokAvg!= 0 && p_SubUserAndTer != 0) {
						eq2xyScr = (Math.log(p_SubTokUser)-(Math.log(p_SubTokAvg)+Math.log(p_SubUserAndTer)))*
									Math.log(u.getFeatureCount(stringRepr));
						eq2xyScr = Math.max(eq2xyScr, 0.0);
					}
					double eq3xyScr = 0.0;
					double eq4xyScr = 0.0;
					if (w.getFeatureCount(stringRepr) > 0 && p_WeeklyUserAndTer != 0 && p_WeeklyUserAndDoc!= 0 && p_SubUserAndTer != 0) {
						// Equals ln(w times docCnt divided by (weeklyDocCount times u)),
						// multiplied by ln w. It rises when a term is more frequent in the last 52
						// weeks than the share of recent documents predicts.
						eq4xyScr = (Math.log(p_WeeklyUserAndTer)-(Math.log(p_WeeklyUserAndDoc)+Math.log(p_SubUserAndTer)))*
									Math.log(w.getFeatureCount(stringRepr));
						eq4xyScr = Math.max(eq4xyScr, 0.0);
					}
					// Score = W1*EQ1+W2*EQ2+W3*EQ3+W4*EQ4
					double xyScr = T_WEIGHTS[0] * eq1xyScr +
							   	   T_WEIGHTS[1] * eq2xyScr +
							   	   T_WEIGHTS[2] * eq3xyScr +
							   	   T_WEIGHTS[3] * eq4xyScr;
					// Every term in u is set, including those that score 0.0.
					termImportance.setFeatureCount(stringRepr, xyScr);
				}
				
				DIPUtils.cleanFeatureVector(DIPUtils.CLEANUP_REMOVE_NON_ALPHA,termImportance);			
				termImportance.removeUntouchedEntries();
				this.store.updateFeatureVector(user, "TERM_IMP_SCR", termImportance);
			}
			else
			{
				// The sums are built in a fresh vector, so featureCount reads see only this pass's
				// totals and not the stored scores. They are copied into the stored vector
				// afterwards.
				FeatureVector termImportance = new FeatureVectorImpl();
				ChangeTrackingFeatureVector entityImportance = new ChangeTrackingFeatureVectorImpl(store.getFeatureVector(user, "TERM_IMP_SCR"));
				
				FeatureVector userIncoming = this.getCountVector("TERM_PRESENCE_FV",user);
				FeatureVector subjIncoming = this.getCountVector("SUBJ_TERM_PRESENCE_FV",user);
				
				Iterator iter = userIncoming.getFeatures().iterator();
				while(iter.hasNext())
				{
					Object key = iter.next();
					String stringKey = getKeyString(key);
					double featureCount = termImportance.getFeatureCount(stringKey);
					// A DIPKey feature keeps its UNID when set; a plain string feature is set
					// without one.
					if (key instanceof DIPKey)
					 	termImportance.setFeatureCount(stringKey, featureCount + 
						 								   (userIncoming.getFeatureCount(stringKey) * T_WEIGHTS[0]),
						 								   ((DIPKey)key).getUNID());
					else
					 	termImportance.setFeatureCount(stringKey, featureCount + 
						 								   (userIncoming.getFeatureCount(stringKey) * T_WEIGHTS[0]));
				}
				
				// Subject counts are added on top at weight 0.2. A term in 5 documents and 2
				// subjects scores 5 + 0.4 = 5.4.
				iter = subjIncoming.getFeatures().iterator();
				while(iter.hasNext())
				{
					Object key = iter.next();
					String stringKey = getKeyString(key);
					double featureCount = termImportance.getFeatureCount(stringKey);
					if (key instanceof DIPKey)
					 	termImportance.setFeatureCount(stringKey, featureCount + 
						 								 (subjIncoming.getFeatureCount(stringKey) * T_WEIGHTS[1]),
						 								 ((DIPKey)key).getUNID());
					else
					 	termImportance.setFeatureCount(stringKey, featureCount + 
						 								 (subjIncoming.getFeatureCount(stringKey) * T_WEIGHTS[1]));
				}

				iter = termImportance.getFeatures().iterator();
				while(iter.hasNext())
				{
					Object key = iter.next();
					String stringKey = getKeyString(key);
					if (key instanceof DIPKey)
						entityImportance.setFeatureCount(stringKey, termImportance.getFeatureCount(stringKey),
														    ((DIPKey)key).getUNID());
					else
						entityImportance.setFeatureCount(stringKey, termImportance.getFeatureCount(stringKey));
				}
				
				// Keys not set above keep the values that were loaded from the store into
				// entityImportance.
				this.store.updateFeatureVector(user, "TERM_IMP_SCR", entityImportance);
			}		
		}
		
		if (this.dip_people_enabled) {		
			// Built like the term sums: fresh totals first, then copied into the stored
			// PEOPLE_IMP_SCR vector. A person sent to 3 times and received from 10 times scores
			// 3×2 + 10×0.001 = 6.01.
			FeatureVector importance = new FeatureVectorImpl();
			ChangeTrackingFeatureVector vecImportance = new ChangeTrackingFeatureVectorImpl(this.store.getFeatureVector(user, "PEOPLE_IMP_SCR"));
			
			FeatureVector toVec = this.getCountVector("SENT_TO_FV",user);
			FeatureVector recievedVec = this.getCountVector("RECIEVED_FROM_FV",user);
			FeatureVector ccedVec = this.getCountVector("CCED_TO_FV",user);
			FeatureVector coRecipients = this.getCountVector("CORECIPIENT_FV",user);
			
			Iterator iter = toVec.getFeatures().iterator();
			while(iter.hasNext())
			{
				String key = getKeyString(iter.next());
				importance.setFeatureCount(key, importance.getFeatureCount(key) + 
											   (toVec.getFeatureCount(key) * P_WEIGHTS[0]));
			}
			iter = recievedVec.getFeatures().iterator();
			while(iter.hasNext())
			{
				String key = getKeyString(iter.next());
				importance.setFeatureCount(key, importance.getFeatureCount(key) + 
											   (recievedVec.getFeatureCount(key) * P_WEIGHTS[1]));
			}
			iter = ccedVec.getFeatures().iterator();
			while(iter.hasNext())
			{
				String key = getKeyString(iter.next());
				importance.setFeatureCount(key, importance.getFeatureCount(key) + 
											   (ccedVec.getFeatureCount(key) * P_WEIGHTS[2]));
			}
			iter = coRecipients.getFeatures().iterator();
			while(iter.hasNext())
			{
				String key = getKeyString(iter.next());
				importance.setFeatureCount(key, importance.getFeatureCount(key) + 
											   (coRecipients.getFeatureCount(key) * P_WEIGHTS[3]));
			}
			
			iter = importance.getFeatures().iterator();
			while(iter.hasNext())
			{
				String key = getKeyString(iter.next());
			 	vecImportance.setFeatureCount(key, importance.getFeatureCount(key));
			}
			this.store.updateFeatureVector(user, "PEOPLE_IMP_SCR", vecImportance);
		}
		
		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "refreshScoreVectors");
	}
	
	/**
	 * Decays the user's four people count vectors by DIP_DECREMENT_FACTOR, saves them and
	 * rescores. The decayed vectors stay in vectCache, so the next processChanges builds on them
	 * and writes them again.
	 */
	public synchronized void updateRankings(DIPMember user) throws DIPException
	{
		if(this.logger.isLoggable(Level.FINER))
			this.logger.entering(this.getClass().getName(), "updateRankings", new Object[]{user});
		
		// Decrement every value
		FeatureVector toVec = this.getCountVector("SENT_TO_FV",user);
		FeatureVector recievedVec = this.getCountVector("RECIEVED_FROM_FV",user);
		FeatureVector ccedVec = this.getCountVector("CCED_TO_FV",user);
		FeatureVector coRecipients = this.getCountVector("CORECIPIENT_FV",user);
		
		// Each count is multiplied in place. Small values are kept, so a count of 1 becomes 0.9
		// rather than being dropped.
		Iterator iter = toVec.getFeatures().iterator();
		while(iter.hasNext())
		{
			String key = getKeyString(iter.next());
		 	toVec.setFeatureCount(key, toVec.getFeatureCount(key) * DIP_DECREMENT_FACTOR);
		}
		iter = recievedVec.getFeatures().iterator();
		while(iter.hasNext())
		{
			String key = getKeyString(iter.next());
		 	recievedVec.setFeatureCount(key, recievedVec.getFeatureCount(key) * DIP_DECREMENT_FACTOR);
		}
		iter = ccedVec.getFeatures().iterator();
		while(iter.hasNext())
		{
			String key = getKeyString(iter.next());
		 	ccedVec.setFeatureCount(key, ccedVec.getFeatureCount(key) * DIP_DECREMENT_FACTOR);
		}
		iter = coRecipients.getFeatures().iterator();
		while(iter.hasNext())
		{
			String key = getKeyString(iter.next());
		 	coRecipients.setFeatureCount(key, coRecipients.getFeatureCount(key) * DIP_DECREMENT_FACTOR);
		}
		
		// Write the vectors.
		this.store.updateCountVector(user, "SENT_TO_FV", toVec);
		this.store.updateCountVector(user, "CORECIPIENT_FV", coRecipients);
		this.store.updateCountVector(user, "RECIEVED_FROM_FV", recievedVec);
		this.store.updateCountVector(user, "CCED_TO_FV", ccedVec);
		
		// Every person's score is a linear sum of the four decayed counts, so each score falls by
		// the same factor and their order among the decayed people is kept.
		this.refreshScoreVectors(user);

		if(this.logger.isLoggable(Level.FINER))
			this.logger.exiting(this.getClass().getName(), "updateRankings");
	}
	
	/**
	 * Deletes the named people from the user's importance scores and from all four people count
	 * vectors, then saves these at once instead of at the end of the batch. The same cached
	 * vectors are written again at the end of processChanges.
	 */
	private void peopleRemoved(String[] names, DIPMember user) throws DIPException
	{
		ChangeTrackingFeatureVector impVec = 
			new ChangeTrackingFeatureVectorImpl(this.store.getFeatureVector(user, "PEOPLE_IMP_SCR"));
		
		FeatureVector toVec = this.getCountVector("SENT_TO_FV",user);
		FeatureVector recievedVec = this.getCountVector("RECIEVED_FROM_FV",user);
		FeatureVector ccedVec = this.getCountVector("CCED_TO_FV",user);
		FeatureVector coRecipients = this.getCountVector("CORECIPIENT_FV",user);
		
		DIPMember member = null;
		for(int i = 0; i < names.length; ++i)
		{
			// Null names are skipped. The other names are made canonical and encoded exactly as in
			// documentAdded, so the keys match.
			if(names[i] != null) 
			{
				member = new DIPMemberImpl("E", "N", DIPUtils.makeNameCanonical(names[i]));
				String key = DIPPersonEncoderDecoder.encode(member);
				
				impVec.removeFeatureCount(key);
				toVec.removeFeatureCount(key);
				recievedVec.removeFeatureCount(key);
				ccedVec.removeFeatureCount(key);
				coRecipients.removeFeatureCount(key);
			}
		}
		
		this.store.updateFeatureVector(user, "PEOPLE_IMP_SCR", impVec);
		
		this.store.updateCountVector(user, "SENT_TO_FV", toVec);
		this.store.updateCountVector(user, "CORECIPIENT_FV", coRecipients);
		this.store.updateCountVector(user, "RECIEVED_FROM_FV", recievedVec);
		this.store.updateCountVector(user, "CCED_TO_FV", ccedVec);
	}
	
	/**
	 * Turns a feature key into the string used for lookups: a DIPKey gives its getKey value, any
	 * other object gives its toString, and null stays null.
	 */
	private String getKeyString(Object key)
	{
		String stringRepr = null;
				
		if (key instanceof DIPKey)
			stringRepr = ((DIPKey)key).getKey();
		else
			if (key != null)
				stringRepr=key.toString();
		
		return stringRepr;					
		
	}
}
