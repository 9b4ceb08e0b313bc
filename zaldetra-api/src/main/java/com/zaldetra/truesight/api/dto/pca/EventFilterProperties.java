/*
 * Holds the scoring and correlation settings used by event scoring, and fills them in load() from
 * every PCADBConfiguration row read through PersistenceManager's Hibernate session. load() sends
 * each row on by its category. Correlation rows set scalar fields, flag and points rows become
 * Property entries in filterRulesTable, and bracketed text becomes RangeBasedRank arrays.
 * DeviceType and Category rows go into plain string maps. Only after all rows are read does it
 * derive the component factors, each a points value divided by a maximum. Until load() runs,
 * getters return field defaults, and absent keys or null arrays give 0 or false.
 */
package com.zaldetra.truesight.api.dto.pca;

import com.zaldetra.truesight.api.persistence.PersistenceManager;

import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

/**
 * One instance holds all state, and load() changes it in place. Fields that no row names keep
 * their defaults, or their values from an earlier load, across repeated calls.
 */
public class EventFilterProperties {
	// Event data type : Raw, Rate or Baseline
	public enum DataType {
		Raw,
		Rate,
		Baseline
	}
	
	// Range based rank - used for all the multi-valued components
	public static class RangeBasedRank {
		/**
		 * Ranged entries treat mBeginRange and mEndRange as inclusive bounds, and an mEndRange of
		 * 0 means no upper bound. Severity and baseline-type entries use mBeginRange alone as an
		 * exact code and always leave mEndRange at 0.
		 */
		public float mBeginRange = 0;
		public float mEndRange = 0;
		public float mRank = 0;
		
		public RangeBasedRank() { }
		
		public RangeBasedRank(float begin, float end, float rank) {
			mBeginRange = begin;
			mEndRange = end;
			mRank = rank;
		}
		
		public String toString() {
			return new String("Begin range : " + mBeginRange + ", End Range : " + mEndRange + ", Rank : " + mRank);
		}
	}
	
	// Properties that are used by the score computation algorithm
	public class Property {
		/**
		 * Property is an inner, non-static class, so it is created through an
		 * EventFilterProperties instance, as load() does. filterRules and scoreRules rows set only
		 * mIsSelected, and scorePoints rows set only mRank; the other field stays false or 0.
		 */
		boolean mIsSelected;
		float mRank;
		
		public boolean ismIsSelected() {
			return mIsSelected;
		}

		public void setmIsSelected(boolean mIsSelected) {
			this.mIsSelected = mIsSelected;
		}

		public float getmRank() {
			return mRank;
		}

		public void setmRank(float mRank) {
			this.mRank = mRank;
		}

		public Property(boolean selected) {
			mIsSelected = selected;
			mRank = 0;
		}

		public Property(float rank) {
			mIsSelected = false;
			mRank = rank;
		}
		
		public Property(boolean selected, float rank) {
			mIsSelected = selected;
			mRank = rank;
		}
		
		public String toString() {
			return new String("Is selected : " + mIsSelected + ", Rank : " + mRank);
		}
	}
	
	private List<PCADBConfiguration> PCADBList = null;
	// Hashtable of Property objects
	private Hashtable<String, Property> filterRulesTable = new Hashtable<String, Property>();
	/**
	 * Names and values are stored verbatim from rows. Hashtable rejects null, so a row whose VALUE
	 * is null makes the put in load() throw NullPointerException.
	 */
	private Hashtable<String, String> DeviceTypeTable = new Hashtable<String, String>();
	private Hashtable<String, String> CategoryTable = new Hashtable<String, String>();
	/**
	 * Set at the end of load() to the rca.SeverityComponent points divided by the highest rank in
	 * mRCAAbsEventSeverityRank.
	 */
	private float mRCASeverityCompFactor = 0; 
	/**
	 * These arrays stay null until a row with the matching name is read, and every lookup on a
	 * null array returns 0.
	 */
	private RangeBasedRank[] mRCABlEventExtrmenessRank = null;
	private RangeBasedRank[] mRCAAbsEventSeverityRank = null;
	private RangeBasedRank[] mRCABaselineTypeRank = null;	// hourly, daily, weekly

