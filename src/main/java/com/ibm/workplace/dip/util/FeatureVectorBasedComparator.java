package com.ibm.workplace.dip.util;

import com.ibm.workplace.dip.data.FeatureVector;

import java.util.Comparator;

/**
 * Uses the provided feature vector to determine Comparator ordering for objects in the
 * feature vector.
 * 
 */
public class FeatureVectorBasedComparator implements Comparator{
	FeatureVector fv;
	int mod;
    
    /**
     * Just pass in the FeatureVector you want it to use...
     * @param fv Feature vector
     * @param reverse Whether or not it should return the reverse order
     */
    public FeatureVectorBasedComparator(FeatureVector fv, boolean reverse){
        super();
        this.fv=fv;
        // Multiplying both counts by -1 flips the order, so reverse puts the highest count first.
        mod=reverse?-1:1;
    }
    
    
    public int compare(Object a, Object b){
        double one=mod*fv.getFeatureCount((String) a);
        double two=mod*fv.getFeatureCount((String) b);
        int retval=0;
        
        // Equal counts give 0. Arguments are cast to String, so other objects throw
        // ClassCastException.
        if(one>two){
            retval=1;
        }
        else if(one<two){
            retval=-1;
        }
        
        return retval;
    }
}
