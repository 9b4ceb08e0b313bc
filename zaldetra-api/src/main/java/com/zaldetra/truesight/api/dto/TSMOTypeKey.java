/*
 * Identifies a monitor object type on one server by two ints. Equality and hashing use both
 * fields, so the key can be used in hash maps, while ordering goes through the text form "serverID
 * motypeID".
 */
package com.zaldetra.truesight.api.dto;

import com.zaldetra.truesight.api.dto.im.Key;

import java.io.Serializable;

/**
 * Key containing server ID and MO Type ID
 *
 */
public class TSMOTypeKey implements Key, Serializable, Comparable{

	private static final long serialVersionUID = 1L;
	private int serverID;
	private int motypeID;
	
	public TSMOTypeKey() {
		super();
		this.motypeID = 0;
		this.serverID = 0;
	}
	
	public TSMOTypeKey(int serverID, int motypeID) {
		this.serverID = serverID;
		this.motypeID = motypeID;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		// Orders by text, not by number: keys (10,5) and (2,5) give "10 5" and "2 5", so (10,5)
		// sorts first because '1' precedes '2'. Any object is accepted and compared by its
		// toString.
		return this.toString().compareTo(o.toString());
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.truesight.api.dto.im.Key#isNull()
	 */
	@Override
	public boolean isNull() {
		// A key counts as null unless serverID is positive and motypeID is nonzero, so the no-arg
		// key (0,0) and (3,0) are null while (3,-1) is not.
		if(this.serverID > 0 && this.motypeID != 0) {
			return false;
		}
		return true;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public int getMotypeID() {
		return motypeID;
	}

	public void setMotypeID(int motypeID) {
		this.motypeID = motypeID;
	}


	
	/**
	 * @param serverID
	 * @param motypeID
	 * @return a new key for the given server ID and MO Type ID
	 * @throws Exception
	 */
	public static TSMOTypeKey valueOf(int serverID, int motypeID) throws Exception {
		return new TSMOTypeKey(serverID, motypeID);
	}
	
	@Override
	public String toString() {
		return this.serverID + " " + this.motypeID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For serverID 1 and motypeID 2 this gives 31*(31+2)+1 = 1024.
		result = prime * result + motypeID;
		result = prime * result + serverID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a TSMOTypeKey.
		if (getClass() != obj.getClass())
			return false;
		TSMOTypeKey other = (TSMOTypeKey) obj;
		if (motypeID != other.motypeID)
			return false;
		if (serverID != other.serverID)
			return false;
		return true;
	}
}