	// List of RangeBasedRank objects for the ABNSeverityComponent
	private float mABNSeverityCompFactor = 0; 
	private RangeBasedRank[] mABNAbsEventSeverityRank = null;
	private RangeBasedRank[] mABNBlEventExtrmenessRank = null;
	private RangeBasedRank[] mABNBaselineTypeRank = null;	// hourly, daily, weekly

	// DependencyRank Component factor (DependencyComponent / MaxDependencyRank)
	private float mDependencyCompFactor = 0;
	
	// Attribute Rank Component factor (AttrRankComponent / MaxAttrImportance)
	private float mAttrRankCompFactor = 0;
	
	// Coefficient decaying factor (CoefficientComponent / max coefficient decay rank)
	private float mCoefficientCompFactor = 0; 
	
	// Probable Error Component (ProbableErrorComponent / MaxProbableErrorRank)
	private float mProbableErrorCompFactor = 0; 

	// List of RangeBasedRank objects for the BaselineEventProbabilityRank
	private RangeBasedRank[] mBlEventProbabilityRank = null;
	
	// List of RangeBasedRank objects for decaying the Score based on when the root cause event started
	private RangeBasedRank[] mEventStartTimeDecay = null;
	
	// List of RangeBasedRank objects for decaying the Score based on when the root cause event closed
	private RangeBasedRank[] mEventCloseTimeDecay = null;
		
	// List of RangeBasedRank objects for decaying the Score based on when the prediction is done
	private RangeBasedRank[] mPredictionTimeDecay = null;

	// List of RangeBasedRank objects for decaying the score based on Coefficient
	private RangeBasedRank[] mCoefficientDecay = null;
	
	// List of RangeBasedRank objects for the probable error rank
	private RangeBasedRank[] mProbableErrorRank = null;
	
	// Event data to use for correlation - (raw, rate or baseline)
	private DataType mDataToUseForCorrelation = DataType.Raw;
	
	// Secs of historical data to use for correlation - used in short term correlation
	private int mSecsofDataForShortTermCorrelation = 6 * 60 * 60;		// 6 hrs
	
	// Days of historical data to use for correlation
	private int mDaysofDataForCorrelation = 7;
	
	// Number of threads to use for correlation
	private int mNumOfThreadsForCorrelation = 5;
	
	// Delta time (in secs) to check for severity ticket
	private int mDeltaTimeToCheckForSeverity = 30 * 60;		// 30 mins
	
	/**
	 * The default is 0; only a correlation row named TimeFrameForPastOpenEvents or the setter
	 * changes it.
	 */
	private int mTimeFrameForPastOpenEvents = 0;

	public static EventFilterProperties mInstance = null;
	
	SessionFactory sessionFactory = null;
		
	public DataType getDataToUseForCorrelation() {
		return mDataToUseForCorrelation;
	}
	
	public int getDaysOfHistoricalDataForCorrelation() {
		return mDaysofDataForCorrelation;
	}

	
	public int getmTimeFrameForPastOpenEvents() {
		return mTimeFrameForPastOpenEvents;
	}

	public void setmTimeFrameForPastOpenEvents(int mTimeFrameForPastOpenEvents) {
		this.mTimeFrameForPastOpenEvents = mTimeFrameForPastOpenEvents;
	}

	public int getmDeltaTimeToCheckForSeverity() {
		return mDeltaTimeToCheckForSeverity;
	}

	public void setmDeltaTimeToCheckForSeverity(int mDeltaTimeToCheckForSeverity) {
		this.mDeltaTimeToCheckForSeverity = mDeltaTimeToCheckForSeverity;
	}

