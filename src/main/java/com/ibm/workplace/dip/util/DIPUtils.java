package com.ibm.workplace.dip.util;

import com.ibm.workplace.dip.data.DIPDocument;
import com.ibm.workplace.dip.data.DIPKey;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.data.FeatureVectorImpl;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides a number of static utility methods. 
 * 
 */
public class DIPUtils{
	
	/**
	 * Powers of two so flags can be OR'ed; 3 removes singletons and keys with no letter or digit.
	 */
	public final static int CLEANUP_REMOVE_SINGLETONS=1;
	public final static int CLEANUP_REMOVE_NON_ALPHA_NUMERIC=2;
	public final static int CLEANUP_REMOVE_NON_ALPHA=4;
	/**
	 * Hyphen, apostrophe and underscore are not delimiters, so "e-mail" stays one token.
	 */
	public final static String DELIM_CHARS=" !@#$%^&*()+=,./:;\"\\|[]{}<>?\t\n\r";

	/**
	 * Gets Feature vector using subject and body....
	 * @param doc document
	 * @return Feature vector
	 */
	public static FeatureVector getFeatureVector(DIPDocument doc){
		// The space keeps the last subject word and first body word apart.
		return getFeatureVector(doc.getSubject() + " " + doc.getBody());
	}
	
	/**
	 * Breaks a string into its individual words (as tokens) and counts their frequencies.
	 * @param text text
	 * @return Feature vector
	 */
	public static FeatureVector getFeatureVector(String text){
		StringTokenizer stri=new StringTokenizer(text, DELIM_CHARS);
		FeatureVector fv=new FeatureVectorImpl();
		
		while(stri.hasMoreTokens()){
			fv.incFeatureCount(stri.nextToken().toLowerCase());
		}
		
		return fv;
	}
	
	/**
	 * Returns a feature vector that has a key for each word in the subject of the document,
	 * each with a count of 1 and tagged with the document's UNID.
	 * @param doc document
	 * @return Feature vector
	 */
	public static FeatureVector getPresenceFeatureVector(DIPDocument doc) {
		Vector vect = doc.getSubject();
		
		// Create the vector
		FeatureVector fretval = new FeatureVectorImpl();
		
		// A null subject yields an empty vector.
		if(vect!=null){
			// Add each element to the vector
			for (int i = 0; i < vect.size(); i++) {
				fretval.setFeatureCount((String)vect.get(i), 1.0, doc.getUNID());
			}
			return fretval;
		}
		else{
			return fretval;
		}
	}
	
	/**
	 * Returns a feature vector that has a key for each word in "text".
	 * @param text text
	 * @return Feature vector
	 */

	public static FeatureVector getPresenceFeatureVector(String text){
		StringTokenizer stri=new StringTokenizer(text, DELIM_CHARS);
		FeatureVector fv=new FeatureVectorImpl();
		while(stri.hasMoreTokens()){
			// Repeated words just set 1.0 again, so each word counts once.
			fv.setFeatureCount(stri.nextToken().toLowerCase(), 1.0);
		}
		return fv;
		
	}
	
	/**
	 * Returns a feature vector that has a key for each element of vect, each with a count of 1
	 * and tagged with unid.
	 * @param vect words to add
	 * @param unid UNID of the document, the tag passed along with each feature
	 * @return Featurevector
	 */

	public static FeatureVector getPresenceFeatureVector(Vector vect, String unid) {
		
		// Create the map
		FeatureVector fretval = new FeatureVectorImpl();
		
		ListIterator  listIter=vect.listIterator();
		
			// Add each element to the map
			while(listIter.hasNext()){
				fretval.setFeatureCount((String)listIter.next(), 1.0, unid);
			}
			return fretval;
	}
	
	/**
	 * Computes an entropy measure between feature vectors fv1 and "fv2" over the features of fv1. 
	 * @param fv1 first feature vector
	 * @param fv2 second feature vector
	 * @return entropy
	 */
	public static double getFeatVectEntropy(FeatureVector fv1, FeatureVector fv2){
		double retval=0;
		
		Set keys=fv1.getFeatures();
		double frac;
		
		for(Iterator iter = keys.iterator(); iter.hasNext();){
			String key=DIPKey.getKeyString(iter.next());
			// Each key of fv1 adds frac + ln(1/frac); counts 2 and 4 give 0.5 + ln 2, about 1.19.
			// Keys present only in fv2 are never visited, and keys that fv2 lacks are skipped.
			if(fv2.getFeatureCount(key)!=0){
				frac=fv1.getFeatureCount(key)/fv2.getFeatureCount(key);
				retval=retval+frac+Math.log(1/frac);	
			}
		}
		
		return retval;
	}
	
