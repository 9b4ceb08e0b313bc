/*
 * Describes a top-N chart query: object type id, attribute id, an array of group ids, a bar count,
 * the isTopN flag, and a start and end time. Nothing sets defaults beyond Java's own, so an unset
 * request has a null groupId, zero counts and isTopN false.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.Arrays;

public class TopNGraphDataRequest implements Serializable
{

	private static final long serialVersionUID = 1L;
	private int motypeId; 
	private int attributeId;
	/**
	 * The array is stored and returned by reference, so changes a caller makes to it after
	 * setGroupId also change this request.
	 */
	private int[] groupId;
	private int numberOfBars;
	private boolean isTopN;
	private int startTime;
	private int endTime;
	
	public int getMotypeId() {
		return motypeId;
	}
	public void setMotypeId(int motypeId) {
		this.motypeId = motypeId;
	}
	
	public int getAttributeId() {
		return attributeId;
	}
	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}
	
	public int[] getGroupId() {
		return groupId;
	}
	public void setGroupId(int[] groupId) {
		this.groupId = groupId;
	}
	public int getNumberOfBars() {
		return numberOfBars;
	}
	public void setNumberOfBars(int numberOfBars) {
		this.numberOfBars = numberOfBars;
	}
	/**
	 * Follows the JavaBean boolean naming, so bean tools expose this property as topN.
	 */
	public boolean isTopN() {
		return isTopN;
	}
	public void setTopN(boolean isTopN) {
		this.isTopN = isTopN;
	}
	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Arrays.toString prints the group ids as, for example, [1, 2] rather than an array identity
	 * string, and prints a null array as null.
	 */
	@Override
	public String toString() {
		return "TopNGraphDataRequest [motypeId=" + motypeId + ", attributeId=" + attributeId + ", groupId="
				+ Arrays.toString(groupId) + ", numberOfBars=" + numberOfBars + ", isTopN=" + isTopN + ", startTime="
				+ startTime + ", endTime=" + endTime + "]";
	}

}
