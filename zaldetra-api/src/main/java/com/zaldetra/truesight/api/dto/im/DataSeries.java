package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This objects will hold the graph data points and series related information.
 */
public class DataSeries implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String ANNOTATIONS_SERIES_NAME="Annotations";

	/**
	 * TYPE enum can be used to assign to a data series.
	 *
	 */
	public enum TYPE{
		/**
		 * Baseline threshold
		 */
		LOW,
		/**
		 * Baseline threshold
		 */
		HIGH,
		/**
		 * Baseline threshold
		 */
		AVG
	}
	/**
	 * Name of the data series
	 */
	private String name;
	/**
	 * Type of data series
	 */
	private TYPE type;
	/**
	 * Attribute id of data series
	 */
	private int atttibuteId;

	/**
	 * Mo instance id of the data series
	 */
	private int moInstId;
	/**
	 * Mo type id of the data series
	 */
	private int moTypeId;
	
	/**
	 * Display name of the attribute
	 */
	private String displayName;

	/**
	 * The list of data points in a data series
	 */
	private ArrayList<GraphDataPoint> graphDataPoints = new ArrayList<GraphDataPoint>();

	public DataSeries(){};

	/**
	 * @param name
	 * @param graphDataPoints
	 */
	public DataSeries(String name,ArrayList<GraphDataPoint> graphDataPoints){
		this.name = name;
		// Keeps the caller's list itself, so changes on either side are shared. A null list makes
		// addGraphDataPoint throw NullPointerException.
		this.graphDataPoints=graphDataPoints;
	}
	public DataSeries(String name){
		this.name = name;
		
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return type
	 */
	public TYPE getType() {
		return type;
	}
	/**
	 * @param type
	 */
	public void setType(TYPE type) {
		this.type = type;
	}

	
	/**
	 * @return attribute id
	 */
	public int getAtttibuteId() {
		return atttibuteId;
	}

	/**
	 * @param atttibuteId
	 */
	public void setAtttibuteId(int atttibuteId) {
		this.atttibuteId = atttibuteId;
	}


	/**
	 * @return graphDataPoints
	 */
	public ArrayList<GraphDataPoint> getGraphDataPoints() {
		// Returns the live list, so callers that add or remove points change this series.
		return graphDataPoints;
	}

	/**
	 * Add a new data point.
	 * @param xDataValue
	 * @param yDataValue
	 */
	public void addGraphDataPoint(long xDataValue,double yDataValue){
		// Points are appended in call order, with no sorting and no check for a repeated x value.
		this.graphDataPoints.add(new GraphDataPoint(xDataValue,yDataValue));
	}

	@Override
	public String toString() {
		// Every data point is included, so the text grows with the length of the series.
		return "DataSeries [name=" + name + ", type=" + type
				+ ", atttibuteId=" + atttibuteId + ", moInstId=" + moInstId+ ", moTypeId="+ moTypeId
				+ ", displayName="+ displayName + ", graphDataPoints=" + graphDataPoints + "]";
	}


	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getMoInstId() {
		return moInstId;
	}

	public void setMoInstId(int moInstId) {
		this.moInstId = moInstId;
	}

	public int getMoTypeId() {
		return moTypeId;
	}

	public void setMoTypeId(int moTypeId) {
		this.moTypeId = moTypeId;
	}
	
	/**
	 * This is a data point object in a data series 
	 *
	 */
	public class GraphDataPoint implements Serializable{

		private static final long serialVersionUID = 1L;

		/**
		 * The X value
		 */
		private long xDataValue;
		/**
		 * The Y value
		 */
		private double yDataValue;
	
		/**
		 * Constructor with X and Y values
		 * @param xDataValue
		 * @param yDataValue
		 */
		public GraphDataPoint(long xDataValue, double yDataValue){
			this.yDataValue = yDataValue;
			this.xDataValue = xDataValue;
		}
	
		/**
		 * @return yDataValue
		 */
		public double getyDataValue() {
			return yDataValue;
		}
		
		/**
		 * @return xDataValue
		 */
		public long getxDataValue() {
			return xDataValue;
		}
	
		@Override
		public String toString() {
			return "GraphDataPoint [xDataValue=" + xDataValue
					+ ", yDataValue=" + yDataValue + "]";
		}
	
	}
	

}
