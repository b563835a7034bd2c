/*
 * Pairs a query id with its keyword text, both stored as given.
 */
package com.selrovio.doctor.entity;

public class KeyWord {
	/**
	 * 关键之和关键字ID
	 */
	private String queryID;
	private String word;
	
	/**
	 * The only constructor, so both values must be supplied when the object is created.
	 */
	public KeyWord(String queryID, String word) {
		super();
		this.queryID = queryID;
		this.word = word;
	}
	
	public String getQueryID() {
		return queryID;
	}
	public void setQueryID(String queryID) {
		this.queryID = queryID;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	
	
}
