/*
 * Collects the clauses of an event search as a flat list of QBInfo tokens in call order. Each
 * token is an AND, OR or NOT marker, with or without a query builder, and bracket tokens group
 * them. getQuery hands that list to TSEventQueryBuilder and joins the result with a has_parent
 * clause on "event_parent", built from whichever parent keys (groups, devices, services, CIs,
 * hosts, servers, applications) were added beforehand. The same object also carries sort entries,
 * pagination bounds, one optional slot filter and the set of fields to return, which callers read
 * back through the getters.
 */
package com.zaldetra.truesight.api.extended.event;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.event.EnumElement;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttribute;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx.QBInfo.OPERATOR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.elasticsearch.index.query.AndFilterBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.OrFilterBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.infinispan.Cache;

/**
 * Contains information about the Query that will be passed to TrueSight for fetching events.
 */
public class TSEventQueryCtx {
	
	public enum FILTER_TYPE { ALL,CONDITION }
	
	/**
	 * Stays null until setFilterType is called; nothing in this class reads it.
	 */
	private FILTER_TYPE type=null;
	private int serverId;
	/**
	 * Ordered token list that forms an infix expression. Each builder method appends to the end,
	 * so the order of calls is the order of the expression, and closeBracket, must() and should()
	 * inspect the last element to decide what to append.
	 */
	private List<QBInfo> QBList= new ArrayList<QBInfo>();	
	/**
	 * Event class name used to look up attribute metadata in Events for the enum handling in the
	 * comparison methods and in isAttrBoolType. Changing it through setClassName changes which
	 * attributes count as enums.
	 */
	private String className = "EVENT";
	private static final String slotPrefix = "attributes.";
	private boolean isPaginate = false;
	/**
	 * Both bounds stay at -1 until paginate is called, so a reader should check isPaginate before
	 * using them.
	 */
	private int fromIndex=-1;
	private int size=-1;
	private boolean isSortOnFields=false;
	private boolean isGroupContentsExist=true;
	
	/**
	 * Sort entries in the order sort was called.
	 */
	List<SortInfo> sortInfoL= new ArrayList<SortInfo>();
	
	
	private boolean isFilterSpecified=false;
	/**
	 * Holds at most one filter. Each slot filter method and each non-null setFilterBuilder call
	 * replaces the previous one.
	 */
	private FilterBuilder filterBuilder=null;
	
	public void setFilterType(FILTER_TYPE type){
		this.type=type;
	}
	
	public FILTER_TYPE getFilterType(){
		return this.type;
	}
	
	public boolean isGroupContentsExist() {
		return isGroupContentsExist;
	}

	public void setGroupContentsExist(boolean isGroupContentsExist) {
		this.isGroupContentsExist = isGroupContentsExist;
	}

	/**
	 * Carries over only the QBList tokens, as the same QBInfo instances. Server id, class name,
	 * sort, pagination, filter, fields and all parent keys start at their defaults in the copy.
	 */
	public TSEventQueryCtx getCopy(){
		TSEventQueryCtx ctxObj=new TSEventQueryCtx();
		for(QBInfo qbinfo: QBList){
			ctxObj.QBList.add(qbinfo);
		}
		return ctxObj;
		
	}
	
	/**
	 * Replaces the token list reference rather than copying it, so the caller's list becomes the
	 * live list.
	 */
	private void setQBList(List<QBInfo> qbList) {
		QBList = qbList;
	}

	public List<QBInfo> getQBList(){
		return this.QBList;
	}

	/**
	 * Appends an operator-only OPEN_PARAN token with no query builder. A matching closeBracket is
	 * needed for balanced grouping.
	 */
	public void openBracket(){
		QBInfo qbi= new QBInfo();
		qbi.setOp(OPERATOR.OPEN_PARAN);        
		addElement(qbi);
	}
	
	/**
	 * Gets the server id.
	 *
	 */
	public int getServerId(){
		return serverId;
	}	
	
	public void closeBracket(){
        int qblistSize = QBList.size();
        // An empty pair collapses: openBracket() then closeBracket() leaves the list exactly as it
        // was before the open, and no CLOSE_PARAN is appended.
        if(qblistSize>0 && QBList.get(qblistSize-1).getOp() == OPERATOR.OPEN_PARAN){
              //this block will be executed, if there is no element inside the brackets.
              //in this case, remove the open parenthesis from the query context.
              QBList.remove(qblistSize-1);
              return;
        }
		QBInfo qbi= new QBInfo();
		qbi.setOp(OPERATOR.CLOSE_PARAN);        
		addElement(qbi);            
	}
	
	/**
	 * Must.
	 *
	 */
      public void must(){
            // Appends a bare AND token that joins the previous clause with the next one.
            // Immediately after an open bracket nothing is appended, so "(" followed by must() and
            // a clause gives "( clause" rather than "( AND clause".
            int qblistSize = QBList.size();

            if(qblistSize>0 && QBList.get(qblistSize-1).getOp() == OPERATOR.OPEN_PARAN){
            // In this case, the previous element is an OPEN PARENTHESIS and hence no AND should be added.
                  // this is done to avoid issues like: (AND isAckedByOptic="false" AND isFlapping="false") 
                  return;
            }

            QBInfo qbi= new QBInfo();
            qbi.setOp(OPERATOR.AND);
            addElement(qbi);  
      }
	
	/**
	 * Should.
	 *
	 */
      public void should(){
            // Same rule as must(), but with an OR token. A bare OR directly after "(" is dropped.
            int qblistSize = QBList.size();

            if(qblistSize>0 && QBList.get(qblistSize-1).getOp() == OPERATOR.OPEN_PARAN){
            // In this case, the previous element is an OPEN PARENTHESIS and hence no OR should be added.
                  // this is done to avoid issues like: (OR isAckedByOptic="false" OR isFlapping="false") 
                  return;
            }
            QBInfo qbi= new QBInfo();
            qbi.setOp(OPERATOR.OR);
            addElement(qbi);            
      }
	
      public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	/**
	 * Not.
	 *
	 */
	public void not(){
		// Unlike must() and should(), this always appends a NOT token, even directly after an open
		// bracket.
		QBInfo qbi= new QBInfo();
		qbi.setOp(OPERATOR.NOT);        
		addElement(qbi);                
	}
	
	private void addElement(QBInfo qbi){
		QBList.add(qbi);
	}
		
	//-------------------------------------------Same keys for both string & case insensitive-----------------
                  