	public int getSecsOfHistoricalDataForShortTermCorrelation() {
		return mSecsofDataForShortTermCorrelation;
	}

	public int getNumThreadsForCorrelation() {
		return mNumOfThreadsForCorrelation;
	}
	
	/**
	 * Falls back to 10 only when no MaxDependencyRank row exists. A row with that name under
	 * filterRules or scoreRules still counts as present but has rank 0.
	 */
	public float getMaxDependencyRank() {
		Property prop = filterRulesTable.get("MaxDependencyRank");
		return (prop == null ? 10 : prop.mRank);
	}

	/**
	 * Returns null for absent keys. The returned Property is the live table entry, so calling its
	 * setters changes what isSelected and getRank report.
	 */
	public Property getProperty(String property) {
		return filterRulesTable.get(property);
	}

	/**
	 * Falls back to 5 when no MaxAttrImportance entry exists.
	 */
	public float getMaxAttributeRank() {
		Property prop = filterRulesTable.get("MaxAttrImportance");
		return (prop == null ? 5 : prop.mRank);
	}

	
	@SuppressWarnings("unchecked")
	private boolean configureHibernate() {
		
		boolean isConfigured = true;

		System.out.println("Configuring hibernate with --> ");
		try
	    {			
			String dbUser = "dba";
			String dbPasswd = "D6D1AACA69B44A3FB33AA226AE8620C2";
			String dbname = "truesight";
			String dbHost = "localhost";
			String dbPort = "5432";
			String dbConnectionURL = String.format("jdbc:postgresql://%s:%s/%s", dbHost, dbPort, dbname);
			System.out.println(dbConnectionURL);
			Configuration configuration = new Configuration();
			configuration.setProperty("hibernate.dialect","org.hibernate.dialect.PostgreSQLDialect");
			configuration.setProperty("hibernate.connection.driver_class","org.postgresql.Driver");
			configuration.setProperty("hibernate.c3p0.min_size", "5");
			configuration.setProperty("hibernate.c3p0.max_size", "20");
			configuration.setProperty("hibernate.c3p0.timeout", "1800");
			configuration.setProperty("hibernate.c3p0.max_statements", "100");
			configuration.setProperty("hibernate.hbm2ddl.auto", "validate");
			configuration.setProperty("hibernate.show_sql", "true");
			configuration.setProperty("hibernate.current_session_context_class", "thread");
			configuration.setProperty("cache.provider_class", "org.hibernate.cache.internal.NoCacheProvider");
				configuration.setProperty("hibernate.connection.username",dbUser);
				configuration.setProperty("hibernate.connection.password",dbPasswd);
				configuration.setProperty("hibernate.connection.url",dbConnectionURL);
			
			configuration.addAnnotatedClass(PCADBConfiguration.class);
			StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder().applySettings(configuration.getProperties());
			
			sessionFactory = configuration.buildSessionFactory(builder.build());
	    }catch (Exception ex) {
			isConfigured = false;
			System.out.println("Exception : BMC_TS-PL000006E");
		    ex.printStackTrace();
		}
		System.out.println("Configured DB Session successfully.");
		return isConfigured;
	}
	
