/*
 * Reads, rewrites and indexes event-parent records stored as event_parent documents in the
 * ts_event_index Elasticsearch index, and keeps a parent-ID-to-record map in step with them. Reads
 * use scan-and-scroll searches, and a shared Jackson mapper turns each hit into an
 * EsEventParentDTO. Writes serialize the DTO back to JSON and send bulk index requests keyed by
 * parent ID, so a rewrite replaces the whole document. getParentDetailsFromEs fills the map at
 * load and hands it to ContainerLookupCache. The device methods rename a device's parents to a
 * deleted marker and back. The term methods change group sets of parents held in
 * EsParentLookUpImpl.parentIdToEntityMap.
 */
package com.zaldetra.truesight.platform.advanced.event.cache;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EsEventParentDTO;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EventParentCRUDDTO;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.CPElasticSearchManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESCRUDHelper;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;

public class EsParentLookUpUtil
{
    /**
     * One mapper serves every method, both for turning search hit sources into DTOs and for
     * writing DTOs back as JSON.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final Log LOGGER = LogManager.getInstance().getLogger(EsParentLookUpUtil.class);

    /**
     * Puts every event_parent document into the given map under its parent ID, so a document seen
     * later with the same ID replaces the earlier entry, then builds the container snapshot from
     * the filled map.
     */
    public static void getParentDetailsFromEs(final Map<String, EsEventParentDTO> parentidtoentitymap)
    {
        EsParentLookUpUtil.LOGGER.info("Started loading parent details for elastic...");
        final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        final Client client = esClientConnection.getClientConnection();
        // With SearchType.SCAN the first response carries only a scroll ID and no hits, so hits
        // are read only from the scroll pages fetched in the loop below.
        SearchResponse response = client.prepareSearch(new String[]
        { "ts_event_index" })
            .setTypes(new String[]
            { "event_parent" }).setQuery(QueryBuilders.matchAllQuery()).setSearchType(SearchType.SCAN).setSize(100)
            .setScroll(new TimeValue(60000L)).execute().actionGet();
        // Each pass fetches the next page with the latest scroll ID; a page with zero hits ends
        // the loop, so an empty index still costs one scroll call.
        do
        {
            response = client.prepareSearchScroll(response.getScrollId()).setScroll(new TimeValue(600000L)).execute()
                .actionGet();

            final SearchHits hits = response.getHits();
            for (final SearchHit hit : hits.hits())
            {
                final EsEventParentDTO parentdto = mapper.convertValue(hit.getSource(), EsEventParentDTO.class);
                parentidtoentitymap.put(parentdto.getParentID(), parentdto);
            }
        } while (response.getHits().getHits().length != 0);
        EsParentLookUpUtil.LOGGER.info("Finished loading parent details for elastic.");
        EsParentLookUpUtil.LOGGER.info("Started snapshot building...");
        // The snapshot is built only after the full scan, so it sees every loaded parent.
        ContainerLookupCache.loadCacheFromESParentCache(parentidtoentitymap);
        EsParentLookUpUtil.LOGGER.info("Finished snapshot building...");
    }

    /**
     * Both conditions must hold; they are match queries, so how values compare depends on how
     * deviceID and dpID are mapped.
     */
    public static List<EsEventParentDTO> getDeviceEsParentDetails(final String device, final String serverID)
    {
        final QueryBuilder qb = QueryBuilders.boolQuery().must(QueryBuilders.matchQuery("deviceID", device))
            .must(QueryBuilders.matchQuery("dpID", serverID));
        return EsParentLookUpUtil.getEsParentDetailsForQuery(qb);
    }

    /**
     * Returns null when nothing matches; if several documents match, the first one in scroll order
     * is returned.
     */
    public static EsEventParentDTO getEsParentDetailsWithParentID(final String parentID)
    {
        final QueryBuilder qb = QueryBuilders.boolQuery().must(QueryBuilders.matchQuery("parentID", parentID));
        final List<EsEventParentDTO> parentdtoL = EsParentLookUpUtil.getEsParentDetailsForQuery(qb);
        if (parentdtoL != null && parentdtoL.size() > 0)
        {
            return parentdtoL.get(0);
        }
        return null;
    }

    /**
     * Same scan-and-scroll loop as getParentDetailsFromEs, but hits are collected into a fresh
     * list, which is empty rather than null when nothing matches.
     */
    public static List<EsEventParentDTO> getEsParentDetailsForQuery(final QueryBuilder qb)
    {
        final List<EsEventParentDTO> result = new ArrayList<EsEventParentDTO>();
        final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        final Client client = esClientConnection.getClientConnection();
        SearchResponse response = client.prepareSearch(new String[]
        { "ts_event_index" })
            .setTypes(new String[]
            { "event_parent" }).setQuery(qb).setSearchType(SearchType.SCAN).setSize(100)
            .setScroll(new TimeValue(60000L)).execute().actionGet();
        do
        {
            response = client.prepareSearchScroll(response.getScrollId()).setScroll(new TimeValue(600000L)).execute()
                .actionGet();
            final SearchHits hits = response.getHits();
            for (final SearchHit hit : hits.hits())
            {
                final EsEventParentDTO parentdto = mapper.convertValue(hit.getSource(), EsEventParentDTO.class);
                result.add(parentdto);
            }
        } while (response.getHits().getHits().length != 0);
        return result;
    }