	private String getKeyForIgnoreCase(String key){
		// Example: key "msg" becomes "attributes.msg.ignore_case". Callers then pair this key with
		// a lowercased value.
		String newKey = slotPrefix + key + ".ignore_case";
		return newKey;
	}
	private String getKeyForIntAsStr(String key){
		// Example: key "count" becomes "attributes.count.str", the string form that lets integer
		// attributes take text and regexp matching.
		String newKey = slotPrefix + key + ".str";
		return newKey;
	}
	private String lowercaseStr(String str){
		// A null value is passed through unchanged.
		if(str != null){
			str = str.toLowerCase();
		}
		return str;
	}
	private List<String> lowercaseStr(List<String> strL){
		// Builds a new list, so the caller's list is not modified. A null list is returned as
		// null, and the list methods then treat it as empty.
		if(strL != null){
			List<String> resultL = new ArrayList<String>();
			for(String str : strL){
				resultL.add(lowercaseStr(str));
			}
			return resultL;
		}
		return strL;
	}
	public void mustIgnoreCase(String key,String value){
		must(getKeyForIgnoreCase(key),lowercaseStr(value));
	}
	/**
	 * Must.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void must(String key,String value){
		// The value is wrapped in double quotes so the simple query string treats it as one phrase
		// on the given field. Example: value ok becomes the query text "ok".
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(QueryBuilders.simpleQueryString("\""+value+"\"").field(key));
		addElement(qbi);            
	}
	
	public void must(String key,Integer value){
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		// An Integer goes through a match query rather than a phrase query.
		qbi.setQb(QueryBuilders.matchQuery(key, value));
		addElement(qbi);            
	}
	
	public void mustNotIgnoreCase(String key,String value){
		mustNot(getKeyForIgnoreCase(key),lowercaseStr(value));
	}
	
	public void mustNot(String key,String value){
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.NOT);
		// Builds the same phrase clause as must, but tags it NOT. How the NOT is applied is
		// decided by TSEventQueryBuilder.buildQuery.
		qbi.setQb(QueryBuilders.simpleQueryString("\""+value+"\"").field(key));
		addElement(qbi);            
	}
	
	public void mustNot(String key,Integer value){
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.NOT);
		qbi.setQb(QueryBuilders.matchQuery(key, value));
		addElement(qbi);            
	}
	
	public void mustStrListIgnoreCase(String key,List<String> valueL){
		mustStrList(getKeyForIgnoreCase(key),lowercaseStr(valueL));
	}
	
	public void mustStrList(String key,List<String> valueL){
		// A null or empty list adds no token at all, so no dangling operator is left in the
		// expression.
		if(valueL==null ||valueL.size()==0){
			return;
		}
		BoolQueryBuilder bqb= QueryBuilders.boolQuery();
		for(Object value:valueL){
			// Each value becomes a must clause of one bool query, so every listed value has to
			// match. Example: ["a","b"] requires both "a" and "b" on the key.
			bqb.must(QueryBuilders.simpleQueryString("\""+value+"\"").field(key));
			
		}	
		
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(bqb);
		addElement(qbi);  
	}
	
	public void mustIntList(String key,List<Integer> valueL){
		if(valueL==null ||valueL.size()==0){
			return;
		}
		BoolQueryBuilder bqb= QueryBuilders.boolQuery();
		for(Object value:valueL){
			// Term queries match the exact indexed value, with no analysis, unlike the phrase
			// queries used for strings.
			bqb.must(QueryBuilders.termQuery(key, value));
		}	
		
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(bqb);
		addElement(qbi);  
	}
	
	public void mustNotStrListIgnoreCase(String key,List<String> valueL){
		mustNotStrList(getKeyForIgnoreCase(key),lowercaseStr(valueL));
	}
	
	public void mustNotStrList(String key,List<String> valueL){
		if(valueL==null ||valueL.size()==0){
			return;
		}
		BoolQueryBuilder bqb= QueryBuilders.boolQuery();
		for(Object value:valueL){
			// Every value sits in mustNot, so the bool query matches only when none of the values
			// match. The whole bool is then tagged NOT.
			bqb.mustNot(QueryBuilders.simpleQueryString("\""+value+"\"").field(key));
		}		
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.NOT);
		qbi.setQb(bqb);
		addElement(qbi);  
	}
	
	public void mustNotIntList(String key,List<Integer> valueL){
		if(valueL==null ||valueL.size()==0){
			return;
		}
		BoolQueryBuilder bqb= QueryBuilders.boolQuery();
		for(Object value:valueL){
			// Exact-term version of mustNotStrList: excludes each listed integer.
			bqb.mustNot(QueryBuilders.termQuery(key, value));
		}		
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.NOT);
		qbi.setQb(bqb);
		addElement(qbi);  
	}
	
	public void shouldIgnoreCase(String key,String value){
		should(getKeyForIgnoreCase(key),lowercaseStr(value));
	}
	
	/**
	 * Should.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void should(String key,String value){
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.OR);
		qbi.setQb(QueryBuilders.simpleQueryString("\""+value+"\"").field(key));
		addElement(qbi);            
	}

	public void should(String key,Integer value){
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.OR);
		// A single Integer under OR uses a term query, while must(String,Integer) uses a match
		// query.
		qbi.setQb(QueryBuilders.termQuery(key, value));
		addElement(qbi);            
	}
	
	public void shouldStrListIgnoreCase(String key,List<String> valueL){
		shouldStrList(getKeyForIgnoreCase(key),lowercaseStr(valueL));
	}
	
	public void shouldStrList(String key,List<String> valueL){
		if(valueL==null ||valueL.size()==0){
			return;
		}
		BoolQueryBuilder bqb= QueryBuilders.boolQuery();
		for(Object value:valueL){
			// Values are should clauses, so one matching value is enough for the bool query. The
			// bool is appended as a single OR token.
			bqb.should(QueryBuilders.simpleQueryString("\""+value+"\"").field(key));
		}		
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.OR);
		qbi.setQb(bqb);
		addElement(qbi);  
	}
	
	public void shouldIntList(String key,List<Integer> valueL){
		if(valueL==null ||valueL.size()==0){
			return;
		}
		BoolQueryBuilder bqb= QueryBuilders.boolQuery();
		for(Object value:valueL){
			// Integers are turned into text phrases through simple query string, the same form
			// that shouldStrList uses.
			bqb.should(QueryBuilders.simpleQueryString("\""+value+"\"").field(key));
		}		
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.OR);
		qbi.setQb(bqb);
		addElement(qbi);  
	}
            
      /**
       * Adds a range query part to the must clause of this query.
       * @param start
       * @param end
       */
	public void rangeMust(String key,Object start,Object end){
		// Both ends are inclusive. Example: start 10 and end 20 match 10, 15 and 20, but not 21.
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(QueryBuilders.rangeQuery(key).from(start).to(end)
            .includeLower(true).includeUpper(true));
		addElement(qbi);
	}
      
