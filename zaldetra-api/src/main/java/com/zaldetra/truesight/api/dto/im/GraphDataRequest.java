/*
 * Describes what graph data to fetch, as a Serializable request: a time window, a data type, four
 * lists of choices and two flags. The list holds baseline kinds, threshold kinds, graph data kinds
 * and MO type, instance and attribute triples. Only the window and data type are set at
 * construction; the rest is added afterwards through add and set methods. The set methods for the
 * three enum lists append to the current list instead of replacing it.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object used to represent the graph request from the Graphing API
 */
public class GraphDataRequest implements Serializable {

	/**
	 * Type of baseline to retrieve
	 */
	public enum BaselineType{
		HOURLY("Hourly Baseline"), 
		DAILY("Daily Baseline"), 
		WEEKLY("Weekly Baseline"),
		HRLYDAILY("Hourly&Daily Baseline"),
		ALLBASELINE("All Baselines"),
		SHADED("Shaded Baseline");
		
		private String displayName;
		BaselineType(String displayName) {
			this.displayName = displayName;
		}
		public String getDisplayName() {
			return displayName;
		}

	}
	
	/**
	 * Type of the thresholds  to retrieve
	 */
	public enum Thresholds{
		MINORABS("Minor Abs Threshold"), 
		MAJORABS("Major Abs Threshold"),
		CRITICALABS("Critical Abs Threshold"),
		MINORSIG("Minor Sig Threshold"),
		MAJORSIG("Major Sig Threshold"),
		CRITICALSIG("Critical Sig Threshold"),
		ABNORMALITY("Abnormality Threshold");
		
		private String displayName;
		Thresholds(String displayName) {
			this.displayName = displayName;
		}
		public String getDisplayName() {
			return displayName;
		}
	}
	
	/**
	 * Type of the graph  data points to retrieve
	 */
	public enum GraphData{
		HOURLYMAX("Hourly Max"), HOURLYMIN("Hourly Min"), PERIODMAX("Period Max"), PERIODMIN("Period Min"),PERIODAVG("Period Avg");
		
		private String displayName;
		GraphData(String displayName) {
			this.displayName = displayName;
		}
		public String getDisplayName() {
			return displayName;
		}
	}
	
	/**
	 * Whether raw or condensed data is retrieved
	 */
	public enum DataType {
		/**
		 * getId maps RAW to 1 and CONDENSED to 2, one more than each ordinal.
		 */
		RAW(1),CONDENSED(2);
		private int id;
		DataType(int id){
			this.id=id;
		}
		public int getId(){
			return id;
		}
	}

	private static final long serialVersionUID = 1L;

	private Integer startTime;
	private Integer endTime;
	
	/**
	 * Stays null until the first addMokeyAttributeIdList call, so a fresh request returns null
	 * here, while the three enum lists start empty.
	 */
	private ArrayList<MokeyAttributeId> mokeyAttributeIdList = null ;
	private ArrayList<BaselineType> baseLines  =  new ArrayList<BaselineType>();
	private DataType dataType;
	/**
	 * Both flags default to false until their setters are called.
	 */
	private boolean retrieveDataFromPA;
	private boolean showPAAnnonations;
	private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
	private ArrayList<Thresholds> thresholds = new ArrayList<Thresholds>();
	
	/**
	 * Constructor with time range and data type.
	 */
	public GraphDataRequest(Integer startTime,Integer endTime,DataType dataType){
		// No checks are made: null times, a start after the end, or a null data type are all kept
		// as given.
		this.startTime = startTime;
		this.endTime = endTime;
		this.dataType=dataType;
		
	}

	/**
	 * @return start time
	 */
	public Integer getStartTime() {
		return startTime;
	}

	/**
	 * @return end time
	 */
	public Integer getEndTime() {
		return endTime;
	}
	
	
	
	/**
	 * @param baseLine
	 */
	public void addBaseLine(BaselineType baseLine) {
		// Duplicates and null are accepted, since ArrayList allows both.
		this.baseLines.add(baseLine);
	}

	/**
	 * @return data type
	 */
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * @return baseLines
	 */
	public ArrayList<BaselineType> getBaseLines() {
		// Returns the live list, so changes made through it change this request.
		return baseLines;
	}

