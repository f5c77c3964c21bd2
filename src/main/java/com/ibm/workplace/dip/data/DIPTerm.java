package com.ibm.workplace.dip.data;

/**
 * One ranked term of a query result.
 */
public class DIPTerm {
	private String term;
	private double score;

	public DIPTerm(String term, double score) {
		this.term = term;
		this.score = score;
	}

	public String getTerm() {
		return this.term;
	}

	public double getScore() {
		return this.score;
	}
}