	/**
	 * Call this before reading any component factor. Rows overwrite table entries and scalar
	 * fields, while entries and arrays that no later row names survive a repeated call.
	 */
	public void load() throws Exception {
			
		System.out.println("Trying to get connection...");
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		// The query runs inside this transaction, committed as soon as the rows are read, so that a
		// failure below does not leave it open on the thread.
		session.beginTransaction();
		System.out.println("Check whether connection is present--> " + session.isConnected());
		System.out.println("Got persistence session.");
		
		String paramname = null;
		String name = null;
		String value = null;
		List<PCADBConfiguration> PCADBList;
		try {
			// The HQL query returns every row without ordering. The unique CATEGORY/NAME
			// constraint keeps pairs distinct, but row order decides which of two categories wins
			// when they write the same filterRulesTable key.
			PCADBList =  session.createQuery("from com.zaldetra.truesight.api.dto.pca.PCADBConfiguration").list();
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		}
		session.getTransaction().commit();
		System.out.println("List size -->" + PCADBList.size());
		for(PCADBConfiguration pcadbconf : PCADBList) {
			paramname = pcadbconf.getCategory();
			name = pcadbconf.getName();
			value = pcadbconf.getValue();	
			
			System.out.println("Category --> " + paramname + "| name --> " + name + "| value --> " + value);
			
			// Dispatch uses the exact, case-sensitive category, and rows with unknown categories
			// are ignored.
			switch (paramname) {
				case "correlation":
					if(name.equals("UseData")) {
						// The comparison ignores case, so "RATE" gives Rate. Any value other than
						// raw or rate, such as "hourly", gives Baseline.
						mDataToUseForCorrelation = (value.equalsIgnoreCase("raw") ? DataType.Raw : (value.equalsIgnoreCase("rate") ? DataType.Rate : DataType.Baseline ));
					}
					else if( name.equals("DeltaTimeToCheckForSeverity") ) {
						// A value that is not an integer makes parseInt throw out of load.
						mDeltaTimeToCheckForSeverity = Integer.parseInt(value);
					}
					else if (name.equals("TimeFrameForPastOpenEvents")) {
						mTimeFrameForPastOpenEvents = Integer.parseInt(value);
					}
					else if( name.equals("NumDaysOfHistoricalDataToUse") ) {
						mDaysofDataForCorrelation = Integer.parseInt(value);
					}
					else if(name.equals("SecsOfHistoricalDataToUseforShortTerm")) {
						mSecsofDataForShortTermCorrelation = Integer.parseInt(value);
					}
					else if(name.equals("NumOfThreads")) {
						mNumOfThreadsForCorrelation = Integer.parseInt(value);
					}
	
					break;
					
				case "filterRules":
					// Boolean.parseBoolean returns true only for "true" in any case, so "yes" or
					// null gives false. The rank stays 0, so a name that also appears under
					// scorePoints keeps whichever row came last.
					filterRulesTable.put(name, new Property(Boolean.parseBoolean(value)));
					break;
					
				case "scoreRules":
					// Handled exactly like filterRules and stored in the same table, so the same
					// name under both categories collapses into one entry.
					filterRulesTable.put(name, new Property(Boolean.parseBoolean(value)));
					break;
				
				case "scoreCategory":
					if(name.equals("rca.AbsoluteEventSeverity")) {
						// Example: "[critical,10][major,5]" becomes two entries, code 4 with rank
						// 10 and code 3 with rank 5.
						mRCAAbsEventSeverityRank = getSeverityRanks(value);
					}
					else if(name.equals("abn.AbsoluteEventSeverity")) {
						mABNAbsEventSeverityRank = getSeverityRanks(value);
					}
					else if(name.equals("rca.BaselineType")) {
						// Example: "[hourly,2][all,1]" becomes code 0x10 with rank 2 and code 0x70
						// with rank 1.
						mRCABaselineTypeRank = getBaselineTypeRanks(value);
					}
					else if(name.equals("abn.BaselineType")) {
						mABNBaselineTypeRank = getBaselineTypeRanks(value);
					}
					// falls through: range based ranks are accepted under both categories
					
				case "scoreRange":
					if( name.equals("rca.BaselineEventExtremeness") ) {
						// Example: "[0-10,5][10-20,3][20,1]" becomes [0,10]→5, [10,20]→3 and
						// 20-and-above→1, because a missing end is stored as 0.
						mRCABlEventExtrmenessRank = getRangeBasedRanks(value);
					}
					else if( name.equals("abn.BaselineEventExtremeness") ) {
						mABNBlEventExtrmenessRank = getRangeBasedRanks(value);
					}
					else if( name.equals("ProbableError") ) {
						mProbableErrorRank = getRangeBasedRanks(value);
					}
					else if( name.equals("EventStartTimeDecay")) {
						mEventStartTimeDecay = getRangeBasedRanks(value);
					}
					else if( name.equals("EventCloseTimeDecay")) {
						mEventCloseTimeDecay = getRangeBasedRanks(value);
					}
					else if( name.equals("PredictionTimeDecay")) {
						mPredictionTimeDecay = getRangeBasedRanks(value);
					}
					else if( name.equals("CoefficientDecay")) {
						mCoefficientDecay = getRangeBasedRanks(value);
					}
					break;
	
				case "scorePoints":
					// The class's own parseFloat turns a non-numeric value into rank 0 instead of
					// throwing. Entries built here are never selected.
					filterRulesTable.put(name, new Property(parseFloat(value)));
					break;
					
				case "DeviceType":
					DeviceTypeTable.put(name, value);
					break;
	
				case "Category":
					CategoryTable.put(name, value);
					break;
					
				default:
					break;
					
			}
		}
		
		// Get components factor
		mRCASeverityCompFactor = getRank("rca.SeverityComponent") / getMaxRCASeverityRank();
		// These factors are computed after the loop because their maxima come from arrays that may
		// arrive in any row order. Example: abn.SeverityComponent 30 over a highest abn severity
		// rank of 10 gives 3. Float division by a zero maximum yields Infinity, or NaN when the
		// points are also 0, rather than throwing.
		mABNSeverityCompFactor = getRank("abn.SeverityComponent") / getMaxABNSeverityRank();
		// Example: DependencyComponent 20 with no MaxDependencyRank row gives 20 / 10 = 2.
		mDependencyCompFactor = getRank("DependencyComponent") / getMaxDependencyRank();
		mAttrRankCompFactor = getRank("AttrRankComponent") / getMaxAttributeRank();
		// The divisor is the largest rank in the CoefficientDecay array, not a separately
		// configured maximum.
		mCoefficientCompFactor = getRank("CoefficientComponent") / getMaxCoefficientRank();
		mProbableErrorCompFactor = getRank("ProbableErrorComponent") / getMaxProbableErrorRank(); 
	
	}

