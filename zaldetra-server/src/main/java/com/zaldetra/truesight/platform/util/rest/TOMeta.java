/*
 * Mutable record of a data provider id, a user name, a unique name, a type id and an int key, with
 * plain accessors and no checks. The ints read 0 and the others read null until set.
 */
package com.zaldetra.truesight.platform.util.rest;

public class TOMeta {

	private int dataProviderID;
	private String username;
	private String uniquename;
	private Integer motypeId;
	private int key;

	/**
	 * The getter is spelled getusername with a lower-case u, so callers and any name-based mapping
	 * must use exactly that spelling.
	 */
	public String getusername() {
		return username;
	}
	public int getDataProviderID() {
		return dataProviderID;
	}

	public void setDataProviderID(int dataProviderID) {
		this.dataProviderID = dataProviderID;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public String getUniquename() {
		return uniquename;
	}
	public void setUniquename(String uniquename) {
		this.uniquename = uniquename;
	}
	public Integer getMotypeId() {
		return motypeId;
	}
	public void setMotypeId(Integer motypeId) {
		this.motypeId = motypeId;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
}