    /**
     * Marks a device's parents as deleted: it blanks their node, mcUdID, moinst and motype fields,
     * empties their application, group and service sets, and prefixes deviceID with "#DELETED_" so
     * reAddDeviceToParent can find them again (deviceID "host1" becomes "#DELETED_host1"). The
     * search runs outside the try, so a search failure reaches the caller, while any later failure
     * is printed and swallowed.
     */
    public static void clearEsParentDetailsForDevice(final String device, final String serverID,
        final Map<String, EsEventParentDTO> parentidtoentitymap)
    {
        final List<EsEventParentDTO> allPDtos = EsParentLookUpUtil.getDeviceEsParentDetails(device, serverID);
        try
        {
            // A device with no parents returns here without touching the index or the map.
            if (allPDtos == null || allPDtos.size() <= 0)
            {
                return;
            }
            final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance()
                .getClientConnection();
            final Client client = esClientConnection.getClientConnection();
            // All parents of the device go out in one bulk request.
            final BulkRequestBuilder brb = client.prepareBulk();
            for (final EsEventParentDTO edto : allPDtos)
            {
                edto.setApmAppNodeId("");
                edto.setApplications(new HashSet<String>());
                final String deviceDeleted = "#DELETED_" + edto.getDeviceID();
                edto.setDeviceID(deviceDeleted);
                edto.setGroupdirect(new HashSet<String>());
                edto.setGroups(new HashSet<String>());
                edto.setMcUdID("");
                edto.setMoinstID("");
                edto.setMotypeID("");
                edto.setServices(new HashSet<String>());
                // The DTOs are new objects from the search, so changing them before the write
                // leaves the map's existing entries untouched if serialization or the bulk fails.
                final String obj = mapper.writeValueAsString(edto);
                final IndexRequestBuilder indexReq = client
                    .prepareIndex("ts_event_index", "event_parent", edto.getParentID()).setSource(obj);
                brb.add(indexReq);
                // The map is updated only after the bulk write succeeds, so it keeps the old values
                // if processBulk throws.
            }
            ESCRUDHelper.processBulk(brb);
            for (final EsEventParentDTO edto : allPDtos)
            {
                parentidtoentitymap.put(edto.getParentID(), edto);
            }

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Indexes one parent under its parent ID, replacing any existing document, and returns true
     * only when serialization and the bulk call both finish without an exception.
     */
    public static boolean insertParentIntoES(final EsEventParentDTO parentdto,
        final Map<String, EsEventParentDTO> parentidtoentitymap)
    {
        try
        {
            final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance()
                .getClientConnection();
            final Client client = esClientConnection.getClientConnection();
            final String obj = mapper.writeValueAsString(parentdto);
            final IndexRequestBuilder indexReq = client
                .prepareIndex("ts_event_index", "event_parent", parentdto.getParentID()).setSource(obj);
            final BulkRequestBuilder brb = client.prepareBulk();
            brb.add(indexReq);
            // The map entry is written only after processBulk succeeds.
            ESCRUDHelper.processBulk(brb);
            parentidtoentitymap.put(parentdto.getParentID(), parentdto);
            return true;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes terms from the group sets of the given parents, working on the cached objects in
     * EsParentLookUpImpl.parentIdToEntityMap rather than on the index. IDs are handled in chunks
     * of 3000 with one bulk per chunk, so a failed chunk is printed and later chunks still run.
     */
    public static void deleteAssociateTerm(final EsParentLookUp.ASSOCIATED_TERMS term,
        final Map<String, EventParentCRUDDTO> deleteTermsParentToEntityMap, final Set<String> parentSet)
    {
        final Map<String, EsEventParentDTO> parentlookup = EsParentLookUpImpl.parentIdToEntityMap;
        final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        final Client client = esClientConnection.getClientConnection();
        final List<String> arrivedParentL = new ArrayList<String>(parentSet);
        // For example, 7000 IDs give chunks of 3000, 3000 and 1000.
        final List<List<String>> splittedArrivedParentL = EsParentLookUpUtil.split(arrivedParentL, 3000);
        for (final List<String> pList : splittedArrivedParentL)
        {
            boolean somithingtoadd = false;
            final BulkRequestBuilder brb = client.prepareBulk();
            for (final String parentID : pList)
            {
                final EsEventParentDTO parentdto = parentlookup.get(parentID);
                // Parents absent from the cache are skipped and are not written to the index.
                if (parentdto == null)
                {
                    continue;
                }
                // Only GROUP changes the record; for any other term the record is rewritten
                // unchanged.
                if (term == EsParentLookUp.ASSOCIATED_TERMS.GROUP)
                {
                    final Set<String> groupS = parentdto.getGroups();
                    if (groupS != null)
                    {
                        // Every cached parent in parentSet needs an entry in
                        // deleteTermsParentToEntityMap, or get returns null and this line throws a
                        // NullPointerException.
                        parentdto.getGroups()
                            .removeAll(deleteTermsParentToEntityMap.get(parentID).getTermSet());
                    }
                }
                try
                {
                    final String obj = mapper.writeValueAsString(parentdto);
                    final IndexRequestBuilder indexReq = client
                        .prepareIndex("ts_event_index", "event_parent", parentID).setSource(obj);
                    brb.add(indexReq);
                    // The cached object was already changed in place above, so the cache shows the
                    // new groups even if the bulk later fails.
                    parentlookup.put(parentID, parentdto);
                    somithingtoadd = true;
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                }
            }
            // A chunk in which no parent could be written sends no bulk at all.
            if (somithingtoadd)
            {
                try
                {
                    ESCRUDHelper.processBulk(brb);
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors deleteAssociateTerm, but adds the terms for each parent, and the same chunking,
     * skipping and cache rules apply.
     */
    public static void addAssociateTerm(final EsParentLookUp.ASSOCIATED_TERMS term,
        final Map<String, EventParentCRUDDTO> addTermsParentToEntityMap, final Set<String> parentSet)
    {
        final Map<String, EsEventParentDTO> parentlookup = EsParentLookUpImpl.parentIdToEntityMap;
        final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance().getClientConnection();
        final Client client = esClientConnection.getClientConnection();
        final List<String> arrivedParentL = new ArrayList<String>(parentSet);
        final List<List<String>> splittedArrivedParentL = EsParentLookUpUtil.split(arrivedParentL, 3000);
        for (final List<String> pList : splittedArrivedParentL)
        {
            boolean somithingtoadd = false;
            final BulkRequestBuilder brb = client.prepareBulk();
            for (final String parentID : pList)
            {
                final EsEventParentDTO parentdto = parentlookup.get(parentID);
                if (parentdto == null)
                {
                    continue;
                }
                if (term == EsParentLookUp.ASSOCIATED_TERMS.GROUP)
                {
                    Set<String> groupS = parentdto.getGroups();
                    if (groupS == null)
                    {
                        // The new set is stored on the record first so the addAll below reaches
                        // the record itself.
                        groupS = new HashSet<String>();
                        parentdto.setGroups(groupS);
                    }
                    groupS.addAll(addTermsParentToEntityMap.get(parentID).getTermSet());
                }
                try
                {
                    final String obj = mapper.writeValueAsString(parentdto);
                    final IndexRequestBuilder indexReq = client
                        .prepareIndex("ts_event_index", "event_parent", parentID).setSource(obj);
                    brb.add(indexReq);
                    parentlookup.put(parentID, parentdto);
                    somithingtoadd = true;
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (somithingtoadd)
            {
                try
                {
                    ESCRUDHelper.processBulk(brb);
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the list into consecutive chunks of at most length elements, with the last chunk
     * possibly shorter; 5 items with length 2 give sizes 2, 2 and 1, and an empty list gives no
     * chunks. Each chunk is copied out of the subList view, so it does not depend on the source
     * list. length must be positive, because with 0 the index never advances.
     */
    public static <T> List<List<T>> split(final List<T> list, final int length)
    {
        final List<List<T>> parts = new ArrayList<List<T>>();
        final int size = list.size();
        for (int i = 0; i < size; i += length)
        {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(size, i + length))));
        }
        return parts;
    }

    /**
     * Undoes the device rename of clearEsParentDetailsForDevice by finding parents whose deviceID
     * is "#DELETED_" + dnsName on the server and setting it back to dnsName. The fields and sets
     * that clearing blanked stay blank.
     */
    public static void reAddDeviceToParent(final String dnsName, final String serverID,
        final Map<String, EsEventParentDTO> parentidtoentitymap)
    {
        final List<EsEventParentDTO> allPDtos = EsParentLookUpUtil.getDeviceEsParentDetails("#DELETED_" + dnsName,
            serverID);
        try
        {
            if (allPDtos == null || allPDtos.size() <= 0)
            {
                return;
            }
            final ESClientConnection esClientConnection = CPElasticSearchManager.getInstance()
                .getClientConnection();
            final Client client = esClientConnection.getClientConnection();
            final BulkRequestBuilder brb = client.prepareBulk();
            for (final EsEventParentDTO edto : allPDtos)
            {
                edto.setDeviceID(dnsName);
                final String obj = mapper.writeValueAsString(edto);
                final IndexRequestBuilder indexReq = client
                    .prepareIndex("ts_event_index", "event_parent", edto.getParentID()).setSource(obj);
                brb.add(indexReq);
            }
            // As in clearEsParentDetailsForDevice, the map changes only after the bulk write
            // returns, so a failed write leaves it as it was.
            ESCRUDHelper.processBulk(brb);
            for (final EsEventParentDTO edto : allPDtos)
            {
                parentidtoentitymap.put(edto.getParentID(), edto);
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
}