	public float getRCASeverityCompFactor() {
		return mRCASeverityCompFactor;
	}

	public float getABNSeverityCompFactor() {
		return mABNSeverityCompFactor;
	}

	public float getDependencyCompFactor() {
		return mDependencyCompFactor;
	}

	public float getAttrRankCompFactor() {
		return mAttrRankCompFactor;
	}

	public float getCoefficientCompFactor() {
		return mCoefficientCompFactor;
	}

	public float getProbableErrorCompFactor() {
		return mProbableErrorCompFactor;
	}
	
	/**
	 * A constant that does not depend on any loaded row.
	 */
	public float getMaxScore() {
		return 100.0f;
	}
	
	/**
	 * Absent keys give false, and so do keys loaded only from scorePoints.
	 */
	public boolean isSelected(String key) {
		boolean retval = false;
		Property property = filterRulesTable.get(key);
		if( property != null) {
			retval = property.mIsSelected;
		}
		
		return retval;
	}
	
	/**
	 * Absent keys give 0, and so do keys loaded from filterRules or scoreRules.
	 */
	public float getRank(String key) {
		float retval = 0;
		Property property = filterRulesTable.get(key);
		if( property != null) {
			retval = property.mRank;
		}
		
		return retval;
	}
	
	/**
	 * Exact lookup by severity code. With "[critical,10][major,5]" loaded, 4 gives 10, 3 gives 5,
	 * and any other code such as 2 gives 0.
	 */
	public float getRCASeverityRank(int severity) {
		return getRankByValue(severity,mRCAAbsEventSeverityRank );
	}
	
	public float getABNSeverityRank(int severity) {
		return getRankByValue(severity,mABNAbsEventSeverityRank );
	}
	