      /**
       * Adds an inclusive range query part with the NOT operator.
       * @param start
       * @param end
       */
	public void rangeMustNot(String key,Object start,Object end){
		// Same inclusive range as rangeMust, tagged NOT, so in effect it targets values inside
		// [start, end].
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.NOT);
		qbi.setQb(QueryBuilders.rangeQuery(key).from(start).to(end)
            .includeLower(true).includeUpper(true));
		addElement(qbi);
	}

	/**
	 * Gets the query.
	 *
	 */
	public BoolQueryBuilder getQuery(){
              // The parent clause is chosen in one of two ways. With matchAllParentWithDirectGroup
              // set, the parent only needs a "groupdirect" field and every other parent key is
              // ignored. Otherwise each parent key set that was added contributes clauses to one
              // bool query, and an empty result falls back to a match-all parent.
              String grpSearchColumn = "groups";
              String serviceSearchColumn = "services";
              String ciSearchColumn = "mcUdID";
		BoolQueryBuilder bb = null;
		if(isMatchAllParentWithDirectGroup()){
		     bb=QueryBuilders.boolQuery().must(QueryBuilders.hasParentQuery("event_parent", 
			QueryBuilders.filteredQuery(QueryBuilders.matchAllQuery(),
			FilterBuilders.existsFilter("groupdirect"))));
		}else{
                  BoolQueryBuilder query = null;
                  
                  // Each added parent key set contributes a should clause, so a parent that
                  // matches any one of them (device, group, service, CI, host or server) can
                  // qualify. The bool query is created only when the first set is present.
                  if(isParentDeviceKeysAdded){
                        if(query == null){
                              query = QueryBuilders.boolQuery();
                        }
                        query.should(QueryBuilders.termsQuery("deviceID", getDevForParentQuery()));
                  }
                  if(isParentGrpKeysAdded){
                        if(query == null){
                              query = QueryBuilders.boolQuery();
                        }
                        query.should(QueryBuilders.termsQuery(grpSearchColumn, getGrpForParentQuery()));
                  }
                  if(isParentServiceKeysAdded){
                        if(query == null){
                              query = QueryBuilders.boolQuery();
                        }
  			// One terms clause is added per server entry. The server key itself is not part of the
  			// clause, only its service ids.
  			Map<String, List<String>> serverToServiceIds = getServiceForParentQuery();
  			for(Map.Entry<String, List<String>> entry : serverToServiceIds.entrySet()) {
				query.should(QueryBuilders.termsQuery(serviceSearchColumn, entry.getValue()));
			}
                  }
                  if(isParentCiKeysAdded){
                        if(query == null){
                              query = QueryBuilders.boolQuery();
                        }
			Map<String, List<String>> serverToCiIds = getCiForParentQuery();
			for(Map.Entry<String, List<String>> entry : serverToCiIds.entrySet()) {
				query.should(QueryBuilders.termsQuery(ciSearchColumn, entry.getValue()));
			}
                  }
                  if(isExternalEventsShow){
                        if(query == null){
                              query = QueryBuilders.boolQuery();
                        }
                        query.should(QueryBuilders.termsQuery("parentID", getParentHostId()));
                  }
                  if(isServerIdPresent){
                        if(query == null){
                              query = QueryBuilders.boolQuery();
                        }
                        query.should(QueryBuilders.termsQuery("dpID", getParentServerId()));
                  }
			
		if(isParentApplicationAdded){
			if(query == null){
			query = QueryBuilders.boolQuery();
			}
		// Cases: application level, group under app, device under app, APM node (optionally with APM device) under app
		List<String> parentApps = getParentApps();
		boolean processed = false;
		
		for(String app : parentApps){
			if(app.startsWith("<APPLEVEL>")){
				// Application as parent filter
				String appID = app.substring("<APPLEVEL>".length(),app.length());
				query.mustNot(QueryBuilders.filteredQuery(QueryBuilders.matchAllQuery(),FilterBuilders.existsFilter("apmAppNodeId")));
				query.must(QueryBuilders.termsQuery("applications",new String[]{appID}));
				query.must(QueryBuilders.termQuery("appDBId",appID));
				processed = true;
			}else if(app.contains("#<GROUP>")){
				// Group under app query filter
				String appID = app.substring(0, app.indexOf("#"));
				// The group id is everything after the first ">". Example: "A1#<GROUP>G7" gives
				// appID "A1" and groupID "G7", and both must match.
				String groupID = app.substring(app.indexOf(">") + 1,app.length()); 
				query.must(QueryBuilders.termsQuery("applications",new String[]{appID}));
				query.must(QueryBuilders.termsQuery("groups",new String[]{groupID}));
				processed = true;
			}else if(app.contains("#<DEVICE>")){
				// device under app query filter
				String appID = app.substring(0, app.indexOf("#"));
				// Example: "A1#<DEVICE>host1" gives appID "A1" and deviceID "host1", and both must
				// match.
				String deviceID = app.substring(app.indexOf(">") + 1,app.length()); 
				query.must(QueryBuilders.termsQuery("applications",new String[]{appID}));
				query.must(QueryBuilders.termsQuery("deviceID",new String[]{deviceID}));
				processed = true;
			}else if(app.contains("#<APMNODE>")){
				// APM NODE under app query filter
				String[] apps = app.split("\\~");
				boolean moreThanOneNode = apps.length>1;
				for(String nextApp : apps){
					String appID = nextApp.substring(0, nextApp.indexOf("#"));
					String apmNodeId = "";
					String devDnsName = "";
					if(nextApp.indexOf("#<APMDEVICE>") != -1){
						//APM device under APM node case
						String nextStr = nextApp.substring(nextApp.indexOf(">")+1);
						// Example: "A1#<APMNODE>N3#<APMDEVICE>web01". The text after the first ">"
						// is "N3#<APMDEVICE>web01", so apmNodeId is "N3" and devDnsName is
						// "web01".
						apmNodeId = nextStr.substring(0,nextStr.indexOf("#"));
						devDnsName = nextStr.substring(nextStr.indexOf(">")+1);
					}else{
						//APM Node level case
						apmNodeId =  nextApp.substring(nextApp.indexOf(">")+1);
					}
					// A single node with no device adds must clauses directly. Several nodes, or a
					// node with a device, each become should alternatives instead, so that any of
					// them can qualify.
					if(devDnsName.trim().length()<= 0 && !moreThanOneNode){
						query.must(QueryBuilders.termsQuery("applications",new String[]{appID}));
						query.must(QueryBuilders.termsQuery("apmAppNodeId",new String[]{apmNodeId}));
					}else{
						BoolQueryBuilder nodequery = QueryBuilders.boolQuery();
						nodequery.must(QueryBuilders.termsQuery("applications",new String[]{appID}));
						nodequery.must(QueryBuilders.termsQuery("apmAppNodeId",new String[]{apmNodeId}));
						query.should(nodequery);
						
						if(devDnsName.trim().length()> 0){
							BoolQueryBuilder devicequery = QueryBuilders.boolQuery();
							devicequery.must(QueryBuilders.termsQuery("applications",new String[]{appID}));
							devicequery.must(QueryBuilders.termsQuery("deviceID",new String[]{devDnsName}));
							BoolQueryBuilder filterOnAPMNode = QueryBuilders.boolQuery();
							// The device alternative matches only parents for that app and device
							// that have no apmAppNodeId. This keeps node-level events out of the
							// device branch.
							filterOnAPMNode.must(QueryBuilders.filteredQuery(devicequery, FilterBuilders.missingFilter("apmAppNodeId")));
							query.should(filterOnAPMNode);
						}
					}
				}
				processed = true;
			}
		}
		// Fallback for entries with no recognized marker. The whole list goes into one terms
		// clause on "applications". If any entry was recognized, this clause is not added, even
		// for other plain entries in the same list.
		if(!processed){
			query.should(QueryBuilders.termsQuery("applications", parentApps));
		}
	}
		
		if(query!=null){
			// Only restrict parent event if parent filter is present else fetch all parent events also.
			bb=QueryBuilders.boolQuery().must(QueryBuilders.hasParentQuery("event_parent", query));
		}else{
			// default parent filter
			bb=QueryBuilders.boolQuery().must(QueryBuilders.hasParentQuery("event_parent", QueryBuilders.matchAllQuery()));
		}
                  
        }
		TSEventQueryBuilder tseqb= new TSEventQueryBuilder();        
		if(bb != null){
			// The child clauses come from the ordered token list. buildQuery's result is cast to
			// BoolQueryBuilder and added as one more must clause beside the parent clause.
			bb.must((BoolQueryBuilder)tseqb.buildQuery(QBList));
        }else{
        	bb=(BoolQueryBuilder)tseqb.buildQuery(QBList); 
        }
		return bb;
	}
	
	/**
	 * Returns null for a null or empty list. This builds a standalone query for the caller and
	 * adds nothing to the token list.
	 */
	public QueryBuilder getShouldQuery(String key,List<String> valueL){
		if(valueL==null ||valueL.size()==0){
			return null;
		}
		BoolQueryBuilder qb= QueryBuilders.boolQuery();
		for(String value:valueL){
			qb.should(QueryBuilders.matchQuery(key, value));
		}
		return qb;
	}
	
	/**
	 * Adds a query part to the must clause of this query.
	 *
	 */
	public void must(QueryBuilder query){
		// Appends a caller-built query as an AND token with no changes to the key or value.
		QBInfo qbi= new QBInfo();
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(query);
		addElement(qbi);
	}
	
	/**
	 * Adds a query part to the should clause of this query.
	 *
	 */
	public void should(QueryBuilder query){
		QBInfo qbi= new QBInfo();
		qbi.setOp(OPERATOR.OR);
		qbi.setQb(query);
		addElement(qbi);
	}
	
	/**
	 * Integer attributes use the ".str" key with the value as given, since digits have no case.
	 * Other attributes use the ignore-case key and the lowercased value.
	 */
	public void prefixStrQueryIgnoreCase(String key, String value){
        	if(isKeyDTInt (key)){
        		prefixStrQuery(getKeyForIntAsStr(key),value);
        	}else{
        		prefixStrQuery(getKeyForIgnoreCase(key),lowercaseStr(value));
        	}
	}
	
	/**
	 * Prefix.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void prefixStrQuery(String key, String value){
        	// Reserved characters are escaped first so that the value matches literally. Example:
        	// "10.2" becomes the regexp "10\.2.*", which matches terms that start with "10.2".
        	if(isKeyDTInt (key)){
        		key = getKeyForIntAsStr(key);
        	}
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		value = handleReservedChars(value);
		qbi.setQb(QueryBuilders.regexpQuery(key, value+".*"));
		addElement(qbi);            
	}
	
	public void postfixStrQueryIgnoreCase(String key, String value){
    	if(isKeyDTInt (key)){
    		postfixStrQuery(getKeyForIntAsStr(key),value);
    	}else{
    		postfixStrQuery(getKeyForIgnoreCase(key),lowercaseStr(value));
    	}
}
	
	/**
	 * Postfix.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void postfixStrQuery(String key, String value){
		if(isKeyDTInt (key)){
    		key = getKeyForIntAsStr(key);
    	}
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		value = handleReservedChars(value);
		// Anchored at the end only. Example: "log" becomes ".*log", which matches "syslog" but not
		// "logger".
		qbi.setQb(QueryBuilders.regexpQuery(key, ".*"+value));
		addElement(qbi);            
	}

	private boolean isKeyDTInt(String key){
		// Looks up the "INTEGER" entry of the attribute data-type cache. The result is false when
		// the cache is not registered, the entry is missing, or its set is empty.
		Optional<Cache<?, ?>> attrDataTypeCacheOptional = CachesManager.getInstance().getCache("EVENT_CLASS_ATTR_DATATYPE_CACHE");
		if(attrDataTypeCacheOptional.isPresent()){
			// Unchecked cast: the cache is assumed to map type names to sets of attribute keys.
			Cache<String, Set<String>> attrDataTypeCache = (Cache<String, Set<String>>)attrDataTypeCacheOptional.get();
			Set<String> intSet = attrDataTypeCache.get("INTEGER");
			if(intSet != null && intSet.size() > 0){
				return intSet.contains(key);
			}
		}
		return false;
	}
	
	public void containsStrQueryIgnoreCase(String key, String value){
    	if(isKeyDTInt (key)){
    		containsStrQuery(getKeyForIntAsStr(key),value);
    	}else{
    		containsStrQuery(getKeyForIgnoreCase(key),lowercaseStr(value));
    	}
}
	
	/**
	 * Contains.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void containsStrQuery(String key, String value){
		if(isKeyDTInt (key)){
    		key = getKeyForIntAsStr(key);
    	}
	
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		value = handleReservedChars(value);
		// Wrapped on both sides, so the escaped value can appear anywhere in the term. Example:
		// "err" matches "myerror".
		qbi.setQb(QueryBuilders.regexpQuery(key, ".*"+value+".*"));
		addElement(qbi);            
	}
	
	public void regexStrQueryIgnoreCase(String key, String value){
    	if(isKeyDTInt (key)){
    		regexStrQuery(getKeyForIntAsStr(key),value);
    	}else{
    		regexStrQuery(getKeyForIgnoreCase(key),lowercaseStr(value));
    	}
}
	
	/**
	 * regex.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void regexStrQuery(String key, String value){
		// Unlike the prefix, postfix and contains methods, the value is not escaped here, so
		// regexp operators in it keep their meaning.
		if(isKeyDTInt (key)){
    		key = getKeyForIntAsStr(key);
    	}
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		// The value is the regular expression itself, matched over the whole term: "a.*" matches
		// every term that starts with "a".
		qbi.setQb(QueryBuilders.regexpQuery(key, value));
		addElement(qbi);            
	}
	
	public void greaterThan(String key, Object value){
            // The result goes into one AND token. For enum attributes the token holds a
            // should-query over every enum value whose index is above the given value's index.
            // Otherwise it holds a plain range query.
            boolean processed = false;
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
        
        String attrName = key; // in case if attr name is normalized in slot context key will be slot name, handling that.
        // Example: "attributes.severity" is reduced to "severity". The prefix length is 11 and
        // startsWith guarantees that indexOf is 0.
        if(key.startsWith(slotPrefix)){
            attrName = key.substring(key.indexOf(slotPrefix)+slotPrefix.length(), key.length());
        }
        
        TSEventClass eventClass = Events.getInstance().getEventClass(className);
        if(eventClass != null){
            TSEventClassAttribute eventClassAttr = eventClass.getAttribute(attrName);
            if(eventClassAttr != null && eventClassAttr.isEnum()){
                    // find all enum greater than specified value
                    // get all values of enum attribute
                    List<EnumElement> allValueL = eventClassAttr.getEnumElements();
                    // The given value is compared with equals against each element's value, so a
                    // value of a different type finds no element and the range fallback is used
                    // instead.
                    Predicate<EnumElement> enumFilter= enumeration -> (enumeration != null && enumeration.getValue().equals(value));
                    
                    Optional<EnumElement> result = allValueL.parallelStream().filter(enumFilter).findFirst();
    
                    if(result.isPresent()){
                            EnumElement srcEnum = result.get();
                            
                            if(srcEnum != null){
                                    // find gt enum
                                    List<EnumElement> neededValueL =  new ArrayList<EnumElement>();
                                    
                                    allValueL.stream().forEach((enumele) -> {
                                            // Ordering follows the enum index, not the text of the
                                            // values. Example: with A=0, B=1, C=2 and D=3,
                                            // greaterThan("B") selects C and D.
                                            if(enumele.getIndex() > srcEnum.getIndex()){
                                                    neededValueL.add(enumele);
                                            }
                                    });
                                    if(neededValueL.size() > 0){
                                            openBracket();
                                            qbi.setQb(formEnumQuery(key,neededValueL));
                                            closeBracket();
                                            processed = true;
                                    }
                            }
                    }
            }
        }    
        // Used when the attribute is not an enum, the value is not among the enum values, or no
        // element lies above it (for example greaterThan("D") above). Example: value 5 gives a
        // range that excludes 5 itself.
        if(!processed){
            qbi.setQb(QueryBuilders.rangeQuery(key).gt(value));
         }
                  
            addElement(qbi);
	}
	
	public void greaterThanOrEq(String key, Object value){
            boolean processed = false;            
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		
                String attrName = key; // in case if attr name is normalized in slot context key will be slot name, handling that.
                if(key.startsWith(slotPrefix)){
                    attrName = key.substring(key.indexOf(slotPrefix)+slotPrefix.length(), key.length());
                }
                
                TSEventClass eventClass = Events.getInstance().getEventClass(className);
                if(eventClass != null){
                    TSEventClassAttribute eventClassAttr = eventClass.getAttribute(attrName);
                    if(eventClassAttr != null && eventClassAttr.isEnum()){
                            // find all enum greater than or equal to specified value
                            // get all values of enum attribute
                            List<EnumElement> allValueL = eventClassAttr.getEnumElements();
                            Predicate<EnumElement> enumFilter= enumeration -> (enumeration != null && enumeration.getValue().equals(value));
                            
                            Optional<EnumElement> result = allValueL.parallelStream().filter(enumFilter).findFirst();
            
                            if(result.isPresent()){
                                    EnumElement srcEnum = result.get();
                                    
                                    if(srcEnum != null){
                                            // find gte enum
                                            List<EnumElement> neededValueL =  new ArrayList<EnumElement>();
                                            
                                            allValueL.stream().forEach((enumele) -> {
                                                    // Inclusive version: with A..D at indices 0 to 3,
                                                    // "B" selects B, C and D.
                                                    if(enumele.getIndex() >= srcEnum.getIndex()){
                                                            neededValueL.add(enumele);
                                                    }
                                            });
                                            if(neededValueL.size() > 0){
                                                    openBracket();
                                                    qbi.setQb(formEnumQuery(key,neededValueL));
                                                    closeBracket();
                                                    processed = true;
                                            }
                                    }
                            }
                    }
                }   
                
                if(!processed){
                    // An inclusive lower bound: value 5 matches 5 and above.
                    qbi.setQb(QueryBuilders.rangeQuery(key).gte(value));
                 }	
	
		addElement(qbi);
	}
	
	public void lessThan(String key, Object value){    
            boolean processed = false;            
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		
                String attrName = key; // in case if attr name is normalized in slot context key will be slot name, handling that.
                if(key.startsWith(slotPrefix)){
                    attrName = key.substring(key.indexOf(slotPrefix)+slotPrefix.length(), key.length());
                }
                
                TSEventClass eventClass = Events.getInstance().getEventClass(className);
                if(eventClass != null){
                    TSEventClassAttribute eventClassAttr = eventClass.getAttribute(attrName);
                    if(eventClassAttr != null && eventClassAttr.isEnum()){
                            // find all enum less than specified value
                            // get all values of enum attribute
                            List<EnumElement> allValueL = eventClassAttr.getEnumElements();
                            Predicate<EnumElement> enumFilter= enumeration -> (enumeration != null && enumeration.getValue().equals(value));
                            
                            Optional<EnumElement> result = allValueL.parallelStream().filter(enumFilter).findFirst();
            
                            if(result.isPresent()){
                                    EnumElement srcEnum = result.get();
                                    
                                    if(srcEnum != null){
                                            // find lt enum
                                            List<EnumElement> neededValueL =  new ArrayList<EnumElement>();
                                            
                                            allValueL.stream().forEach((enumele) -> {
                                                    // Example: with A..D at indices 0 to 3, "C" selects
                                                    // A and B. For "A", nothing is lower and the plain
                                                    // range query is used.
                                                    if(enumele.getIndex() < srcEnum.getIndex()){
                                                            neededValueL.add(enumele);
                                                    }
                                            });
                                            if(neededValueL.size() > 0){
                                                    openBracket();
                                                    qbi.setQb(formEnumQuery(key,neededValueL));
                                                    closeBracket();
                                                    processed = true;
                                            }
                                    }
                            }
                    }
                }    
                 
                if(!processed){
                    qbi.setQb(QueryBuilders.rangeQuery(key).lt(value));
                 }
		        
		addElement(qbi);
	}
	
	public void lessThanOrEq(String key, Object value){
            boolean processed = false;            
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);        
		
                String attrName = key; // in case if attr name is normalized in slot context key will be slot name, handling that.
                if(key.startsWith(slotPrefix)){
                    attrName = key.substring(key.indexOf(slotPrefix)+slotPrefix.length(), key.length());
                }
                
                TSEventClass eventClass = Events.getInstance().getEventClass(className);
                if(eventClass != null){
                    TSEventClassAttribute eventClassAttr = eventClass.getAttribute(attrName);
                    if(eventClassAttr != null && eventClassAttr.isEnum()){
                            // find all enum less than or equal to specified value
                            // get all values of enum attribute
                            List<EnumElement> allValueL = eventClassAttr.getEnumElements();
                            Predicate<EnumElement> enumFilter= enumeration -> (enumeration != null && enumeration.getValue().equals(value));
                            
                            Optional<EnumElement> result = allValueL.parallelStream().filter(enumFilter).findFirst();
            
                            if(result.isPresent()){
                                    EnumElement srcEnum = result.get();
                                    
                                    if(srcEnum != null){
                                            // find lte enum
                                            List<EnumElement> neededValueL =  new ArrayList<EnumElement>();
                                            
                                            allValueL.stream().forEach((enumele) -> {
                                                    // Example: with A..D at indices 0 to 3, "B" selects
                                                    // A and B.
                                                    if(enumele.getIndex() <= srcEnum.getIndex()){
                                                            neededValueL.add(enumele);
                                                    }
                                            });
                                            if(neededValueL.size() > 0){
                                                    openBracket();
                                                    qbi.setQb(formEnumQuery(key,neededValueL));
                                                    closeBracket();
                                                    processed = true;
                                            }
                                    }
                            }
                    }
                }    
                
                if(!processed){
                    qbi.setQb(QueryBuilders.rangeQuery(key).lte(value));
                 }
		        
		addElement(qbi);
	}
           
	/**
	 * Same key and case handling as prefixStrQueryIgnoreCase, applied through startsWith.
	 */
	public void startsWithIgnoreCase(String key, String prefix) {
        	if(isKeyDTInt (key)){
        		startsWith(getKeyForIntAsStr(key),prefix);
        	}else{
        		startsWith(getKeyForIgnoreCase(key),lowercaseStr(prefix));
        	}
	}
            /**
             * Adds a regexp query matching values that start with the prefix.
             * @param key
             * @param prefix
             */
	public void startsWith(String key, String prefix) {
        	if(isKeyDTInt (key)){
        		key = getKeyForIntAsStr(key);
        	}
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);        
        
		prefix = handleReservedChars(prefix);
		// After escaping, "a+b" becomes the regexp "a\+b.*", so the "+" is matched literally.
		qbi.setQb(QueryBuilders.regexpQuery(key, prefix+".*"));
		addElement(qbi);
	}
	
	private QueryBuilder formEnumQuery(String key,List<EnumElement> neededValueL){
		// Each enum value becomes a quoted phrase in a should clause, so any one of them satisfies
		// the bool query.
		BoolQueryBuilder bqb=QueryBuilders.boolQuery();
		neededValueL.stream().forEach(enumeration->
			bqb.should(QueryBuilders.simpleQueryString("\""+enumeration.getValue()+"\"").field(key))
			);
		return bqb;
	}
	/**
	 * Any non-null result from Events.getEnumValues counts as an enum.
	 */
	private boolean isEnumType(String key){
		// check whether an attribute is of type enum
		return Events.getInstance().getEnumValues(key)!= null;
	}
	
	/**
	 * Ends with.
	 *
	 * @param key the key
	 * @param postfix the postfix
	 */
	public void endsWith(String key, String postfix) {
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		// Uses a wildcard query with a leading "*". The postfix is not escaped and there is no
		// integer ".str" rewrite, unlike postfixStrQuery.
		qbi.setQb(QueryBuilders.wildcardQuery(key, "*"+postfix));
		addElement(qbi);
	
	}
	
	public void matchesIgnoreCase(String key, String value) {
    	if(isKeyDTInt (key)){
    		matches(getKeyForIntAsStr(key),value);
    	}else{
    		matches(getKeyForIgnoreCase(key),lowercaseStr(value));
    	}
}
			/**
			 * Custom term query
			 * @param key
			 * @param valueL
			 */
	public void customStrTerm(String key, List<String> valueL){
		// The terms query matches if the field holds any one of the exact values. Values are not
		// lowercased or escaped.
		if(valueL==null ||valueL.size()==0){
			return;
		}
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(QueryBuilders.termsQuery(key, valueL));
		addElement(qbi);
	}
	public void customIntTerm(String key, List<Integer> valueL){
		if(valueL==null ||valueL.size()==0){
			return;
		}
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(QueryBuilders.termsQuery(key, valueL));
		addElement(qbi);
	}
	/**
	 * matches with pattern
	 * @param key
	 * @param patternStr
	 */
	public void matches(String key, String patternStr){
		// Expands printf-like tokens into regexp classes after escaping the reserved characters.
		// "%%" is protected first so that it ends up as a literal "%".
		if(isKeyDTInt (key)){
    		key = getKeyForIntAsStr(key);
    	}
		patternStr = handleReservedChars(patternStr);
		if(patternStr.indexOf("%%")!= -1){
			patternStr = patternStr.replaceAll("%%", "<PERCENT_ESCAPE>");
		}
		if(patternStr.indexOf("%s")!= -1){
			// Example: "id%d" becomes "id[0-9]+" at the %d step, and ".*id[0-9]+.*" once wrapped
			// below.
			patternStr = patternStr.replaceAll("%s", "[a-zA-Z]+");
		}
		if(patternStr.indexOf("%d")!= -1){
			patternStr = patternStr.replaceAll("%d", "[0-9]+");
		}
		if(patternStr.indexOf("%c")!= -1){
			patternStr = patternStr.replaceAll("%c", "[a-zA-Z]");
		}
		if(patternStr.indexOf("%f")!= -1){
			// In the replacement text "\\\\" stands for one backslash, so "%f" becomes
			// [0-9]*\.[0-9]+, which is a number with a literal dot.
			patternStr = patternStr.replaceAll("%f", "[0-9]*\\\\.[0-9]+");
		}		
		if(patternStr.indexOf("<PERCENT_ESCAPE>")!= -1){
			// Restores protected percents. Example: "%%d" became "<PERCENT_ESCAPE>d" earlier,
			// skipped the %d step, and ends as the literal "%d".
			patternStr = patternStr.replaceAll("<PERCENT_ESCAPE>", "%");
		}
		QBInfo qbi= new QBInfo();		
		qbi.setOp(OPERATOR.AND);
		qbi.setQb(QueryBuilders.regexpQuery(key, ".*"+patternStr+".*"));
		addElement(qbi);
	
	}
	
   public String getClassName() {
      return className;
   }

   public void setClassName(String className) {
      this.className = className;
   }
	
	public boolean isPaginate(){
		return isPaginate;
	}

	/**
	 * Sets pagination parameters
	 *
	 */
	public void paginate(int from, int size){
		// Sets both bounds together. isPaginate stays true for the life of the object once this
		// has been called.
		isPaginate = true;
		setFromIndex(from);
		setSize(size);
	}
	
	public int getSize() {
		return size;
	}

	private void setSize(int size){
		this.size = size;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	private void setFromIndex(int fromIndex) {
		this.fromIndex = fromIndex;
	}

	/**
	 * One token of the expression. An operator-only token (bracket, or a bare AND, OR or NOT) has
	 * no builder, and isQB is false for it.
	 */
	public static class QBInfo{
		private QueryBuilder qb;
		private OPERATOR op;
		private boolean isQB;
		
		public enum OPERATOR{
			OPEN_PARAN,
			CLOSE_PARAN,
			AND,
			OR,
			NOT
		}
		
		
		public QueryBuilder getQb() {
			return qb;
		}
		public void setQb(QueryBuilder qb) {
			this.qb= qb;
			// The flag is set on every call, so isQB reports whether setQb was called, not whether
			// the stored builder is non-null.
			this.isQB=true;
		}
		public OPERATOR getOp() {
			return op;
		}
		public void setOp(OPERATOR op) {
			this.op = op;
		}	
		public boolean isQB(){
			return isQB;
		}
		
	}
	public static class SortInfo{
		private String field;
		/**
		 * Ascending unless desc() is called.
		 */
		private SortOrder sortMode = SortOrder.ASC;        
		public String getField() {
			return field;
		}
		public void setField(String field) {
			this.field = field;
		}
		public SortOrder getSortMode() {
			return sortMode;
		}        
		public void desc(){
			this.sortMode = SortOrder.DESC;
		}            
	}
	
	/**
	 * Backslash is first so that the backslashes added for later characters are not escaped a
	 * second time. Example: "a.b" becomes "a\.b", not "a\\.b".
	 */
	private static final String[] resChars = new String[] {"\\", ":", ".", "?", "+", "*", "|", "{", "}", "[", "]", "(", ")", "\"", "#", "@", "&", "<", ">", "~"};
	  
      public void sort(String field, boolean ascending){
            // "status", "severity" and attributes that isAttrBoolType accepts are sorted on their
            // ".converted" sub-field. Example: sort("severity", false) adds "severity.converted"
            // descending.
            if(field.equals("status") || field.equals("severity") || isAttrBoolType(field)){
                  field = field + ".converted";
            }
            SortInfo si= new SortInfo();
            si.setField(field);
            if(!ascending){
                  si.desc();
            }
            sortInfoL.add(si);  
            if(isSortOnFields == false){
                  isSortOnFields = true;
            }
      }
	private String handleReservedChars(String qStr){
		if(qStr != null){
			for(String c : resChars){
				if(qStr.indexOf(c) != -1){
					// Each occurrence of the character gets a backslash in front. Example: "(x)"
					// becomes "\(x\)".
					qStr = qStr.replace(c, "\\"+c);
				}
			}
		}
		return qStr;
	}
	
	private boolean isAttrBoolType(String key) {
		boolean boolType = false;
		// Returns true when the attribute of the current className event class is an enum. The
		// result is false if the class or the attribute is not found.
		TSEventClass eventClass = Events.getInstance().getEventClass(className);
		if(eventClass != null){
			TSEventClassAttribute eventClassAttr = eventClass.getAttribute(key);
			if(eventClassAttr != null){
				if(eventClassAttr.isEnum()){
					boolType = true;
				}
			}
		}
		return boolType;
	}
    
     
      public boolean isSortOnFields(){
            return isSortOnFields;
      }
	
      public List<SortInfo> getSortInfoList(){
            return sortInfoL;
      }
	
	public FilterBuilder getFilterBuilder() {
		return filterBuilder;
	}

	public void setFilterBuilder(FilterBuilder filterBuilder) {
		// A null argument is ignored, so the existing filter and flag are kept.
		if(filterBuilder != null){
			this.setFilterSpecified(true);
			this.filterBuilder = filterBuilder;
		}
	}
	
	public boolean isFilterSpecified() {
		return isFilterSpecified;
	}

	private void setFilterSpecified(boolean isFilterSpecified) {
		this.isFilterSpecified = isFilterSpecified;
	}
		

      /**
       * Constructs an And filter that passes only events in which all the
       * specified slots are missing.
       * @param slots
       */
	public void missingSlotFilterAnd(String... slots){
            // An empty argument list returns early and leaves any earlier filter in place.
            if(slots.length <= 0){
                  return;
            }
            
            // Constructs an Filter with multiple slots missing.
            AndFilterBuilder andFilter = FilterBuilders.andFilter();
            
            // Every slot must be missing for an event to pass. Example: "a","b" passes only events
            // that have neither slot.
            for(String slot : slots){
                  andFilter.add(FilterBuilders.missingFilter(slot));
            }

            this.setFilterBuilder(andFilter);
	}
	
      /**
       * Constructs an Or filter that passes events in which any one of the
       * specified slots is missing.
       * @param slots
       */
      public void missingSlotFilterOr(String... slots){
            // An empty argument list leaves the current filter in place.
            if(slots.length <= 0){
                  return;
            }
            
            // Constructs an Filter with multiple slots missing.
            OrFilterBuilder orFilter = FilterBuilders.orFilter();
            
            // One missing slot is enough for an event to pass.
            for(String slot : slots){
                  orFilter.add(FilterBuilders.missingFilter(slot));
            }

            this.setFilterBuilder(orFilter);
      }
      
      /**
       * Constructs an And filter which contains all the specified slots. If any one of
       * these slots is missing, event is filtered out.
       * @param slots
       */
      public void existsSlotFilterAnd(String... slots){
            // An empty argument list leaves the current filter in place.
            if(slots.length <= 0){
                  return;
            }
            
            // Constructs an Filter with multiple slots exists.
            AndFilterBuilder andFilter = FilterBuilders.andFilter();
            
            // Every slot must be present. An event that lacks any one of them is filtered out.
            for(String slot : slots){
                  andFilter.add(FilterBuilders.existsFilter(slot));
            }

            this.setFilterBuilder(andFilter);
      }
      
      /**
       * Constructs an Or filter which contains any one of the specified slots in an event.
       * If none of these slots are present, then the event is filtered out.
       * @param slots
       */
      public void existsSlotFilterOr(String... slots){
            if(slots.length <= 0){
                  return;
            }
            
            // Constructs an Filter with multiple slots exists.
            OrFilterBuilder orFilter = FilterBuilders.orFilter();
            
            // Any single present slot lets the event pass.
            for(String slot : slots){
                  orFilter.add(FilterBuilders.existsFilter(slot));
            }

            this.setFilterBuilder(orFilter);
      }
	
	/**
	 * Fixed base field list, added without the slot prefix. addFields copies it into
	 * interestedFields on each call.
	 */
	private static List<String> defaultFields = new ArrayList<String>();
	private Set<String> interestedFields = new HashSet<String>();
	static{		
		defaultFields.add("serverID");
		defaultFields.add("className");
		defaultFields.add("id");
		defaultFields.add("rootClass");
		defaultFields.add("severity");
		defaultFields.add("eventClass");
		defaultFields.add("deviceId");
		defaultFields.add("cellName");
		defaultFields.add("eventID");
		defaultFields.add("eventHandle");
		defaultFields.add("receptionDate");
		defaultFields.add("closed_Time");
		defaultFields.add("monitorType");
		defaultFields.add("cellId");
		defaultFields.add("ciid");
		defaultFields.add("enum");
		defaultFields.add("monitorInstance");
		defaultFields.add("attributes.mc_ueid");
	}
	
	public void addFields(String... fields){
		// clear any existing attributes.
		interestedFields.clear();
		interestedFields.addAll(defaultFields);
		for(String field : fields){
			// Requested names are prefixed with "attributes.". Example: addFields("msg") gives the
			// default fields plus "attributes.msg". With no arguments only the default fields
			// remain, and the flag is still set.
			interestedFields.add(slotPrefix+field);
		}
		this.isInterestedFieldsAdded = true;
	}
	
	private boolean isInterestedFieldsAdded = false;
	
	public boolean isInterestedFieldsAdded(){
		return this.isInterestedFieldsAdded;
	}
	
	public Set<String> getInterestedFields(){
		return this.interestedFields;
	}
	
	private BoolQueryBuilder _qb= QueryBuilders.boolQuery();
	
	
	public void mustTermQuery(String key,String value){
            QBInfo qbi= new QBInfo();
            qbi.setOp(OPERATOR.AND);
            // Exact term match on the key exactly as given, with no slot prefix or lowercasing.
            qbi.setQb(QueryBuilders.termQuery(key, value));
            addElement(qbi);            
}
            
/** For parent filter**/
private List<String> parentGrpKeys = new ArrayList<String>();
/**
 * Set once any group list has been added. getQuery uses it to add a terms clause on "groups".
 */
private boolean isParentGrpKeysAdded = false;
public void addGrpForParentQuery(List<String> parentGrpKeys){
      // Lists accumulate across calls and duplicates are kept. The flag is set even if every value
      // was null and the list is left empty.
      this.parentGrpKeys.addAll(parentGrpKeys);
      this.parentGrpKeys.removeAll(nullList);// removing null elements if exist in the list.
      this.isParentGrpKeysAdded = true;
}
public List<String> getGrpForParentQuery(){
      return this.parentGrpKeys;
}
public boolean isParentGrpKeysAdded(){
      return isParentGrpKeysAdded;
}
      
private Map<String, List<String>> serverToServiceIds = new HashMap<String, List<String>>();
private boolean isParentServiceKeysAdded = false;
public void addServiceForParentQuery(Map<String, List<String>> serverToServiceIds){
	// A local one-element list holding null, used with removeAll to strip nulls from each incoming
	// value list.
	List<String> nullList = new ArrayList<String>();
	nullList.add(null);
	serverToServiceIds.entrySet().stream().forEach(entry ->{
		List<String> serviceIds = this.serverToServiceIds.get(entry.getKey());
		if(serviceIds == null){
			serviceIds = new ArrayList<String>();
			this.serverToServiceIds.put(entry.getKey(), serviceIds);
		}
		// Strips nulls from the caller's own lists in place before merging them. Values for a
		// server key already present are appended to the existing list.
		entry.getValue().removeAll(nullList);
		serviceIds.addAll(entry.getValue());
	});
      this.isParentServiceKeysAdded = true;
}
public Map<String, List<String>> getServiceForParentQuery(){
      return this.serverToServiceIds;
}
public boolean isParentServiceKeysAdded(){
      return isParentServiceKeysAdded;
}
      
private Map<String, List<String>> serverToCiIds = new HashMap<String, List<String>>();
private boolean isParentCiKeysAdded = false;
public void addCiForParentQuery(Map<String, List<String>> serverToCiIds){
      this.isParentCiKeysAdded = true;
}
public Map<String, List<String>> getCiForParentQuery(){
      return this.serverToCiIds;
}
public boolean isParentCiKeysAdded(){
      return isParentCiKeysAdded;
}
            
private List<String> parentDeviceKeys = new ArrayList<String>();
private boolean isParentDeviceKeysAdded = false;
public void addDevForParentQuery(List<String> parentDeviceKeys){
      this.parentDeviceKeys.addAll(parentDeviceKeys);
      // Removes nulls that came in with this call or earlier ones. The list then feeds the
      // "deviceID" terms clause in getQuery.
      this.parentDeviceKeys.removeAll(nullList);
      this.isParentDeviceKeysAdded = true;
}
public List<String> getDevForParentQuery(){
      return this.parentDeviceKeys;
}
public boolean isParentDeviceKeysAdded(){
      return isParentDeviceKeysAdded;
}
	
	
/**
 * Host ids are stored as strings for the "parentID" terms clause in getQuery.
 */
private List<String> parentHostID = new ArrayList<String>();
private boolean isExternalEventsShow = false;

public void setParentHostId(List<Integer> hostids){
	for(Integer i : hostids){
		// Example: [12, 7] becomes ["12", "7"]. Values accumulate across calls.
		parentHostID.add(""+i);
	}
	isExternalEventsShow = true;
}
	
public List<String> getParentHostId(){
	return parentHostID;
}

public boolean isMatchAllParentWithDirectGroup() {
	return matchAllParentWithDirectGroup;
}

/**
 * When true, getQuery ignores every other parent key and requires only a "groupdirect" field on
 * the parent.
 */
public void setMatchAllParentWithDirectGroup(boolean matchAllParent) {
	this.matchAllParentWithDirectGroup = matchAllParent;
}

private boolean matchAllParentWithDirectGroup = false;




private boolean isParentApplicationAdded;

public boolean isParentApplicationAdded() {
	return isParentApplicationAdded;
}
List<String> applForParentQuery = new ArrayList<String>();
/**
 * Accepts the marker-encoded entries that getQuery parses. Entries accumulate across calls, and
 * nulls are removed.
 */
public void addApplForParentQuery(List<String> applIdL){
	applForParentQuery.addAll(applIdL);
	applForParentQuery.removeAll(nullList);	
	isParentApplicationAdded = true;
}
public List<String> getParentApps(){
	return applForParentQuery;
}

private List<String> parentServerID = new ArrayList<String>();
private boolean isServerIdPresent = false;

public List<String> getParentServerId(){
	return parentServerID;
}

/**
 * Server ids are kept as strings for the "dpID" terms clause. Example: [3] becomes ["3"].
 */
public void setParentServerId(List<Integer> serverIDL){
	for(Integer i : serverIDL){
		parentServerID.add(""+i);
	}
	isServerIdPresent = true;
}
private static List<String> nullList = new ArrayList<String>();
static {
	// Holds a single null so that removeAll(nullList) removes every null element from a list.
	nullList.add(null);// for removing null elements from filter lists
}
}
