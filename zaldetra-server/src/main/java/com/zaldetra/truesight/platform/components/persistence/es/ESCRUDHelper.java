/*
 * Static helpers that write events to Elasticsearch: indexing a single document, updating
 * attributes through a Groovy script, and creating per-class indices and type mappings on demand
 * from event class definitions. Index and mapping creation use a check, lock, re-check pattern on
 * shared concurrent maps, so each name is created by one thread at a time; callers that lose the
 * race get false instead of waiting. getMapping builds nested attribute mappings plus a transform
 * script that copies each enum's index into a "converted" field. Index name aliases are cached on
 * first lookup, using the shard-count property and a custom name from ESIndexController.
 */
package com.zaldetra.truesight.platform.components.persistence.es;

import com.zaldetra.truesight.api.dto.event.EnumElement;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttribute;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.update.UpdateRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.script.ScriptService;

import static org.elasticsearch.common.xcontent.XContentFactory.jsonBuilder;

public class ESCRUDHelper {
	private static final Log LOGGER = LogManager.getInstance().getLogger(ESCRUDHelper.class);
	/**
	 * Keys are lower-cased index names, present only while their creation runs; the value is only
	 * a marker.
	 */
	private static final Map<String,Object> indexCreationInProgress= new ConcurrentHashMap<String,Object>();
	/**
	 * Maps a requested index name to the name actually used. Entries are only replaced through
	 * updateIndexTOIndexMapping and are never removed.
	 */
	private static final Map<String,String> indexTOIndexMapping= new ConcurrentHashMap<String,String> ();
	/**
	 * Only the presence of this marker matters, never its content.
	 */
	private static final Object DUMMY_OBJ = new Object();
	private static final Map<String,Object> typeMappingInProgress= new ConcurrentHashMap<String,Object>();

	public static void processBulk(BulkRequestBuilder bulkRequest) throws Exception{
		// Blocks until the bulk response arrives; any failed item turns into an Exception carrying
		// the combined failure message.
		BulkResponse bulkResponse = bulkRequest.execute().actionGet();
		if (bulkResponse.hasFailures()) {
			throw new Exception(bulkResponse.buildFailureMessage());
		}
	}