	/**
	 * Exact match, so 0x30 (hourly|daily) gives 0 unless some entry has that code. "all" is stored
	 * as 0x70, the union of the three single codes.
	 */
	public float getRCABaselineTypeRank(int blType) {
		return getRankByValue(blType,mRCABaselineTypeRank );
	}

	public float getABNBaselineTypeRank(int blType) {
		return getRankByValue(blType,mABNBaselineTypeRank );
	}

	/**
	 * Compares the int with the float mBeginRange and returns the first exact match in array
	 * order, ignoring mEndRange. A null array or no match gives 0.
	 */
	private float getRankByValue(int value, RangeBasedRank[] rank) {
		
		if(rank == null)
			return 0;
		
		for (int i = 0; i < rank.length; i++) {
			if (rank[i].mBeginRange == value) {
				return rank[i].mRank;
			}
		}

		return 0;
	}
	
	/**
	 * Scans in array order and returns the first entry whose inclusive range holds the value. An
	 * entry with mEndRange 0 matches any value at or above its begin. With [0,10]→5, [10,20]→3,
	 * [20,open]→1: 10 gives 5 because the first entry wins, 25 gives 1, and -1 gives 0.
	 */
	public float getRank(RangeBasedRank[] rank, float value) {
		
		if(rank == null)
			return 0;
		
		float retval = 0;
		for (int i = 0; i < rank.length; i++) {
			if (value <= rank[i].mEndRange && value >= rank[i].mBeginRange ) {
				retval = rank[i].mRank;
				break;
			}
			else if ((rank[i].mEndRange == 0) && (value >= rank[i].mBeginRange)) {
				retval =  rank[i].mRank;
				break;
			}
		}

		return retval;
	}
	
	/**
	 * This getter and the ones below differ only in which array they pass; each returns 0 while
	 * its array is null.
	 */
	public float getEventStartTimeDecay(float value) {
		return getRank(mEventStartTimeDecay, value);
	}
	
	public float getEventCloseTimeDecay(float value) {
		return getRank(mEventCloseTimeDecay, value);
	}
	
	public float getBlEventProbabilityRank(float value) {
		return getRank(mBlEventProbabilityRank, value);
	}

	public float getRCABlEventExtrmenessRank(float value) {
		return getRank(mRCABlEventExtrmenessRank, value);
	}
	
	public float getABNBlEventExtrmenessRank(float value) {
		return getRank(mABNBlEventExtrmenessRank, value);
	}
	
	public float getPredictionTimeDecay(float value) {
		return getRank(mPredictionTimeDecay, value);
	}

	public float getProbableErrorRank(float value) {
		return getRank(mProbableErrorRank, value);
	}

	public float getCoefficientDecay(float value) {
		return getRank(mCoefficientDecay, value);
	}

	/**
	 * Parses a text of the form "[begin-end,rank][begin,rank]..." in token order; null text gives
	 * null instead of an array.
	 */
	private static RangeBasedRank[] getRangeBasedRanks(String text) {
		if(text == null)
			return null;
		
		// Splitting on '[' leaves tokens shaped like "0-10,5]", so each token ends at its ']'.
		StringTokenizer tokenizer = new StringTokenizer(text, "[");
		Vector<RangeBasedRank> ranges = new Vector<RangeBasedRank>();
		
		while(tokenizer.hasMoreTokens()) {
			String token;
			if( (token = tokenizer.nextToken()) == null)
				continue;
			
			RangeBasedRank rank = new RangeBasedRank();
			try {
				// Without a '-', both separators point at the comma. For "20,1]" that gives begin
				// 20, end 0 and rank 1; for "0-10,5]" the '-' at 1 and ',' at 4 give begin 0 and
				// end 10.
				int firstSep = token.indexOf('-');
				int secondSep = 0;
				if (firstSep == -1) {
					firstSep = secondSep = token.indexOf(',');
				} else {
					secondSep = token.indexOf(',');
				}

				rank.mBeginRange = Float.parseFloat(token.substring(0, firstSep));
				if (firstSep == secondSep) {
					rank.mEndRange = 0;
				} else {
					rank.mEndRange = Float.parseFloat(token.substring(firstSep + 1, secondSep));
				}

				firstSep = secondSep + 1;
				secondSep = token.indexOf(']');
				rank.mRank = Float.parseFloat(token.substring(firstSep, secondSep));
				ranges.add(rank);
			} catch (NumberFormatException e) {
				Object[] args = { text };
			}
		}
		
		// The array keeps token order, which matters because getRank returns the first matching
		// range.
		RangeBasedRank[] ranks = new RangeBasedRank[ranges.size()];
		ranges.copyInto(ranks);
		
		return ranks;
	}
	
