/*
 * A plain serializable bean for one series in a top-N result. It pairs a name and an instance id
 * with three double values named average, low and high. No setter checks its input, so the class
 * does not keep low ≤ average ≤ high itself. Fields that are never set stay null or 0.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

public class TopNDataSeries implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;
	private int moInstId;
	private double avgVal;
	private double lowVal;
	private double highVal;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	

	public int getMoInstId() {
		return moInstId;
	}
	public void setMoInstId(int moInstId) {
		this.moInstId = moInstId;
	}
	public double getAvgVal() {
		return avgVal;
	}
	public void setAvgVal(double avgVal) {
		this.avgVal = avgVal;
	}
	public double getLowVal() {
		return lowVal;
	}
	public void setLowVal(double lowVal) {
		this.lowVal = lowVal;
	}
	public double getHighVal() {
		return highVal;
	}
	public void setHighVal(double highVal) {
		this.highVal = highVal;
	}
	
	@Override
	public String toString() {
		return "TopNDataSeries [name=" + name + ", avgVal=" + avgVal + ", lowVal=" + lowVal + ", highVal=" + highVal
				+ "]";
	}
	
}