	/**
	 * @param baseLines
	 */
	public void setBaseLines(ArrayList<BaselineType> baseLines) {
		// Appends rather than replaces: setting [HOURLY] and then [DAILY] leaves [HOURLY, DAILY].
		// A null argument throws NullPointerException from addAll.
		this.baseLines.addAll(baseLines);
	}

	public boolean isRetrieveDataFromPA() {
		return retrieveDataFromPA;
	}

	public void setRetrieveDataFromPA(boolean retrieveDataFromPA) {
		this.retrieveDataFromPA = retrieveDataFromPA;
	}

	/**
	 * @return showPAAnnonations
	 */
	public boolean isShowPAAnnonations() {
		return showPAAnnonations;
	}

	/**
	 * @param showPAAnnonations
	 */
	public void setShowPAAnnonations(boolean showPAAnnonations) {
		this.showPAAnnonations = showPAAnnonations;
	}

	
	/**
	 * @return graph datas
	 */
	public ArrayList<GraphData> getGraphDatas() {
		// Returns the live list, like the other list getters.
		return graphDatas;
	}
	/**
	 * @param graphDatas
	 */
	public void setGraphDatas(ArrayList<GraphData> graphDatas) {
		// Appends to the current list, like setBaseLines.
		this.graphDatas.addAll(graphDatas);
	}
	/**
	 * @param graphData
	 */
	public void addGraphData(GraphData graphData) {
		this.graphDatas.add(graphData);
	}

	/**
	 * @return thresholds
	 */
	public ArrayList<Thresholds> getThresholds() {
		return thresholds;
	}
	/**
	 * @param thresholds
	 */
	public void setThresholds(ArrayList<Thresholds> thresholds) {
		// Appends to the current list; a null argument throws NullPointerException.
		this.thresholds.addAll(thresholds);
	}
	/**
	 * @param threshold
	 */
	public void addThreshold(Thresholds threshold) {
		this.thresholds.add(threshold);
	}
	
	public ArrayList<MokeyAttributeId> getMokeyAttributeIdList() {
		return mokeyAttributeIdList;
	}
	
	/**
	 * Add a mo key and attribute and its id combination that needs to be included in the graph
	 * @param motypeId
	 * @param moInstId
	 * @param attributeId
	 */
	public void addMokeyAttributeIdList(Integer motypeId,Integer moInstId,Integer attributeId) {
		// Creates the list lazily on the first add, so the getter is non-null only after at least
		// one triple has been added.
		if(this.mokeyAttributeIdList==null){
			this.mokeyAttributeIdList = new ArrayList<GraphDataRequest.MokeyAttributeId>();
		}
		// The triple is built as an inner object of this request, so it holds a reference to the
		// request.
		this.mokeyAttributeIdList.add(new MokeyAttributeId(motypeId,moInstId,attributeId));
	}

	@Override
	public String toString() {
		return "GraphDataRequest [startTime=" + startTime + ", endTime="
				+ endTime + ", mokeyAttributeIdList=" + mokeyAttributeIdList
				+ ", baseLines=" + baseLines + ", dataType=" + dataType
				+ ", retrieveDataFromPA=" + retrieveDataFromPA
				+ ", showPAAnnonations=" + showPAAnnonations + ", graphDatas="
				+ graphDatas + ", thresholds=" + thresholds + "]";
	}

	/**
	 * A non-static inner class, so each instance can only be made through an enclosing
	 * GraphDataRequest, and serializing a triple also serializes that enclosing request.
	 */
	public class MokeyAttributeId implements Serializable{
	

		private static final long serialVersionUID = 1L;
		
		private Integer motypeId;
		private Integer moInstId;
		private Integer attributeId;
		
		/**
		 * Stores the three ids as given, with no null checks.
		 */
		public MokeyAttributeId(Integer motypeId,Integer moInstId,Integer attributeId){
			this.motypeId = motypeId;
			this.moInstId = moInstId;
			this.attributeId = attributeId;
		}

		public Integer getMotypeId() {
			return motypeId;
		}
		
		public Integer getMoInstId() {
			return moInstId;
		}
		
		public Integer getAttributeId() {
			return attributeId;
		}

		@Override
		public String toString() {
			return "MokeyAttributeId [motypeId=" + motypeId + ", moInstId="
					+ moInstId + ", attributeId=" + attributeId + "]";
		}
	}
}