	// Severity ranges are evaluated, to generate a list of RangeBasedRank 
	private static RangeBasedRank[] getSeverityRanks(String text) {
		
		// Each token has the form "label,rank]". The label becomes an exact code in mBeginRange,
		// and lookups read only that code.
		StringTokenizer tokenizer = new StringTokenizer(text, "[");
		Vector<RangeBasedRank> ranges = new Vector<RangeBasedRank>();
		
		while(tokenizer.hasMoreTokens()) {
			String token;
			if( (token = tokenizer.nextToken()) == null)
				continue;
			
			RangeBasedRank rank = new RangeBasedRank();
			
			int commaIndex = token.indexOf(',');
			int bracketIndex = token.indexOf(']');
			
			// The label is cut outside the try, so a token with no comma throws
			// StringIndexOutOfBoundsException out through load() instead of being skipped.
			String label = token.substring(0, commaIndex);
			try {		
				// Label matching is case-sensitive, so "Critical" matches none of these branches.
				if( label.equals("sla")) {
					rank.mBeginRange = 6;
				}
				else if( label.compareTo("critical") == 0) {
					rank.mBeginRange = 4;
				}
				else if( label.compareTo("major") == 0) {
					rank.mBeginRange = 3;
				}
				else if( label.compareTo("minor") == 0) {
					rank.mBeginRange = 2;
				}
				else if( label.compareTo("normal") == 0) {
					rank.mBeginRange = 1;
				}
				else if( label.compareTo("info") == 0) {
					rank.mBeginRange = 9;
				}
				else if( label.compareTo("report") == 0) {
					rank.mBeginRange = 5;
				}
				else if( label.compareTo("warning") == 0) {
					rank.mBeginRange = 10;
				}
				else if( label.compareTo("ok") == 0) {
					rank.mBeginRange = 8;
				}
				else if( label.compareTo("closed") == 0) {
					rank.mBeginRange = 0;
				}
				
				// mEndRange is fixed at 0 because severity lookups go through getRankByValue,
				// which ignores it.
				rank.mEndRange = 0;
				label = token.substring(commaIndex + 1, bracketIndex);
				rank.mRank = Float.parseFloat(label);
				
				ranges.add(rank);
			}
			catch (Exception e ) {
				Object[] args = { text };
			}
		}
		
		RangeBasedRank[] ranks = new RangeBasedRank[ranges.size()];
		ranges.copyInto(ranks);
		
		return ranks;
		
	}