	public static boolean insertBulk(Client client, String iname, String itype, String objid, String obj) throws Exception {
		if (client != null) {
			BulkRequestBuilder bulkRequest = client.prepareBulk();
			// Indexes one document under the given id with the JSON string as its source, so an
			// existing document with that id is replaced.
			bulkRequest.add(client.prepareIndex(iname, itype, objid).setSource(obj));
			BulkResponse bulkResponse = bulkRequest.execute().actionGet();
			
			if (bulkResponse.hasFailures()) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("insertBulk: " + bulkResponse.buildFailureMessage());
				}
				return false;
			}
			return true;

		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Failed to insert the event to Elastic Search - No active connection");
			}
			return false;
		}		
	}

	public static String getIndexToIndexMapName(String iname){
		String newIname = indexTOIndexMapping.get(iname);
		
		if(newIname==null)
		{
			// populateIndexName always stores an entry for iname, so the second lookup finds a
			// value.
			populateIndexName(iname);
			newIname = indexTOIndexMapping.get(iname);
		}
		return newIname;
	}
	
	private static void populateIndexName(String iname) {
		// For example, "alarm" is looked up as "ALARM_SHARD_COUNT".
		String propKey = iname.toUpperCase() + "_SHARD_COUNT";

		Optional<String> value = AppProperties.getInstance().getProperty(propKey);

		// Without a shard-count property the name maps to itself. Otherwise the custom name is
		// used, falling back to iname when it is null or blank.
		if ( !value.isPresent() ) {
			indexTOIndexMapping.put(iname, iname);
		} else {
			String custom_name = ESIndexController.getIndexCustomName(iname);
			if(custom_name == null || custom_name.trim().equals(""))
			{
				custom_name = iname;
			}
			indexTOIndexMapping.put(iname, custom_name);
		}
	}

	public static void updateIndexTOIndexMapping(String key,String value) {
		indexTOIndexMapping.put(key, value);
	}

	public static boolean update(Client client, String className, String itype, String objid, Map<String,Object> slotsM)
			throws Exception {
		// Missing or empty slots throw instead of returning false.
		if (slotsM == null || slotsM.size() <= 0) {
			throw new Exception("No slots present for event id {" + objid + "}");
		}

		TSEventClass eveClass = Events.getInstance().getEventClass(className);
		if (eveClass == null) {
			return false;
		}
		// The index name is the lower-cased class name; the type comes from the caller.
		String iname = className.toLowerCase();
		// While another thread is creating this index, the update returns false at once rather
		// than waiting for the lock.
		if (isIndexCreationInProgress(iname) == null)
			if (isPreReqOk(className)) {
				if (client != null) {
					boolean ret = false;
					BulkRequestBuilder bulkRequest = client.prepareBulk();

					UpdateRequestBuilder urb = client.prepareUpdate(iname, itype, objid).setScriptLang("groovy");

					// construct the script string to be passed to the ES
					// script service
					String scriptStr = "ctx._source.attributes.putAll(slots);";
					// The slots are passed as a script parameter rather than pasted into the
					// script text, so their values need no escaping.
					Map<String, Object> scriptParams = new HashMap<String, Object>();
					scriptParams.put("slots", slotsM);

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("update() - Script string -> " + scriptStr);
					}

					/* update call with the script string to update the attributes */
					urb.setScript(scriptStr, ScriptService.ScriptType.INLINE).setScriptParams(scriptParams);
					// The single update is sent as a bulk request, so a failed item shows up
					// through hasFailures rather than as an exception.
					bulkRequest.add(urb);

					BulkResponse bulkResponse = bulkRequest.execute().actionGet();

					// Item failures are logged at debug level and make the method return false.
					if (bulkResponse.hasFailures()) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(bulkResponse.buildFailureMessage());
						}
						return false;
					}
					ret = true;
					return ret;
				} else {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Failed to insert the event to Elastic Search - No active connection");
					}
					return false;
				}
			} else {
				return false;
			}
		else {
			return false;
		}
	}

	public static boolean isTypeAvailabilityOk(String className) throws Exception {

		String typeName = className.toLowerCase();
		// The first existence check runs without the lock, so the common case of an existing type
		// does not contend.
		if (!ESIndexController.isTypeExists(typeName)) {
			synchronized (typeMappingInProgress) {
				// The check and the mapping both run inside the lock, so the marker mainly matters
				// to readers that do not lock, such as isTypeMappingInProgress.
				if (typeMappingInProgress.get(typeName) == null) {
					// Re-checked under the lock because another thread may have finished the
					// mapping between the first check and acquiring the lock.
					if (!ESIndexController.isTypeExists(typeName)) {
						typeMappingInProgress.put(typeName, DUMMY_OBJ);
						try {
							boolean ret = ESIndexController.putMapping(typeName, getMapping(className));
							if (ret) {
								return true;
							} else {
								return false;
							}
						} catch (Exception e) {
							throw e;
						} finally {
							// The marker is removed even when putMapping throws, so a later call
							// can try again.
							typeMappingInProgress.remove(typeName);
						}
					}
				}
			}
			// Reached when another thread holds the marker or the type appeared between the two
			// checks.
			return false;
		} else {
			return true;
		}
	}

	public static Object isTypeMappingInProgress(String typeName){
		return typeMappingInProgress.get(typeName);
	}
	public static boolean isPreReqOk(String className) throws Exception {

		String indexName = className.toLowerCase();
		// Uses the same lock and re-check scheme as isTypeAvailabilityOk, but for the index.
		if (!ESIndexController.isIndexExists(indexName)) {
			synchronized (indexCreationInProgress) {
				if (indexCreationInProgress.get(indexName) == null) {
					if (!ESIndexController.isIndexExists(indexName)) {
						indexCreationInProgress.put(indexName, DUMMY_OBJ);
						try {
							// The new index gets both the class mapping and the settings with the
							// class's shard count.
							boolean ret = ESIndexController.createIndex(indexName, getMapping(className),
									getSetting(className));
							if (ret) {
								return true;
							} else {
								return false;
							}
						} catch (Exception e) {
							throw e;
						} finally {
							// Cleared whether creation succeeds, fails or throws, so update stops
							// returning false for this name afterwards.
							indexCreationInProgress.remove(indexName);
						}
					}
				}
			}
			// Also reached when another thread created the index between the unlocked check and
			// the locked re-check.
			return false;
		} else {
			return true;
		}
	}

	public static Object isIndexCreationInProgress(String indexName) {
		return indexCreationInProgress.get(indexName);
	}

	/**
	 * igcase_analyzer keeps the whole value as one keyword token and lower-cases it, so matches
	 * ignore case but still compare the full value. This variant leaves the shard count unset.
	 */
	public static XContentBuilder getSetting() throws Exception {

		return jsonBuilder().prettyPrint()
				.startObject()
				.startObject("index")
				.startObject("analysis")
				.startObject("analyzer")
				.startObject("igcase_analyzer")
				.field("tokenizer", "keyword")
				.field("filter", "lowercase")
				.endObject()
				.endObject()
				.endObject()
				.endObject()
				.endObject();
	}
    
	public static XContentBuilder getSetting(String className) throws Exception {

		return jsonBuilder().prettyPrint()
				.startObject()
				.startObject("index")
				.field("number_of_shards", getNumberOfShards(className).toString())
				.startObject("analysis")
				.startObject("analyzer")
				.startObject("igcase_analyzer")
				.field("tokenizer", "keyword")
				.field("filter", "lowercase")
				.endObject()
				.endObject()
				.endObject()
				.endObject()
				.endObject();
	}
	
	public static Integer getNumberOfShards(String className) {
		// The key the shell writes: the upper-cased name, e.g. "ALARM_SHARD_COUNT". The default is 5 shards.
		String key = className.toUpperCase() + "_SHARD_COUNT";

		return AppProperties.getInstance().getPropertyAsInt(key, 5);

	}
	
	public static XContentBuilder getMapping(String className) throws IOException {
		String typeName = className.toLowerCase();

		// Assumes the class exists; a null result fails at the first attribute loop.
		TSEventClass eveClass = Events.getInstance().getEventClass(className);
		// Declares the type as a child of "event_parent" and opens a Groovy transform that runs
		// when documents are indexed.
		XContentBuilder builder = jsonBuilder()
				.prettyPrint()
				.startObject()
				.startObject(typeName)
				.startObject("_parent")
				.field("type", "event_parent")
				.endObject()
				.startObject("transform")
				.field("lang", "groovy");
		StringBuffer sbScript = new StringBuffer();
		// For an enum attribute severity with elements (0,"OK") and (1,"CRITICAL"), this produces
		// " if (ctx._source.attributes.severity?.equals('OK')) {ctx._source['severity.converted']
		// = '0';} else if (...) {... = '1';};". The safe-navigation operator skips documents that
		// lack the attribute.
		for (TSEventClassAttribute attr : eveClass.getAllAttributes()) {
			if (attr.isEnum()) {
				boolean isFirst = true;
				for (EnumElement ee : attr.getEnumElements()) {
					int index = ee.getIndex();
					String value = ee.getValue();
					if (isFirst) {
						sbScript.append(" if ");
						isFirst = false;
					} else {
						sbScript.append(" else if ");
					}
					sbScript.append("(ctx._source.attributes." + attr.getName() + "?.equals('" + value
							+ "')) {ctx._source['" + attr.getName() + ".converted'] = '" + index + "';}");
				}
				// The semicolon ends each if chain, so the chains of consecutive enum attributes
				// stay separate statements.
				sbScript.append(";");
			}
		}
		// With include_in_parent, the nested attribute fields can also be queried on the parent
		// document.
		builder.field("script", sbScript.toString()).endObject().startObject("properties").startObject("attributes")
				.field("type", "nested").field("include_in_parent", "true").startObject("properties");

		LOGGER.debug("Class Name - > " + className);

		for (TSEventClassAttribute attr : eveClass.getAllAttributes()) {
			// Data type is tested before isEnum, so an enum whose data type is INTEGER or STRING
			// gets that mapping without a converted subfield. Attributes matching no branch get no
			// explicit mapping. DATE slots hold epoch seconds, as INTEGER ones do.
			if (attr.getDataType().equals("INTEGER") || attr.getDataType().equals("DATE")) {
				builder.startObject(attr.getName()).field("type", "integer");
				// Names in the cache lists get eager fielddata loading.
				if(integerFieldCacheList.contains(attr.getName())){
					builder.startObject("fielddata").field("loading","eager").endObject();
				}
				// Adds a not_analyzed string copy of the number under the "str" subfield.
				builder.startObject("fields")
						.startObject("str")
						.field("type", "string")
						.field("index", "not_analyzed")
						.endObject()
						.endObject()
						.endObject();
			} else if (attr.getDataType().equals("STRING")) {
				builder.startObject(attr.getName()).field("type", "string");
				if(stringFieldCacheList.contains(attr.getName())){
					builder.startObject("fielddata").field("loading","eager").endObject();
				}
				// The raw value is kept for exact matches, and the ignore_case subfield allows
				// case-insensitive matches through igcase_analyzer.
				builder.field("index", "not_analyzed")
						.startObject("fields")
						.startObject("ignore_case")
						.field("type", "string")
						.field("analyzer", "igcase_analyzer")
						.endObject()
						.endObject()
						.endObject();
			} else if (attr.isEnum()) {
				builder.startObject(attr.getName()).field("type", "string");
				if(stringFieldCacheList.contains(attr.getName())){
					builder.startObject("fielddata").field("loading","eager").endObject();
				}
				builder.field("index", "not_analyzed")
						.startObject("fields")
						.startObject("converted")
						.field("type", "string")
						.field("index", "not_analyzed")
						.endObject()
						.endObject()
						.endObject();
			}
		}
		// A CLASS property is added inside the attributes properties, with the same exact and
		// ignore_case matching as STRING attributes.
		builder.startObject("CLASS")
				.field("type", "string")
				.field("index", "not_analyzed")
				.startObject("fields")
				.startObject("ignore_case")
				.field("type", "string")
				.field("analyzer", "igcase_analyzer")
				.endObject()
				.endObject()
				.endObject();

		// Closes, in order, the attributes properties, attributes, the outer properties, the type
		// object and the root.
		builder.endObject().endObject().endObject().endObject().endObject();

		return builder;
	}
	/**
	 * Field names that get eager fielddata: this list for string and enum mappings, the next one
	 * for integer and date mappings.
	 */
	private static final List<String> stringFieldCacheList= new ArrayList<String>();
	private static final List<String> integerFieldCacheList= new ArrayList<String>();
	private static final List<String> commonFieldCacheList= new ArrayList<String>();
	static
	{
		stringFieldCacheList.add("severity");
		stringFieldCacheList.add("mc_host");
		stringFieldCacheList.add("status");
		stringFieldCacheList.add("apm_application_id");
		stringFieldCacheList.add("apm_nodeID");
		stringFieldCacheList.add("app_ID");
		
		
		integerFieldCacheList.add("pn_object_id");
		integerFieldCacheList.add("pn_object_class_id");
		
		
		commonFieldCacheList.add("serverID");
	}
}