	/**
	 * Trims the feature vector, fv, according to the bit flags in "type".
	 * Possible flags:
	 * CLEANUP_REMOVE_SINGLETONS : removes all keys with a count of 1
	 * CLEANUP_REMOVE_NON_ALPHA_NUMERIC : removes keys with no letter or digit
	 * CLEANUP_REMOVE_NON_ALPHA : removes keys with no letter
	 * @param type
	 * @param fv
	 */
	public static void cleanFeatureVector(int type, FeatureVector fv){
							
		char[] charArray;
		boolean toRemove;
		
		// Steps run in flag order, singletons first. Removal goes through the iterator of
		// getFeatures(), so it trims fv only if that set reflects fv's keys.
		if((type & CLEANUP_REMOVE_SINGLETONS)!=0){
			
			Iterator iter=fv.getFeatures().iterator();
			
			while(iter.hasNext()){
				// Exact comparison with 1, so presence features (1.0) are all removed, while 2 or
				// 0.5 survive.
				if(fv.getFeatureCount(DIPKey.getKeyString(iter.next()))==1){
					iter.remove();
				}
			}
		}
		
		if((type & CLEANUP_REMOVE_NON_ALPHA_NUMERIC)!=0){
			Iterator iter=fv.getFeatures().iterator();
			while(iter.hasNext()){
				charArray=DIPKey.getKeyString(iter.next()).toCharArray();
				toRemove=true;
				for(int i=0;i<charArray.length;i++){
					if(Character.isLetterOrDigit(charArray[i])){
						toRemove=false;
						break;
					}
				}
				if(toRemove){
					iter.remove();
				}
			}
		}
		// Keys with digits only, such as "123", survive the alphanumeric pass but are removed
		// here.
		if ((type & CLEANUP_REMOVE_NON_ALPHA)!=0){
			Iterator iter=fv.getFeatures().iterator();
			while(iter.hasNext()){
				charArray=DIPKey.getKeyString(iter.next()).toCharArray();
				toRemove=true;
				for(int i=0;i<charArray.length;i++){
					if(Character.isLetter(charArray[i])){
						toRemove=false;
						break;
					}
				}
				if(toRemove){
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Lowercases the address and, when the part from the "@" on contains no ".",
	 * keeps only the local part before the "@".
	 * 
	 * Any two given addresses can represent the same person - this method attempts to avoid the
	 * most obvious cases.
	 * @param address possible sender/receiver
	 * @return canonical form
	 */
	
	public static String makeNameCanonical(String address){
		
		address=address.toLowerCase();
	
		if(address.indexOf("@")!=-1){
			if(address.substring(address.indexOf("@")).indexOf(".")==-1){
				address=address.substring(0,address.indexOf("@"));
			}
		}
		
		return address;
		
	}
	
	/**
	 * removes all of the portions of recipient addresses that aren't part of the actual address,
	 * such as names, extraneous characters
	 * @param string string
	 * @return String[]
	 */
	
	public static String[] makeAddressCanonical(String string){
		
		int startIndex, endIndex;
		
		while(true){
			startIndex=string.indexOf("\"");
			if(startIndex<0){
				break;
			}
			endIndex=string.indexOf("\"", startIndex+1);
			// A found closing quote is always past startIndex, so >0 means it exists. An unclosed
			// quote drops everything from it to the end.
			if(endIndex>0){
				string=string.substring(0,startIndex)+
				string.substring(endIndex+1);
			}
			else{
				string=string.substring(0,startIndex);
				break;
			}
		}
		
		// Parentheses are stripped after quotes, so a "(" inside quoted text never starts a strip.
		while(true){
			startIndex=string.indexOf("(");
			if(startIndex<0){
				break;
			}
			endIndex=string.indexOf(")", startIndex+1);
			if(endIndex>0){
				string=string.substring(0,startIndex)+
				string.substring(endIndex+1);
			}
			else{
				string=string.substring(0,startIndex);
				break;
			}
		}
		
		// These characters are removed, not used to separate addresses; only the commas below
		// split the list.
		StringTokenizer stri=new StringTokenizer(string, " \n\r\t[]:;");
		String newString="";
		
		while(stri.hasMoreTokens()){
			newString=newString+stri.nextToken();
		}
		
		stri=new StringTokenizer(newString, ",");
		String[] retval=new String[stri.countTokens()];
		
		for(int i=0;i<retval.length;i++){
			retval[i]=stri.nextToken();
			if(retval[i].indexOf("<")>=0){
				// An unclosed "<" keeps everything after it.
				endIndex=retval[i].indexOf(">", retval[i].indexOf("<"));
				retval[i]=retval[i].substring(retval[i].indexOf("<")+1,
						endIndex>0 ? endIndex : retval[i].length());
			}
		}
		
		return retval;
		
	}
	
}
