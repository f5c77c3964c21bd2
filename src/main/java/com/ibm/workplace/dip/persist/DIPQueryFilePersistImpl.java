package com.ibm.workplace.dip.persist;

import com.ibm.workplace.dip.data.DIPKey;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.data.FeatureVectorImpl;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.util.DIPPersonEncoderDecoder;
import com.ibm.workplace.dip.util.FeatureVectorBasedComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Queries over the store that DIPFilePersistImpl writes.
 */
public class DIPQueryFilePersistImpl {
	private static final String[] WEEK_TERM_VECTORS = {"WEEK_TERMS_FV_"};
	private static final String[] WEEK_PEOPLE_VECTORS = {"SENT_TO_FV_", "RECIEVED_FROM_FV_", "CCED_TO_FV_",
			"CORECIPIENT_FV_"};

	private DIPFilePersistImpl store = new DIPFilePersistImpl();

	public DIPTerm[] getTopNTerms(DIPMember alias, int topN, int offset) throws DIPException {
		return this.getTopNTerms(alias, topN, offset, null);
	}

	/**
	 * @param idSet the UNIDs whose tagged terms are wanted; null for all terms
	 */
	public DIPTerm[] getTopNTerms(DIPMember alias, int topN, int offset, Set idSet) throws DIPException {
		FeatureVector fv = this.store.getFeatureVector(alias, "TERM_IMP_SCR");
		List keys = new ArrayList();
		for (Iterator iter = fv.getFeatures().iterator(); iter.hasNext();) {
			Object key = iter.next();
			if (idSet == null || (key instanceof DIPKey && idSet.contains(((DIPKey) key).getUNID())))
				keys.add(DIPKey.getKeyString(key));
		}
		keys = top(fv, keys, topN, offset);
		DIPTerm[] terms = new DIPTerm[keys.size()];
		for (int i = 0; i < terms.length; i++) {
			String term = (String) keys.get(i);
			terms[i] = new DIPTerm(term, fv.getFeatureCount(term));
		}
		return terms;
	}

	public DIPMember[] getTopNPeople(DIPMember alias, int topN, int offset) throws DIPException {
		return this.getTopNPeople(alias, topN, offset, null);
	}

	/**
	 * @param idSet the addresses of the people wanted; null for all people
	 */
	public DIPMember[] getTopNPeople(DIPMember alias, int topN, int offset, Set idSet) throws DIPException {
		FeatureVector fv = this.store.getFeatureVector(alias, "PEOPLE_IMP_SCR");
		List keys = new ArrayList();
		for (Iterator iter = fv.getFeatures().iterator(); iter.hasNext();) {
			String person = DIPKey.getKeyString(iter.next());
			if (idSet == null || idSet.contains(DIPPersonEncoderDecoder.decode(person).getAddress()))
				keys.add(person);
		}
		keys = top(fv, keys, topN, offset);
		DIPMember[] people = new DIPMember[keys.size()];
		for (int i = 0; i < people.length; i++) {
			people[i] = DIPPersonEncoderDecoder.decode((String) keys.get(i));
		}
		return people;
	}

	/**
	 * @return the sum of the weekly term vectors of the last timePeriod weeks
	 */
	public FeatureVector getTermsFV(DIPMember alias, int timePeriod) throws DIPException {
		return this.sumWeeks(alias, WEEK_TERM_VECTORS, timePeriod);
	}

	/**
	 * @return the sum of the weekly people vectors of the last timePeriod weeks
	 */
	public FeatureVector getPeopleFV(DIPMember alias, int timePeriod) throws DIPException {
		return this.sumWeeks(alias, WEEK_PEOPLE_VECTORS, timePeriod);
	}

	/**
	 * Orders keys by their count in fv, highest first, and keeps at most topN after offset.
	 */
	private static List top(FeatureVector fv, List keys, int topN, int offset) {
		Collections.sort(keys, new FeatureVectorBasedComparator(fv, true));
		int from = Math.min(offset, keys.size());
		return keys.subList(from, Math.min(from + topN, keys.size()));
	}

	/**
	 * Walks back one week at a time from this week, as the processor names its weekly vectors.
	 */
	private FeatureVector sumWeeks(DIPMember alias, String[] prefixes, int timePeriod) throws DIPException {
		FeatureVector sum = new FeatureVectorImpl();
		Calendar week = Calendar.getInstance();
		for (int i = 0; i < timePeriod; i++) {
			for (int j = 0; j < prefixes.length; j++) {
				sum.addVector(this.store.getCountVector(alias,
						prefixes[j] + week.get(Calendar.WEEK_OF_YEAR) + "_" + week.get(Calendar.YEAR)));
			}
			week.add(Calendar.WEEK_OF_YEAR, -1);
		}
		return sum;
	}
}