	private static RangeBasedRank[] getBaselineTypeRanks(String text) {
		
		StringTokenizer tokenizer = new StringTokenizer(text, "[");
		Vector<RangeBasedRank> ranges = new Vector<RangeBasedRank>();
		
		while(tokenizer.hasMoreTokens()) {
			String token;
			if( (token = tokenizer.nextToken()) == null)
				continue;
			
			RangeBasedRank rank = new RangeBasedRank();
			
			int commaIndex = token.indexOf(',');
			int bracketIndex = token.indexOf(']');
			
			String label = token.substring(0, commaIndex);
			try {		
				if( label.compareTo("hourly") == 0) {
					// Codes are single bits 0x10, 0x20 and 0x40, and "all" is 0x70, their OR.
					// Labels are case-sensitive and otherwise follow the same token format as
					// getSeverityRanks.
					rank.mBeginRange = 0x10;
				}
				else if( label.compareTo("daily") == 0) {
					rank.mBeginRange = 0x20;
				}
				else if( label.compareTo("weekly") == 0) {
					rank.mBeginRange = 0x40;
				}
				else if( label.compareTo("all") == 0) {
					rank.mBeginRange = 0x70;
				}
				
				rank.mEndRange = 0;
				label = token.substring(commaIndex + 1, bracketIndex);
				rank.mRank = Float.parseFloat(label);
				
				ranges.add(rank);
			}
			catch (Exception e ) {
				Object[] args = { text };
			}
		}
		
		RangeBasedRank[] ranks = new RangeBasedRank[ranges.size()];
		ranges.copyInto(ranks);
		
		return ranks;
		
	}

	/**
	 * Used only for the severity component factors in load().
	 */
	private float getMaxRCASeverityRank() {
		return getMaxSeverityRank(mRCAAbsEventSeverityRank);
	}
	private float getMaxABNSeverityRank() {
		return getMaxSeverityRank(mABNAbsEventSeverityRank);
	}
	
	/**
	 * Returns the highest rank, or 0 if the array is null or empty or every rank is at most 0.
	 */
	private float getMaxSeverityRank(RangeBasedRank[] rank) {
		float sevRank = 0;
		if (rank == null)
			return sevRank;
		for (int i = 0; i < rank.length; i++) {
			if( sevRank < rank[i].mRank) {
				sevRank = rank[i].mRank;
			}
		}	
		
		return sevRank;
	}
	
	/**
	 * The same maximum scan as getMaxSeverityRank, over mCoefficientDecay. Starting from 0 means
	 * all-negative ranks or a null array give 0.
	 */
	private float getMaxCoefficientRank() {
		float coeff = 0;
		if(mCoefficientDecay != null) {
			for (int i = 0; i < mCoefficientDecay.length; i++) {
				if( coeff < mCoefficientDecay[i].mRank ) {
					coeff = mCoefficientDecay[i].mRank;
				}
			}
		}
		
		return coeff;
	}

	/**
	 * Divisor for mProbableErrorCompFactor; it gives 0 for a null array or when no rank is above
	 * 0.
	 */
	private float getMaxProbableErrorRank() {
		float maxError = 0;
		if (mProbableErrorRank == null)
			return maxError;
		
		for (int i = 0; i < mProbableErrorRank.length; i++) {
			if( maxError < mProbableErrorRank[i].mRank) {
				maxError = mProbableErrorRank[i].mRank;
			}
		}
	
		return maxError;
	}


	private boolean parseBoolean(String text) {
		
		if(text == null)
			return false;
		
		boolean result = false;
		
		if(text.compareTo("true") == 0) {
			result = true;
		}
		else if (text.compareTo("false") == 0) {
			result = false;
		}
		else {
			Object[] args = { text };
		}
		
		return result;
	}
	
	/**
	 * A null text gives 0 as well; only NumberFormatException is caught.
	 */
	private float parseFloat(String text) {
		
		if(text == null)
			return 0.0f;
		
		float value = 0;
		try {
			value = Float.parseFloat(text);
		}
		catch(NumberFormatException e) {
			value = 0;
			Object[] args = { text };
		}
		return value;
	}
	
	/**
	 * Returns null for an unknown device type, and a null argument throws NullPointerException
	 * from Hashtable.
	 */
	public String getAttributeSetForDeviceType(String deviceType) {
		return DeviceTypeTable.get(deviceType);
	}


	/**
	 * Returns null for an unknown category, and a null argument throws NullPointerException.
	 */
	public String getAttributeSetForCategory(String category) {
		return CategoryTable.get(category);
	}
	
	
}
