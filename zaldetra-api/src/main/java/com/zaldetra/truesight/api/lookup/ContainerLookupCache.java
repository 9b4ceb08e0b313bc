/*
 * Keeps shared Infinispan caches that tell which applications and groups contain each device
 * (keyed by DNS name) and each MO instance, which applications an APM node or app id belongs to,
 * and which service CIs cover each CI. Startup loaders fill them from the application cache,
 * service models and stored event-parent records. App and group change handlers diff the new state
 * against ContainerSnapshot, CI and relationship handlers walk service models, and all of them
 * edit entries by get, change and put while collecting the changes in a ContainerLookupDelta. That
 * delta goes to the EsParentLookUp injected through setPlookup, which must be set before any
 * change handler runs.
 */
package com.zaldetra.truesight.api.lookup;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EsEventParentDTO;
import com.zaldetra.truesight.api.advanced.event.cache.util.AdvancedCoreEventUtil;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.ApplicationType;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.ContentType;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.GroupContentType;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeAPMNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeContent;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.appcontext.CIRelationship;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.appcontext.ServiceModel;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.extended.application.ComponentApplications;
import com.zaldetra.truesight.api.extended.ci.CICacheDao;
import com.zaldetra.truesight.api.extended.ci.CIRelationUtil;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.api.util.ServiceUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.infinispan.Cache;

public class ContainerLookupCache {
    private static final Log LOGGER = LogManager.getInstance().getLogger(ContainerLookupCache.class);

    /**
     * Lookup caches mapping devices and MO instances to their containers (application and group keys).
     */
    public static Cache<String, ContainerKeys> devToContainersCache = null;
    /**
     * Same role as the device cache, but keyed by MO instance content key; app keys reach these
     * entries only through the groups that hold the instance.
     */
    public static Cache<String, ContainerKeys> instToContainersCache = null;

    /**
     * Application DB ids that list the group as app content; filled at startup, when app nodes
     * change, and from ApplicationUtil when a content joins a group with no cached apps.
     */
    public static Cache<GroupKey, Set<String>> groupToApps = null;
    /**
     * All application DB ids linked to one APM node id; getAppKeys uses it when an event carries
     * only the node id.
     */
    public static Cache<String, List<String>> apmNodeToApps = null;

    // used for auto sync apps
    public static Cache<String, String> apmNodeToApp = null;
    /**
     * Maps an application's external app id to its DB id, for both manual and automatic apps.
     */
    public static Cache<String, String> appIdToAppDBId = null;
    /**
     * Maps a CI to the service CI keys whose model includes it; a service CI lists itself.
     */
    public static Cache<CIKey, List<CIKey>> ciToServices = null;

    /**
     * Receives the deltas built here; injected through setPlookup and null until then.
     */
    public static EsParentLookUp plookup = null;

    static {
        //Get the Infinispan cache
        Optional<Cache<?, ?>> deviceToContainersOpt = CachesManager.getInstance().getCache("DEVICE_TO_GROUPS_CACHE");
        // Each cache is looked up by its registered name; all seven must be registered with
        // CachesManager before this class loads, because Optional.get below throws
        // NoSuchElementException on an absent one and class initialisation then fails.
        Optional<Cache<?, ?>> instToContainersOpt = CachesManager.getInstance().getCache("MO_TO_GROUPS_CACHE");
        Optional<Cache<?, ?>> groupToAppsOpt = CachesManager.getInstance().getCache("GROUP_TO_APPS_CACHE");
        Optional<Cache<?, ?>> apmNodeToAppsOpt = CachesManager.getInstance().getCache("APM_NODE_TO_APPS_CACHE");
        Optional<Cache<?, ?>> apmNodeToAppOpt = CachesManager.getInstance().getCache("APM_NODE_TO_APP_CACHE");
        Optional<Cache<?, ?>> appIdTiDBIdOpt = CachesManager.getInstance().getCache("APPID_TO_APPDBID");
        Optional<Cache<?, ?>> ciToServicesOpt = CachesManager.getInstance().getCache("CI_TO_SERVICES");

        //Assign it to the dev,mo, lookup caches
        devToContainersCache = (Cache<String, ContainerKeys>) deviceToContainersOpt.get();
        // Unchecked casts: the key and value types are whatever the registered caches hold, and a
        // mismatch only shows up as a ClassCastException when an entry is read.
        instToContainersCache = (Cache<String, ContainerKeys>) instToContainersOpt.get();
        groupToApps = (Cache<GroupKey, Set<String>>) groupToAppsOpt.get();
        apmNodeToApps = (Cache<String, List<String>>) apmNodeToAppsOpt.get();
        apmNodeToApp = (Cache<String, String>) apmNodeToAppOpt.get();
        appIdToAppDBId = (Cache<String, String>) appIdTiDBIdOpt.get();
        ciToServices = (Cache<CIKey, List<CIKey>>) ciToServicesOpt.get();
    }


    /**
     * Startup loader: walks every ComponentApplications value of the application cache and, per
     * application, dispatches its node list by application type. Applications with no entry in
     * getAppNodes are skipped entirely, including their app-id mapping; types other than MANUAL
     * and AUTOMATIC are ignored.
     */
    public static void populateApps() {
        //1. Load app contents cache.
        //2. Manual apps: populate devices and groups.
        //3. Automatic apps: populate ApmNode->App mappings.
        Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
        if (appCache.isPresent()) {
            // The values are copied into a list before the loop, so iteration does not run over
            // the live cache view.
            List<ComponentApplications> componentAplicationsList = new ArrayList<>((Collection<? extends ComponentApplications>) appCache.get().values());
            if (componentAplicationsList != null) {
                for (ComponentApplications componentApplications : componentAplicationsList) {
                    //populate application contents
                    Map<String, List<ApplicationNode>> appIdToAppNodes = componentApplications.getAppNodes();
                    List<Application> appList = componentApplications.getApplicationList();
                    for (Application app : appList) {
                        ApplicationType appType = app.getApplicationtype();
                        List<ApplicationNode> appNodeList = appIdToAppNodes.get(app.getAppId());
                        if (appNodeList != null) {
                            // A set drops duplicate nodes, matching the set-based snapshot that
                            // appUpdated later diffs against.
                            Set<ApplicationNode> appNodes = new HashSet<>(appNodeList);
                            if (appType.equals(ApplicationType.MANUAL)) {
                                // Manual apps register their id mapping, put the app key on their
                                // devices and groups, and seed the snapshot that appUpdated diffs
                                // against.
                                appIdToAppDBId.put(app.getAppId(), app.getId());
                                populateContentToAppInLookupCache(app, appNodes);
                                ContainerSnapshot.addAppNodesForApp(app.getId(), appNodes);
                            } else if (appType.equals(ApplicationType.AUTOMATIC)) {
                                // Automatic apps are resolved through APM nodes instead, so no
                                // device or group content is recorded for them.
                                populateAutosyncAppContent(app, appNodes);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one automatic app: records its id mapping, then for every APM node of every app node
     * returned by ApplicationUtil writes the composite key to apmNodeToApp and appends the DB id
     * to the node's apmNodeToApps list. No delta is built here.
     */
    public static void populateAutosyncAppContent(Application app, Set<ApplicationNode> appNodes) {
        String providerId = app.getProviderId();
        String appId = app.getAppId();
        String appDbId = app.getId();
        appIdToAppDBId.put(appId, appDbId);
        //build mapping for app to apmNode
        Map<String, List<String>> appNodeToAPmNodes = ApplicationUtil.getAppToAPMNodesForApp(providerId, appId);
        appNodeToAPmNodes.entrySet().stream().forEach(entryIt -> {
            List<String> apmNodes = entryIt.getValue();
            apmNodes.stream().forEach(apmNodeId -> {
                // Plain concatenation with no separator, e.g. appId "A1" and node "N7" give
                // "A1N7"; getAppKeys and the update methods rebuild the key the same way.
                String apmNodeToAppKey = appId + apmNodeId;
                apmNodeToApp.put(apmNodeToAppKey, appDbId);
                List<String> existingApps = apmNodeToApps.get(apmNodeId);
                if (existingApps == null) {
                    existingApps = new ArrayList<>();
                }
                // The list is appended without a presence check and written back with put so the
                // cache holds the extended list.
                existingApps.add(appDbId);
                apmNodeToApps.put(apmNodeId, existingApps);
            });
        });
    }

    /**
     * Resolves application DB ids for an incoming event from whichever ids it carries: only a node
     * id uses apmNodeToApps (possibly several apps), only an app id uses appIdToAppDBId, both use
     * the composite apmNodeToApp key. Returns an empty set, never null, when nothing matches or
     * both ids are null.
     */
    public static Set<String> getAppKeys(String serverId, String appId, String apmNodeId) {
        Set<String> appKeys = new HashSet<>();
        if (appId == null) {
            //find apps from apmNodeId
            if (apmNodeId != null && apmNodeToApps.get(apmNodeId) != null) {
                appKeys.addAll(apmNodeToApps.get(apmNodeId));
            }
        } else {
            // An app id that comes with a node id falls to the composite-key branch; an app id
            // with no node id and no mapping also lands there and yields an empty set.
            if (apmNodeId == null && appIdToAppDBId.get(appId) != null) {
                appKeys.add(appIdToAppDBId.get(appId));
            } else {
                if (appId != null && apmNodeId != null) {
                    // Example: appId "A1" with apmNodeId "N7" looks up "A1N7", the key written by
                    // populateAutosyncAppContent.
                    String apmNodeToAppKey = appId + apmNodeId;
                    if (apmNodeToApp.get(apmNodeToAppKey) != null) {
                        appKeys.add(apmNodeToApp.get(apmNodeToAppKey));
                    }
                }
            }
        }
        return appKeys;
    }

    /**
     * Union of the apps of all given nodes via apmNodeToApps; null input or unknown nodes yield an
     * empty set.
     */
    public static Set<String> getAppKeysForAPMNodes(Set<String> apmNodeIds) {
        Set<String> apps = new HashSet<>();
        if (apmNodeIds != null) {
            apmNodeIds.stream().forEach(apmNodeId -> {
                if (apmNodeToApps.get(apmNodeId) != null) {
                    apps.addAll(apmNodeToApps.get(apmNodeId));
                }
            });
        }
        return apps;
    }

    /**
     * Returns the DB id from appIdToAppDBId keyed by appId alone, or null when the app id is not
     * mapped.
     */
    public static String getAusyncAppDbId(String providerId, String appId) {
        return appIdToAppDBId.get(appId);
    }

    /**
     * Adding an app goes through the update path: with no snapshot yet, every node counts as
     * added.
     */
    public static void appAdded(Application app, List<ApplicationNode> appNodes) {
        appUpdated(app, appNodes);
    }

    /**
     * Dummy APPLICATION nodes are dropped first, which also turns a null node list into an empty
     * one, so the private appUpdated always receives a list. One delta collects every change of
     * this app and is processed once.
     */
    public static void appUpdated(Application app, List<ApplicationNode> appNodes) {
        List<ApplicationNode> nodes = excludeDummyAppNode(appNodes);
        ContainerLookupDelta lookupDelta = new ContainerLookupDelta();
        appUpdated(app, nodes, lookupDelta);
        processESParentDelta(lookupDelta);
    }

    /**
     * Processes a delta the caller filled itself, for instance with the two auto-sync populate
     * methods below, which do not process it.
     */
    public static void autoSyncAppsUpdated(ContainerLookupDelta lookupDelta) {
        processESParentDelta(lookupDelta);
    }

    /**
     * Keeps the nodes whose content type is not APPLICATION; returns a fresh list, empty for null
     * input.
     */
    private static List<ApplicationNode> excludeDummyAppNode(List<ApplicationNode> appNodes) {
        List<ApplicationNode> nodes = new ArrayList<>();
        if (appNodes != null) {
            appNodes.stream().forEach(appNode -> {
                if (!ContentType.APPLICATION.equals(appNode.getApplicationNodeContent().getContentType())) {
                    nodes.add(appNode);
                }
            });
        }
        return nodes;
    }

    /**
     * put overwrites any DB id stored earlier for the same app id.
     */
    public static void addAppIdToAppDbIdAssociation(String appId, String appDbId) {
        //add to appId to AppdbId mapping for better lookup when autosync extractor sends the events and we need appDbId
        appIdToAppDBId.put(appId, appDbId);
    }

    public static void deleteAppIdToAppDbIdAssociation(String appId, String appDbId) {
        //remove the appId to AppdbId mapping
        appIdToAppDBId.remove(appId);
    }

    /**
     * Live-change counterpart of populateAutosyncAppContent: updates the same two APM node caches
     * and also records, per APM node, the app as an added app key in the delta's APM node map,
     * then marks the app as a newly added auto-sync app. The delta is left for the caller to
     * process.
     */
    public static void populateLookupDeltaWithAddedAutoSyncAppDetails(ContainerLookupDelta lookupDelta, String appId, String appDbId, List<ApplicationNodeAPMNode> applicationNodeAPMNodes) {
        //set the maps for apmNodeToApps, apmNodeToApp and then populate these apps in the lookup delta so that ES cache is populated that way.
        if (applicationNodeAPMNodes != null) {
            applicationNodeAPMNodes.stream().forEach(appNodeApmNode -> {
                String apmNodeId = appNodeApmNode.getApmNodePk().getApmNodeId();
                String apmNodeToAppKey = appId + apmNodeId;
                apmNodeToApp.put(apmNodeToAppKey, appDbId);
                List<String> existingApps = apmNodeToApps.get(apmNodeId);
                if (existingApps == null) {
                    existingApps = new ArrayList<>();
                }
                existingApps.add(appDbId);
                apmNodeToApps.put(apmNodeId, existingApps);
                //update delta
                Map<String, ContainerKeysDelta> apmNodeLookupDelta = lookupDelta.getApmNodeLookupDelta();
                // A node may already have a delta entry from another app in the same batch; it is
                // reused so added keys accumulate.
                ContainerKeysDelta conKeysDelta = apmNodeLookupDelta.get(apmNodeId);
                if (conKeysDelta == null) {
                    conKeysDelta = new ContainerKeysDelta();
                }
                if (conKeysDelta.getAddedAppKeys() == null) {
                    conKeysDelta.setAddedAppKeys(new HashSet<>());
                }
                conKeysDelta.getAddedAppKeys().add(appDbId);
                apmNodeLookupDelta.put(apmNodeId, conKeysDelta);
            });
        }
        // Runs even when the node list is null, so an app with no APM nodes is still reported as
        // added.
        lookupDelta.getAddedAutoSyncApps().add(appDbId);
    }

    /**
     * Removal side of an auto-sync app change: for each listed APM node it takes the app off the
     * node's list, drops the composite key once the node no longer lists the app, and records the
     * app as a removed key in the node's delta entry. Nothing is processed here.
     */
    public static void populateLookupDeltaWithUpdatedAutoSyncAppDetails(ContainerLookupDelta lookupDelta, String appId, String appDbId, List<ApplicationNodeAPMNode> applicationNodeAPMNodes) {
        //this can be used while processing Auto sync delta for update of autosync apps
        //in appNodeapmnodes, first find the list for apms from apmNodeToApps, remove the appDb from it and repopulate.
        if (applicationNodeAPMNodes != null) {
            applicationNodeAPMNodes.stream().forEach(appNodeApmNode -> {
                String apmNodeId = appNodeApmNode.getApmNodePk().getApmNodeId();
                List<String> apmNodeToAppsL = apmNodeToApps.get(apmNodeId);
                if (apmNodeToAppsL != null) {
                    // List.remove(Object) drops only the first occurrence, e.g. [X, Y, X] minus X
                    // leaves [Y, X].
                    apmNodeToAppsL.remove(appDbId);
                    apmNodeToApps.put(apmNodeId, apmNodeToAppsL);
                }
                String apmNodeToAppKey = appId + apmNodeId;
                // Read after the removal above: with [X, Y] and app X the set is {Y}, so the
                // composite key goes; had X been listed twice it would still be present and the
                // key kept.
                Set<String> apps = getAppsForAPMNode(apmNodeId);
                if (!apps.contains(appDbId)) { //remove only when the node is no longer associated to this app
                    apmNodeToApp.remove(apmNodeToAppKey);
                }
                //update delta
                Map<String, ContainerKeysDelta> apmNodeLookupDelta = lookupDelta.getApmNodeLookupDelta();
                ContainerKeysDelta conKeysDelta = apmNodeLookupDelta.get(apmNodeId);
                if (conKeysDelta == null) {
                    conKeysDelta = new ContainerKeysDelta();
                }
                if (conKeysDelta.getRemovedAppKeys() == null) {
                    conKeysDelta.setRemovedAppKeys(new HashSet<>());
                }
                // The removed app key is recorded for each listed node whether or not any cache
                // entry changed.
                conKeysDelta.getRemovedAppKeys().add(appDbId);
                apmNodeLookupDelta.put(apmNodeId, conKeysDelta);
            });
        }
    }

    /**
     * Startup mapping of one manual app's contents: device nodes carry numeric device DB ids,
     * which are collected (non-numeric ones are logged and skipped); group nodes add the app to
     * groupToApps; other content types are ignored. Device ids are then resolved to DNS names in
     * one DevicesDao call and each name's container entry gains the app key. Group members are not
     * expanded here.
     */
    public static void populateContentToAppInLookupCache(Application app, Set<ApplicationNode> appNodes) {
        String appDbId = app.getId();
        Set<Integer> devicesDBId = new HashSet<>();
        for (ApplicationNode appNode : appNodes) {
            ApplicationNodeContent appNodeContent = appNode.getApplicationNodeContent();
            ContentType contentType = appNodeContent.getContentType();
            String contentId = appNodeContent.getContentId();
            if (contentType.equals(ContentType.DEVICE)) {
                try {
                    devicesDBId.add(Integer.parseInt(contentId));
                } catch (NumberFormatException nfEx) {
                    LOGGER.error("Exception while parsing Application's content(Device) : " + contentId + " for Application : " + app.getName(), nfEx);
                }
            } else if (contentType.equals(ContentType.GROUP)) {
                GroupKey groupKey = AdvancedCoreEventUtil.getGroupKeyFromContentId(contentId);
                Set<String> apps = groupToApps.get(groupKey);
                if (apps == null) {
                    apps = new HashSet<>();
                }
                apps.add(appDbId);
                groupToApps.put(groupKey, apps);
            }
        }
        // Skips the DAO call when no valid device id was found.
        if (devicesDBId.size() > 0) {
            Set<String> devicesDNSName = DevicesDao.getInstance().getDevicesDnsName(devicesDBId);
            if (devicesDNSName != null && devicesDNSName.size() > 0) {
                devicesDNSName.stream().forEach(devDNSName -> {
                    ContainerKeys containerKeys = devToContainersCache.get(devDNSName);
                    if (containerKeys == null) {
                        containerKeys = new ContainerKeys();
                    }
                    containerKeys.getAppKeys().add(appDbId);
                    devToContainersCache.put(devDNSName, containerKeys);
                });
            }
        }
    }

    /**
     * Startup mapping of services to their CIs. The server id is checked once to be an integer; if
     * it is not, an error is logged and nothing is cached. Each service CI is then expanded
     * separately by populateService.
     */
    public static void populateServices(List<CI> serviceCis, String serverId) {
        try {
            Integer.parseInt(serverId);
        } catch (NumberFormatException nfe) {
            LOGGER.error("CI to Service cache can not be populated for serverId " + serverId, nfe);
            return;
        }
        for (CI serviceCI : serviceCis) {
            String serviceId = serviceCI.getCiMcUdid();
            populateService(serviceId, serverId);
        }
    }

    private static void populateService(String serviceId, String serverId) {
        // The key pairs the service id with the numeric server id, already validated by
        // populateServices.
        CIKey serviceCiKey = new CIKey(serviceId, Integer.parseInt(serverId));
        // The model is read starting at the service CI, with 0 and an empty map as the remaining
        // arguments; every node in it gets this service key appended to its list.
        ServiceModel serviceModel = CIRelationUtil.getInstance().getModel(serviceId, serverId, 0, new HashMap<>());
        if (serviceModel != null && serviceModel.getNodes() != null) {
            Set<CIKey> changedCIs = new HashSet<>();
            serviceModel.getNodes().stream().forEach(ci -> {
                CIKey ciKey = new CIKey(ci.getCiMcUdid(), ci.getCiServerId());
                List<CIKey> services = ciToServices.get(ciKey);
                if (services == null) {
                    services = new ArrayList<>();
                }
                services.add(serviceCiKey);
                changedCIs.add(ciKey);
                ciToServices.put(ciKey, services);
            });
            // One delta per service lists every CI whose service list changed.
            processESParentForChangedCIs(changedCIs);
        }
    }

    /**
     * Handles a new CI: a service CI first maps to itself and is pushed as a changed CI, then
     * every direct consumer and provider relation of the CI whose ends are both in the CI cache is
     * replayed through ciRelationshipAdded, so the new CI gains or passes on services. Null input
     * is ignored.
     */
    public static void ciAdded(CI ciNode) {
        if (ciNode == null) return;
        String mcUdId = ciNode.getCiMcUdid();
        int serverId = ciNode.getCiServerId();
        CIKey ciKey = new CIKey(mcUdId, serverId);
        Set<CIKey> changedCIs = new HashSet<>();
        if (ServiceUtil.getInstance().isServiceCI(ciNode)) {
            // If service CI added then add it in the CI to service cache
            List<CIKey> services = ciToServices.get(ciKey);
            if (services == null) {
                services = new ArrayList<>();
            }
            // A service covers itself, so service S gets [S] in its own entry.
            services.add(ciKey);
            changedCIs.add(ciKey);
            ciToServices.put(ciKey, services);
            processESParentForChangedCIs(changedCIs);
        }
        // Relations are looked up by the CI id only; the server id comes from each relation when
        // its ends are checked.
        Optional<Set<CIRelationship>> consumerRelOpt = CIRelationUtil.getInstance().getDirectConsumerRelations(mcUdId);
        Optional<Set<CIRelationship>> providerRelOpt = CIRelationUtil.getInstance().getDirectProviderRelations(mcUdId);
        if (consumerRelOpt.isPresent()) {
            consumerRelOpt.get().stream().forEach(ciRelation -> {
                if (checkIfConsAndProvExistInCache(ciRelation)) {
                    //process only relations whose both ends are cached
                    ciRelationshipAdded(ciRelation);
                }
            });
        }
        if (providerRelOpt.isPresent()) {
            providerRelOpt.get().stream().forEach(ciRelation -> {
                if (checkIfConsAndProvExistInCache(ciRelation)) {
                    //process only relations whose both ends are cached
                    ciRelationshipAdded(ciRelation);
                }
            });
        }
    }

    /**
     * Same service self-mapping as the first half of ciAdded, without replaying relations; null or
     * non-service CIs change nothing.
     */
    public static void populateCiToServiceIfServiceCI(CI ciNode) {
        if (ciNode == null) return;
        Set<CIKey> changedCIs = new HashSet<>();
        if (ServiceUtil.getInstance().isServiceCI(ciNode)) {
            String mcUdId = ciNode.getCiMcUdid();
            int serverId = ciNode.getCiServerId();
            CIKey ciKey = new CIKey(mcUdId, serverId);
            // If service CI added then add it in the CI to service cache
            List<CIKey> services = ciToServices.get(ciKey);
            if (services == null) {
                services = new ArrayList<>();
            }
            services.add(ciKey);
            changedCIs.add(ciKey);
            ciToServices.put(ciKey, services);
            processESParentForChangedCIs(changedCIs);
        }
    }


    /**
     * True only when both the consumer and the provider, keyed with the relation's single server
     * id, are found in the CI cache.
     */
    private static boolean checkIfConsAndProvExistInCache(CIRelationship relation) {
        String consumer = relation.getConsumer();
        CIKey consumerCiKey = new CIKey(consumer, relation.getServerId());
        String provider = relation.getProvider();
        CIKey providerCiKey = new CIKey(provider, relation.getServerId());
        Optional<CI> consumerCIOpt = CICacheDao.getInstance().getCIFromCache(consumerCiKey);
        Optional<CI> providerCIOpt = CICacheDao.getInstance().getCIFromCache(providerCiKey);
        if (consumerCIOpt.isPresent() && providerCIOpt.isPresent()) {
            return true;
        }
        return false;
    }

    /**
     * Drops the deleted CI's own service list and reports the CI as changed; when it has no list,
     * nothing is done and no delta is sent.
     */
    public static void ciDeleted(CI ciNode) {
        String mcUdId = ciNode.getCiMcUdid();
        int serverId = ciNode.getCiServerId();
        CIKey ciKey = new CIKey(mcUdId, serverId);
        //drop the CI's service associations
        if (ciToServices.get(ciKey) != null) {
            ciToServices.remove(ciKey);
            Set<CIKey> changedCIs = new HashSet<>();
            changedCIs.add(ciKey);
            processESParentForChangedCIs(changedCIs);
        }
    }

    public static void ciRelationshipAdded(CIRelationship addedRelation) {
        //this method can be used when a CI CI relation is added, it will get into all the single relations and see if it was associated to any service and if yes then assoicate this to that service.
        String serverId = addedRelation.getServerId() + "";
        String consumer = addedRelation.getConsumer();
        CIKey consumerCiKey = new CIKey(consumer, addedRelation.getServerId());
        String provider = addedRelation.getProvider();
        CIKey providerCiKey = new CIKey(provider, addedRelation.getServerId());

        if (!checkIfConsAndProvExistInCache(addedRelation)) {
            return;
        }
        // The consumer's list decides everything: with no list, the relation leaves the cache
        // unchanged.
        List<CIKey> consumerServices = ciToServices.get(consumerCiKey);

        if (consumerServices != null) {
            //If providerCI found is shadow then lets keep the shadow CI as is and map the consumerservices
            Optional<CI> providerCIOpt = CICacheDao.getInstance().getCIFromCache(providerCiKey);
            if (providerCIOpt.isPresent()) {
                CI providerCI = providerCIOpt.get();
                // For a shadow provider the real CI is looked up through its cell; its server id
                // replaces the relation's server id when the model is read.
                if (providerCI.isShadowComponent()) {
                    //get the actual CI and use it.
                    CI shadowCI = CIRelationUtil.getInstance().getShadowCIDataUsingCell(providerCI);
                    if (null == shadowCI) {
                        // Without real CI data, the key from getShadowCIKeyDataUsingCell receives
                        // the consumer's service list as is, replacing any list stored for it, and
                        // the method returns without reading a model or sending a delta.
                        CIKey shadowCIKey = getShadowCIKeyDataUsingCell(providerCI);
                        // no real CI data available, so map the shadow CI key directly
                        if (shadowCIKey != null) {
                            ciToServices.put(shadowCIKey, consumerServices);
                        }
                        return;
                    } else {
                        serverId = String.valueOf(shadowCI.getCiServerId());
                    }
                }
            }
            // Example: consumer C has [S1] and the provider's model has nodes P and Q, so both
            // lists gain S1 and both keys go into one delta; with no model nodes only the provider
            // gains the services.
            ServiceModel serviceModel = CIRelationUtil.getInstance().getModel(provider, serverId, 0, new HashMap<>());
            Set<CIKey> changedCIs = new HashSet<>();
            if (serviceModel != null && serviceModel.getNodes() != null) {
                serviceModel.getNodes().stream().forEach(ci -> {
                    String mcUdId = ci.getCiMcUdid();
                    CIKey ciKey = new CIKey(mcUdId, ci.getCiServerId());
                    List<CIKey> services = ciToServices.get(ciKey);
                    if (services == null) {
                        services = new ArrayList<>();
                    }
                    services.addAll(consumerServices);
                    changedCIs.add(ciKey);
                    ciToServices.put(ciKey, services);
                });
            } else {
                // no model nodes, map the provider itself
                List<CIKey> services = ciToServices.get(providerCiKey);
                if (services == null) {
                    services = new ArrayList<>();
                }
                changedCIs.add(providerCiKey);
                services.addAll(consumerServices);
                ciToServices.put(providerCiKey, services);
            }

            processESParentForChangedCIs(changedCIs);
        }
    }

    /**
     * Builds a key for a shadow CI from its home cell: the cell name is turned into a component
     * id, and the key pairs the CI id with that id only when ComponentsDAO finds the component.
     * Returns null when no component exists or ComponentManagementException is thrown, both of
     * which are logged.
     */
    public static CIKey getShadowCIKeyDataUsingCell(CI node) {
        CIKey shadowCIKey = null;
        try {
            int dataProviderID = Events.getInstance().getIdforComponentByCellName(node.getCiHomeCell());
            if (ComponentsDAO.getComponentById(dataProviderID).isPresent()) {
                shadowCIKey = new CIKey(node.getCiMcUdid(), dataProviderID);
            } else {
                LOGGER.info("No Component available for the Cell -- " + node.getCiHomeCell());
            }
        } catch (ComponentManagementException e) {
            LOGGER.error("BMC_TS-PL000129E", e);
        }
        return shadowCIKey;
    }

    /**
     * The pairwise scan below is quadratic in the two list sizes; after it, only shared services
     * are taken off the provider's model nodes.
     */
    public static void ciRelationshipDeleted(CIRelationship deletedRelation) {
        //remove the services shared by consumer and provider from the CIs of the provider's model
        String serverId = deletedRelation.getServerId() + "";
        String provider = deletedRelation.getProvider();
        CIKey providerCiKey = new CIKey(provider, deletedRelation.getServerId());
        List<CIKey> provServices = ciToServices.get(providerCiKey);
        String consumer = deletedRelation.getConsumer();
        CIKey consumerCiKey = new CIKey(consumer, deletedRelation.getServerId());
        List<CIKey> consServices = ciToServices.get(consumerCiKey);
        // Example: consumer [S1, S2] and provider [S2, S3] give {S2}; if either list is missing or
        // empty, or nothing is shared, the cache is left unchanged and no delta is sent.
        Set<CIKey> servicesCiKeyToRemove = new HashSet<>();
        boolean removeFlag = false;
        if (provServices != null && provServices.size() > 0) {
            if (consServices != null && consServices.size() > 0) {
                for (CIKey conSerCiKey : consServices) {
                    for (CIKey provSerCiKey : provServices) {
                        if (conSerCiKey.equals(provSerCiKey)) {
                            removeFlag = true;
                            servicesCiKeyToRemove.add(provSerCiKey);
                        }
                    }
                }
            }
        }
        if (removeFlag) {
            //If providerCI found is shadow then use the actual CI's server
            Optional<CI> providerCIOpt = CICacheDao.getInstance().getCIFromCache(providerCiKey);
            if (providerCIOpt.isPresent()) {
                CI providerCI = providerCIOpt.get();
                // As in ciRelationshipAdded, a shadow provider's model is read with the real CI's
                // server id; if the real CI is not found, the relation's own server id is kept.
                if (providerCI.isShadowComponent()) {
                    //get the actual CI and use it.
                    CI shadowCI = CIRelationUtil.getInstance().getShadowCIDataUsingCell(providerCI);
                    if (shadowCI != null) {
                        serverId = shadowCI.getCiServerId() + "";
                    }
                }
            }
            ServiceModel serviceModel = CIRelationUtil.getInstance().getModel(provider, serverId, 0, new HashMap<>());
            if (serviceModel != null && serviceModel.getNodes() != null) {
                Set<CIKey> changedCIs = new HashSet<>();
                // Each model node loses the shared services, e.g. [S2, S4] becomes [S4]; a list
                // left empty is removed from the cache rather than stored empty.
                for (CI ci : serviceModel.getNodes()) {
                    String mcUdId = ci.getCiMcUdid();
                    CIKey ciKey = new CIKey(mcUdId, ci.getCiServerId());
                    List<CIKey> services = ciToServices.get(ciKey);
                    if (services != null && servicesCiKeyToRemove.size() > 0) {
                        for (CIKey servCIToRemove : servicesCiKeyToRemove) {
                            // List.remove drops one occurrence per shared key, so a key appended
                            // twice stays once.
                            services.remove(servCIToRemove);
                        }
                        if (services.size() == 0) {
                            ciToServices.remove(ciKey);
                        } else {
                            ciToServices.put(ciKey, services);
                        }
                        changedCIs.add(ciKey);
                    }
                }
                // Only model nodes that had a list are reported as changed.
                processESParentForChangedCIs(changedCIs);
            }
        }
    }

    public static void ciRelationshipDeleted1(CIRelationship deletedRelation) {
    }


    /*------- Accessor methods for the cache---------*/
    public static ContainerKeys getContainerKeysForHost(String hostName) {
        // Keyed by device DNS name; null when the host has no entry.
        return devToContainersCache.get(hostName);
    }

    /**
     * Keyed by the MO instance content key as built in loadCacheFromESParentCache, e.g. "5+T I";
     * null when absent.
     */
    public static ContainerKeys getContainerKeysForInst(String tsmokey) {
        return instToContainersCache.get(tsmokey);
    }

    /**
     * Returns whatever the cache holds for the CI, or null when it has no services.
     */
    public static List<CIKey> getServicesAssociatedToCI(CIKey ciKey) {
        return ciToServices.get(ciKey);
    }

    /**
     * Copies the node's list into a new set, so duplicates collapse and callers get an empty set
     * rather than null.
     */
    public static Set<String> getAppsForAPMNode(String apmNodeId) {
        List<String> apps = apmNodeToApps.get(apmNodeId);
        Set<String> appSet = new HashSet<>();
        if (apps != null) {
            appSet.addAll(apps);
        }
        return appSet;
    }

    /**
     * All given groups share one delta and one group-contents memo, so a group reached from
     * several of them is read once and a single delta is processed, even when the input is null or
     * empty.
     */
    public static void groupsUpdated(Set<Group> groups) {
        ContainerLookupDelta lookupDelta = new ContainerLookupDelta();
        Map<GroupKey, Set<GroupContents>> groupContentsMap = new HashMap<GroupKey, Set<GroupContents>>();
        if (groups != null && !groups.isEmpty()) {
            groups.stream().forEach(group -> {
                groupUpdated(group, lookupDelta, groupContentsMap);
            });
        }
        processESParentDelta(lookupDelta);
    }

    private static void processESParentDelta(ContainerLookupDelta lookupDelta) {
        // Passes the delta to the parent lookup unchanged; plookup must already be set.
        plookup.processLookupDelta(lookupDelta);
    }

    /**
     * Wraps a set of CIs whose service lists changed into a fresh delta and processes it at once.
     */
    private static void processESParentForChangedCIs(Set<CIKey> changedCIs) {
        ContainerLookupDelta lookupDelta = new ContainerLookupDelta();
        populateContainerLookupDeltaWithCis(lookupDelta, changedCIs);
        plookup.processLookupDelta(lookupDelta);
    }

    /**
     * Unlike groupsUpdated, each group gets its own delta and memo, so one delta is processed per
     * group.
     */
    public static void groupsAdded(List<Group> groups) {
        if (groups != null && groups.size() > 0) {
            groups.stream().forEach(group -> groupUpdated(group));
        }
    }

    public static void groupAdded(Group group) {
        groupUpdated(group);
    }

    /**
     * Single-group form: fresh delta and memo, the diff of the group with its propagation to
     * parents, then one processing call.
     */
    public static void groupUpdated(Group group) {
        ContainerLookupDelta lookupDelta = new ContainerLookupDelta();
        Map<GroupKey, Set<GroupContents>> groupContentsMap = new HashMap<GroupKey, Set<GroupContents>>();
        groupUpdated(group, lookupDelta, groupContentsMap);
        processESParentDelta(lookupDelta);
    }

    /**
     * Same steps as groupUpdated; the recursive content read already covers child groups, so a
     * child change is handled as a full re-diff of this group.
     */
    public static void groupChildrenChanged(Group group) {
        ContainerLookupDelta lookupDelta = new ContainerLookupDelta();
        Map<GroupKey, Set<GroupContents>> groupContentsMap = new HashMap<GroupKey, Set<GroupContents>>();
        groupUpdated(group, lookupDelta, groupContentsMap);
        processESParentDelta(lookupDelta);
    }

    /**
     * For each key, every snapshot content of the group is treated as removed: the group key, and
     * where no longer reachable the group's apps, are taken off each content and the snapshot
     * drops those contents. Groups with no snapshot contents add nothing; one delta covers all
     * keys.
     */
    public static void groupsDeleted(Set<GroupKey> groupKeys) {
        ContainerLookupDelta lookupDelta = new ContainerLookupDelta();
        if (groupKeys != null && !groupKeys.isEmpty()) {
            groupKeys.stream().forEach(groupKey -> {
                // The copy is read before removeContentsFromGroup so the delta still sees the full
                // former contents.
                Set<GroupContents> deletedContents = ContainerSnapshot.getGroupContentsCopy(groupKey);
                if (deletedContents != null && !deletedContents.isEmpty()) {
                    populateLookuDeltaForGroup(groupKey, null, deletedContents, lookupDelta);
                    ContainerSnapshot.removeContentsFromGroup(deletedContents, groupKey);
                }
            });
        }
        processESParentDelta(lookupDelta);
    }

    /**
     * Single-key form of groupsDeleted, with its own delta.
     */
    public static void groupDeleted(GroupKey groupKey) {
        ContainerLookupDelta lookupDelta = new ContainerLookupDelta();
        Set<GroupContents> deletedContents = ContainerSnapshot.getGroupContentsCopy(groupKey);
        if (deletedContents != null && !deletedContents.isEmpty()) {
            populateLookuDeltaForGroup(groupKey, null, deletedContents, lookupDelta);
            ContainerSnapshot.removeContentsFromGroup(deletedContents, groupKey);
        }
        processESParentDelta(lookupDelta);
    }

    /**
     * Only the parent lookup is told; none of the caches here are edited. The server id is passed
     * as a decimal string.
     */
    public static void deviceDeleted(Device dev, TSMOKey tsMoKey) {
        String devDNSName = dev.getDnsName();
        String serverId = tsMoKey.getServerID() + "";
        plookup.clearParentForDevice(devDNSName, serverId);
    }

    /**
     * Counterpart of deviceDeleted for a device seen again, also delegating straight to the parent
     * lookup.
     */
    public static void reAddDeletedDevice(Device dev, TSMOKey tsMoKey) {
        String devDNSName = dev.getDnsName();
        String serverId = tsMoKey.getServerID() + "";
        plookup.reAddDeviceOnRevisit(devDNSName, serverId);
    }

    /**
     * Rebuilds the snapshot and the device and instance lookup caches from stored event-parent
     * records, one record at a time. Direct groups of a record with full MO ids become groups of
     * an MO instance content; the remaining groups become groups of the record's device. No delta
     * is built, since the data comes from the parent store itself.
     */
    public static void loadCacheFromESParentCache(Map<String, EsEventParentDTO> parentIdToEntityMap) {
        if (!parentIdToEntityMap.isEmpty()) {
            Iterator<Entry<String, EsEventParentDTO>> entrySet = parentIdToEntityMap.entrySet().iterator();
            while (entrySet.hasNext()) {
                Entry<String, EsEventParentDTO> entry = entrySet.next();
                EsEventParentDTO eventParentDTO = entry.getValue();
                String serverId = eventParentDTO.getDpID();
                String moTypeId = eventParentDTO.getMotypeID();
                String moInsId = eventParentDTO.getMoinstID();
                // All three ids are needed to form an MO instance key; otherwise the record only
                // describes a device.
                boolean isMoContent = (serverId != null && moTypeId != null && moInsId != null);
                Set<GroupKey> groupKeys = AdvancedCoreEventUtil.convertESGroupIdsToGroupKeys(eventParentDTO.getGroups());
                Set<GroupKey> directGroupKeys = AdvancedCoreEventUtil.convertESGroupIdsToGroupKeys(eventParentDTO.getGroupdirect());

                if (directGroupKeys != null && !directGroupKeys.isEmpty() && isMoContent) {
                    // Example: dpID "5", motype "T" and moinst "I" give the key "5+T I".
                    String key = serverId + "+" + moTypeId + " " + moInsId;
                    GroupContents groupContent = new GroupContents(GroupContentType.MOINSTANCE, key);
                    ContainerSnapshot.addContentForAllGroups(groupContent, directGroupKeys);
                    addContentKeyToLookuCache(groupContent, directGroupKeys);
                }
                if (groupKeys != null && !groupKeys.isEmpty()) {
                    if (directGroupKeys != null && !directGroupKeys.isEmpty()) {
                        // Example: groups {G1, G2, G3} with direct groups {G1} leave {G2, G3} for
                        // the device.
                        groupKeys.removeAll(directGroupKeys);
                    }
                    if (!groupKeys.isEmpty()) {
                        if (eventParentDTO.getDeviceID() != null) {
                            GroupContents groupContent = new GroupContents(GroupContentType.DEVICE, eventParentDTO.getDeviceID());
                            ContainerSnapshot.addContentForAllGroups(groupContent, groupKeys);
                            addContentKeyToLookuCache(groupContent, groupKeys);
                        } else {
                            // Records with indirect groups but no device id are only logged.
                            LOGGER.info("For Event parent " + eventParentDTO.getParentID() + " deviceID attribute is null , groups = " + eventParentDTO.getGroups() + " , groupdirect = " + eventParentDTO.getGroupdirect());
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges group keys into the content's entry in the cache picked by content type: DEVICE goes
     * to the device cache, every other type to the instance cache. App keys and the delta are not
     * touched.
     */
    private static void addContentKeyToLookuCache(GroupContents content, Set<GroupKey> groups) {
        Cache<String, ContainerKeys> lookupCache = null;
        if (content.getContentType().equals(GroupContentType.DEVICE)) {
            lookupCache = devToContainersCache;
        } else {
            lookupCache = instToContainersCache;
        }

        ContainerKeys containterKeys = lookupCache.get(content.getContentKey());
        if (containterKeys == null) {
            containterKeys = new ContainerKeys();
        }
        containterKeys.addAllGroupKeys(groups);
        lookupCache.put(content.getContentKey(), containterKeys);
    }

    /**
     * Null sets are ignored; otherwise the CIs are added to the delta's changed-CI set.
     */
    private static void populateContainerLookupDeltaWithCis(ContainerLookupDelta lookupDelta, Set<CIKey> changedCIs) {
        if (changedCIs != null) {
            lookupDelta.getChangedCIs().addAll(changedCIs);
        }
    }


    /*------- Cache and delta populate methods------*/


    /**
     * Diffs the app nodes against the snapshot, updates the snapshot and fills the lookup delta.
     */
    private static void appUpdated(Application app, List<ApplicationNode> origAppNodes, ContainerLookupDelta lookupDelta) {
        // Diff example: snapshot {a, b} and incoming {b, c} give added {c} and deleted {a}. With
        // no snapshot all incoming nodes are added; with no incoming nodes the whole snapshot is
        // deleted. The snapshot is updated before the delta is built because
        // populateLookuDeltaForApp reads the remaining app nodes from it to decide which contents
        // keep the app.
        String appDbId = app.getId();
        Set<ApplicationNode> appSnapShot = ContainerSnapshot.getAppNodes(appDbId);
        Set<ApplicationNode> addedNodes = null;
        Set<ApplicationNode> deletedNodes = null;
        if (appSnapShot == null || appSnapShot.isEmpty()) {
            // origAppNodes is non-null here because the public appUpdated passes the list from
            // excludeDummyAppNode.
            addedNodes = new HashSet<ApplicationNode>(origAppNodes);
        } else {
            if (origAppNodes != null && !origAppNodes.isEmpty()) {
                addedNodes = new HashSet<ApplicationNode>(origAppNodes);
                addedNodes.removeAll(appSnapShot);
                deletedNodes = new HashSet<ApplicationNode>(appSnapShot);
                deletedNodes.removeAll(origAppNodes);
            } else {
                deletedNodes = appSnapShot;
            }
        }


        if (addedNodes != null && !addedNodes.isEmpty()) {
            ContainerSnapshot.addAppNodesForApp(appDbId, addedNodes);
        }
        Set<ApplicationNode> deletedNodesBkp = null;
        if (deletedNodes != null && !deletedNodes.isEmpty()) {
            // In the branch with no incoming nodes, deletedNodes is the set returned by
            // getAppNodes, so this copy keeps the deleted list intact whatever
            // removeAppNodesForApp does to that set.
            deletedNodesBkp = new HashSet<>(deletedNodes);
            ContainerSnapshot.removeAppNodesForApp(appDbId, deletedNodes);
        }
        populateLookuDeltaForApp(app, addedNodes, deletedNodesBkp, lookupDelta);
    }


    /**
     * Diffs the group's full contents, including those of all child groups, against the snapshot,
     * records group-key changes in the delta, updates the snapshot, then walks up to parents. The
     * memo map is shared by the whole call so each group's contents are read once.
     */
    private static void groupUpdated(Group group, ContainerLookupDelta lookupDelta, Map<GroupKey, Set<GroupContents>> groupContentsMap) {
        Set<GroupContents> origGroupContents = getGroupContentsRecursively(group, groupContentsMap);
        Set<GroupContents> groupSnapshot = ContainerSnapshot.getGroupContentsCopy(group.getGroupKey());
        Set<GroupContents> addedContents = null;
        Set<GroupContents> deletedContents = null;
        boolean removeGroupToApp = false;
        if (groupSnapshot == null || groupSnapshot.isEmpty()) {
            // This may be an empty set; the delta step and the checks below then do nothing.
            addedContents = origGroupContents;
        } else {
            if (origGroupContents != null && !origGroupContents.isEmpty()) {
                addedContents = new HashSet<GroupContents>(origGroupContents);
                addedContents.removeAll(groupSnapshot);
                deletedContents = new HashSet<GroupContents>(groupSnapshot);
                deletedContents.removeAll(origGroupContents);
            } else {
                // A group that now resolves to no contents loses its groupToApps entry, but only
                // after the delta is built, so the removal path can still find the group's apps.
                removeGroupToApp = true;
                deletedContents = groupSnapshot;
            }
        }
        // The delta is built from the lookup caches before the snapshot changes.
        populateLookuDeltaForGroup(group.getGroupKey(), addedContents, deletedContents, lookupDelta);
        Set<String> apps = groupToApps.get(group.getGroupKey());
        if (removeGroupToApp && apps != null) {
            groupToApps.remove(group.getGroupKey());
        }
        if (deletedContents != null && !deletedContents.isEmpty()) {
            ContainerSnapshot.removeContentsFromGroup(deletedContents, group.getGroupKey());
        }
        if (addedContents != null && !addedContents.isEmpty()) {
            ContainerSnapshot.addContentsForGroup(addedContents, group.getGroupKey());
        }
        //propagate the change to the parent groups
        if ((addedContents != null && !addedContents.isEmpty()) || (deletedContents != null && !deletedContents.isEmpty())) {
            List<GroupKey> parentGroupKeys = group.getParentGroups();
            if (parentGroupKeys != null && !parentGroupKeys.isEmpty()) {
                for (GroupKey grpK : parentGroupKeys) {
                    Group pGroup = GroupsDao.getInstance().getGroup(grpK);
                    if (pGroup != null) {
                        if (deletedContents != null && !deletedContents.isEmpty()) {
                            groupUpdated(pGroup, lookupDelta, groupContentsMap);
                        } else {
                            groupUpdatedAddOnly(pGroup, lookupDelta, groupContentsMap, addedContents);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the add-only walk with an empty visited set.
     */
    private static void groupUpdatedAddOnly(Group group, ContainerLookupDelta lookupDelta, Map<GroupKey, Set<GroupContents>> groupContentsMap, Set<GroupContents> addedContents) {
        groupUpdatedAddOnly(group, lookupDelta, groupContentsMap, addedContents, new HashSet<GroupKey>());
    }

    /**
     * Adds the same contents to this group and every ancestor; a group already visited ends its
     * branch with an error log, so a cyclic parent chain stops after one round. Contents already
     * holding a group key are skipped by populateDeltaForAddedContent, so repeats cause no extra
     * delta.
     */
    private static void groupUpdatedAddOnly(Group group, ContainerLookupDelta lookupDelta, Map<GroupKey, Set<GroupContents>> groupContentsMap, Set<GroupContents> addedContents, Set<GroupKey> visitedGrp) {
        if (!visitedGrp.add(group.getGroupKey())) {
            LOGGER.error("Cyclic group relationship detected curr grp:" + group.getGroupKey());
            return;
        }
        populateLookuDeltaForGroup(group.getGroupKey(), addedContents, null, lookupDelta);
        if (addedContents != null && !addedContents.isEmpty()) {
            ContainerSnapshot.addContentsForGroup(addedContents, group.getGroupKey());
        }
        List<GroupKey> parentGroupKeys = group.getParentGroups();
        if (parentGroupKeys != null && !parentGroupKeys.isEmpty()) {
            parentGroupKeys.stream().forEach(grpKey -> {
                Group pGroup = GroupsDao.getInstance().getGroup(grpKey);
                if (pGroup != null) {
                    groupUpdatedAddOnly(pGroup, lookupDelta, groupContentsMap, addedContents, visitedGrp);
                }
            });
        }
    }

    private static void checkAndInsertParent(String parentID, String deviceDNSName) {
        if (!plookup.isParentExist(parentID)) {
            EsEventParentDTO esevedto = new EsEventParentDTO();
            esevedto.setParentID(parentID);
            if (deviceDNSName != null && deviceDNSName.trim().length() > 0) {
                esevedto.setDeviceID(deviceDNSName);
            }
            plookup.insertParent(esevedto);
        }
    }

    /**
     * Turns added and deleted app nodes into app-key changes. Added devices get the app key
     * directly, and added groups give it to all their recursive contents and record the app in
     * groupToApps. A deleted device or group content loses the app key only when it is no longer
     * reachable through the app's remaining devices or groups, read from the already updated
     * snapshot.
     */
    private static void populateLookuDeltaForApp(Application app, Set<ApplicationNode> addedNodes, Set<ApplicationNode> deletedNodes, ContainerLookupDelta lookupDelta) {
        String appDBId = app.getId();
        if (addedNodes != null && addedNodes.size() > 0) {
            Set<Integer> addedDevDBIDs = new HashSet<Integer>();
            for (ApplicationNode appNode : addedNodes) {
                ApplicationNodeContent appNodeContent = appNode.getApplicationNodeContent();
                ContentType contentType = appNodeContent.getContentType();
                String contentId = appNodeContent.getContentId();
                // Nested application nodes are not expanded.
                if (contentType.equals(ContentType.APPLICATION)) {
                    continue;
                } else if (contentType.equals(ContentType.DEVICE)) {
                    try {
                        addedDevDBIDs.add(Integer.parseInt(contentId));
                    } catch (NumberFormatException nfEx) {
                        LOGGER.error("Exception while parsing Application's content(Device) : " + contentId + " for Application : " + app.getName(), nfEx);
                    }
                } else if (contentType.equals(ContentType.GROUP)) {
                    GroupKey groupKey = AdvancedCoreEventUtil.getGroupKeyFromContentId(contentId);
                    Group group = GroupsDao.getInstance().getGroup(groupKey);
                    populateDeltaForAddedAppGrpContent(appDBId, group, lookupDelta);
                    Set<String> apps = groupToApps.get(groupKey);
                    if (apps == null) {
                        apps = new HashSet<>();
                    }
                    apps.add(appDBId);
                    groupToApps.put(groupKey, apps);
                }
            }
            if (addedDevDBIDs.size() > 0) {
                Set<String> devicesDnsName = DevicesDao.getInstance().getDevicesDnsName(addedDevDBIDs);
                populateDeltaForAddedAppDevContents(appDBId, devicesDnsName, devToContainersCache, lookupDelta.getDevLookupDelta());
            }
        }
        if (deletedNodes != null && deletedNodes.size() > 0) {
            Set<Integer> appDevicesDBIdFromConSnap = new HashSet<Integer>();
            Set<GroupKey> appGroupsFromConSnap = new HashSet<>();
            // Remaining nodes after the caller's snapshot update; they define which devices and
            // groups still carry the app.
            Set<ApplicationNode> appNodes = ContainerSnapshot.getAppNodes(appDBId);
            populateAppDevicesAndGroupsFromAppNodes(appDBId, appNodes, appDevicesDBIdFromConSnap, appGroupsFromConSnap);
            Set<String> appDevicesDNSNameFromConSnap = DevicesDao.getInstance().getDevicesDnsName(appDevicesDBIdFromConSnap);
            Set<Integer> deletedDevicesDBID = new HashSet<Integer>();
            for (ApplicationNode appNode : deletedNodes) {
                ApplicationNodeContent appNodeContent = appNode.getApplicationNodeContent();
                ContentType contentType = appNodeContent.getContentType();
                String contentId = appNodeContent.getContentId();
                if (contentType.equals(ContentType.DEVICE)) {
                    try {
                        deletedDevicesDBID.add(Integer.parseInt(contentId));
                    } catch (NumberFormatException nfEx) {
                        LOGGER.error("Exception while parsing Application's content(Device) : " + contentId + " for Application : " + app.getName(), nfEx);
                    }
                } else if (contentType.equals(ContentType.GROUP)) {
                    GroupKey groupKey = AdvancedCoreEventUtil.getGroupKeyFromContentId(contentId);
                    Group group = GroupsDao.getInstance().getGroup(groupKey);
                    populateDeltaForDeletedAppGrpContent(appDBId, group, appDevicesDNSNameFromConSnap, appGroupsFromConSnap, lookupDelta);
                    Set<String> apps = groupToApps.get(groupKey);
                    if (apps != null) {
                        apps.remove(appDBId);
                        // An emptied app set is removed rather than stored.
                        if (apps.size() == 0) {
                            groupToApps.remove(groupKey);
                        } else {
                            groupToApps.put(groupKey, apps);
                        }
                    }
                }
            }
            if (deletedDevicesDBID.size() > 0) {
                Set<String> devicesDnsName = DevicesDao.getInstance().getDevicesDnsName(deletedDevicesDBID);
                if (devicesDnsName != null && !devicesDnsName.isEmpty()) {
                    for (String devDnsName : devicesDnsName) {
                        // Example: a deleted device whose entry shows groups {G1, G2}, with G2
                        // still an app group, keeps the app.
                        boolean deleteDevice = checkIfDevToAppAssocToDelete(devDnsName, appDevicesDNSNameFromConSnap, appGroupsFromConSnap);
                        if (deleteDevice) {
                            populateDeltaForDeletedAppContent(appDBId, devDnsName, devToContainersCache, lookupDelta.getDevLookupDelta());
                        }
                    }
                }
            }
        }
    }

    /**
     * Variant that skips nodes with a null content id, a content id equal to excludedContentId, or
     * APPLICATION type before collecting device ids and group keys.
     */
    private static void populateAppDevicesAndGroupsFromAppNodes(String excludedContentId, String appDBId, Set<ApplicationNode> appNodes, Set<Integer> appDevices, Set<GroupKey> appGroups) {
        appNodes.stream().forEach(appNode -> {
            ApplicationNodeContent appNodeContent = appNode.getApplicationNodeContent();
            String contentId = appNodeContent.getContentId();
            ContentType contentType = appNodeContent.getContentType();
            if (contentId == null || contentId.equals(excludedContentId) || contentType.equals(ContentType.APPLICATION)) {
                return;
            }
            buildDevicesAndGroupsForAppNodes(appDBId, appNode, appDevices, appGroups);
        });
    }

    /**
     * Collects from every node without exclusions; APPLICATION nodes pass through untouched
     * because buildDevicesAndGroupsForAppNodes handles only DEVICE and GROUP.
     */
    private static void populateAppDevicesAndGroupsFromAppNodes(String appDBId, Set<ApplicationNode> appNodes, Set<Integer> appDevicesDBIdFromConSnap, Set<GroupKey> appGroupsFromConSnap) {
        appNodes.stream().forEach(appNode -> {
            buildDevicesAndGroupsForAppNodes(appDBId, appNode, appDevicesDBIdFromConSnap, appGroupsFromConSnap);
        });
    }

    /**
     * Device content ids must be numeric DB ids; others are logged and left out. Group content ids
     * are turned into group keys.
     */
    private static void buildDevicesAndGroupsForAppNodes(String appDBId, ApplicationNode appNode, Set<Integer> appDevicesDBIdFromConSnap, Set<GroupKey> appGroupsFromConSnap) {
        ApplicationNodeContent appNodeContent = appNode.getApplicationNodeContent();
        ContentType contentType = appNodeContent.getContentType();
        String contentId = appNodeContent.getContentId();
        if (contentType.equals(ContentType.DEVICE)) {
            try {
                appDevicesDBIdFromConSnap.add(Integer.parseInt(contentId));
            } catch (NumberFormatException nfEx) {
                LOGGER.error("Exception while parsing Application's content(Device) : " + contentId + " for Application with DBId : " + appDBId, nfEx);
            }
        } else if (contentType.equals(ContentType.GROUP)) {
            GroupKey groupKey = AdvancedCoreEventUtil.getGroupKeyFromContentId(contentId);
            appGroupsFromConSnap.add(groupKey);
        }
    }

    /**
     * Decides whether a device loses an app: false when its DNS name is still one of the app's
     * direct devices, otherwise true only when none of the device's groups in the device cache is
     * among the app's remaining groups. A null set skips its test; both null gives true.
     */
    private static boolean checkIfDevToAppAssocToDelete(String contentId, Set<String> appDevicesDNSNameFromConSnap, Set<GroupKey> appGroupsFromConSnap) {
        if (appDevicesDNSNameFromConSnap != null) {
            if (appDevicesDNSNameFromConSnap.contains(contentId)) {
                return false;
            }
        }
        if (appGroupsFromConSnap != null) {
            ContainerKeys containerKeys = devToContainersCache.get(contentId);
            Set<GroupKey> containerGrpKeys = containerKeys.getGroupKeys();
            return Collections.disjoint(containerGrpKeys, appGroupsFromConSnap);
        }
        return true;
    }

    /**
     * Instance form of the test: MO instances reach an app only through groups, so only the group
     * overlap is checked; a null group set gives true.
     */
    private static boolean checkIfInsToAppAssocToDelete(String contentId, Set<GroupKey> appGroupsFromConSnap) {
        if (appGroupsFromConSnap != null) {
            ContainerKeys containerKeys = instToContainersCache.get(contentId);
            Set<GroupKey> containerGrpKeys = containerKeys.getGroupKeys();
            return Collections.disjoint(containerGrpKeys, appGroupsFromConSnap);
        }
        return true;
    }

    /**
     * Added DEVICE and MOINSTANCE contents gain the group key and its apps in the matching cache;
     * removed ones lose the group key, then each app of the group is checked for whether the
     * content still reaches it another way. Other content types are ignored.
     */
    private static void populateLookuDeltaForGroup(GroupKey groupKey, Set<GroupContents> addedContents, Set<GroupContents> deletedContents, ContainerLookupDelta lookupDelta) {
        if (addedContents != null && !addedContents.isEmpty()) {
            addedContents.stream().forEach(grContent -> {
                GroupContentType contentType = grContent.getContentType();
                if (GroupContentType.DEVICE.equals(contentType)) {
                    populateDeltaForAddedContent(groupKey, grContent, devToContainersCache, lookupDelta.getDevLookupDelta());
                } else if (GroupContentType.MOINSTANCE.equals(contentType)) {
                    populateDeltaForAddedContent(groupKey, grContent, instToContainersCache, lookupDelta.getInstLookupDelta());
                }
            });
        }
        if (deletedContents != null && !deletedContents.isEmpty()) {
            deletedContents.stream().forEach(grContent -> {
                GroupContentType contentType = grContent.getContentType();
                String contentKey = grContent.getContentKey();
                if (GroupContentType.DEVICE.equals(contentType)) {
                    populateDeltaForRemovedContent(groupKey, contentKey, devToContainersCache, lookupDelta.getDevLookupDelta());
                    checkAndRemoveAppsFromContainerKeys(groupKey, contentKey, contentType, lookupDelta);
                } else if (GroupContentType.MOINSTANCE.equals(contentType)) {
                    populateDeltaForRemovedContent(groupKey, contentKey, instToContainersCache, lookupDelta.getInstLookupDelta());
                    checkAndRemoveAppsFromContainerKeys(groupKey, contentKey, contentType, lookupDelta);
                }
            });
        }
    }

    /**
     * Applies the reachability test to every recursive content of a group removed from an app; the
     * memo map is local to this call.
     */
    private static void populateDeltaForDeletedAppGrpContent(String appDbId, Group group, Set<String> appDevicesDNSNameFromConSnap, Set<GroupKey> appGroupsFromConSnap, ContainerLookupDelta lookupDelta) {
        Map<GroupKey, Set<GroupContents>> groupContentsMap = new HashMap<GroupKey, Set<GroupContents>>();
        Set<GroupContents> groupContents = getGroupContentsRecursively(group, groupContentsMap);
        if (groupContents != null && !groupContents.isEmpty()) {
            for (GroupContents grpContent : groupContents) {
                GroupContentType contentType = grpContent.getContentType();
                String contentKey = grpContent.getContentKey();
                deleteGroupContentFromContCacheAndPopDelta(appDbId, contentType, contentKey, appDevicesDNSNameFromConSnap, appGroupsFromConSnap, lookupDelta);
            }
        }
    }

    /**
     * Contents with no lookup entry are left alone. Device contents are tested against both the
     * app's devices and groups, instance contents only against its groups.
     */
    private static void deleteGroupContentFromContCacheAndPopDelta(String appDbId, GroupContentType contentType, String contentKey, Set<String> appDevices, Set<GroupKey> appGroups, ContainerLookupDelta lookupDelta) {
        if (GroupContentType.DEVICE.equals(contentType)) {
            ContainerKeys containerKeys = devToContainersCache.get(contentKey);
            if (containerKeys == null) {
                return;
            }
            boolean deleteDevice = checkIfDevToAppAssocToDelete(contentKey, appDevices, appGroups);
            if (deleteDevice) {
                populateDeltaForDeletedAppContent(appDbId, contentKey, devToContainersCache, lookupDelta.getDevLookupDelta());
            }
        } else if (GroupContentType.MOINSTANCE.equals(contentType)) {
            ContainerKeys containerKeys = instToContainersCache.get(contentKey);
            if (containerKeys == null) {
                return;
            }
            boolean deleteDevice = checkIfInsToAppAssocToDelete(contentKey, appGroups);
            if (deleteDevice) {
                populateDeltaForDeletedAppContent(appDbId, contentKey, instToContainersCache, lookupDelta.getInstLookupDelta());
            }
        }
    }

    /**
     * Gives the app key to every device and MO instance in the group and its children, creating
     * entries as needed and recording each in the delta.
     */
    private static void populateDeltaForAddedAppGrpContent(String appDBId, Group group, ContainerLookupDelta lookupDelta) {
        Map<GroupKey, Set<GroupContents>> groupContentsMap = new HashMap<GroupKey, Set<GroupContents>>();
        Set<GroupContents> groupContents = getGroupContentsRecursively(group, groupContentsMap);
        if (groupContents != null && !groupContents.isEmpty()) {
            for (GroupContents grpContent : groupContents) {
                GroupContentType contentType = grpContent.getContentType();
                String contentKey = grpContent.getContentKey();
                if (GroupContentType.DEVICE.equals(contentType)) {
                    populateDeltaForAddedAppContent(appDBId, contentKey, devToContainersCache, lookupDelta.getDevLookupDelta());
                } else if (GroupContentType.MOINSTANCE.equals(contentType)) {
                    populateDeltaForAddedAppContent(appDBId, contentKey, instToContainersCache, lookupDelta.getInstLookupDelta());
                }
            }
        }
    }

    private static void populateDeltaForDeletedAppDevContents(String appDbId, Set<String> devicesDnsName, Cache<String, ContainerKeys> contentContainersMap, Map<String, ContainerKeysDelta> lookupDelta) {
        if (devicesDnsName != null && !devicesDnsName.isEmpty()) {
            for (String devDnsName : devicesDnsName) {
                populateDeltaForDeletedAppContent(appDbId, devDnsName, contentContainersMap, lookupDelta);
            }
        }

    }

    /**
     * The app key is removed from the entry if present, and the removal is recorded in the delta
     * even when the entry lacked it. Null or empty keys are ignored.
     */
    private static void populateDeltaForDeletedAppContent(String appDbId, String devicesDnsName, Cache<String, ContainerKeys> contentContainersMap, Map<String, ContainerKeysDelta> lookupDelta) {
        if (devicesDnsName != null && !devicesDnsName.isEmpty()) {
            ContainerKeys containters = contentContainersMap.get(devicesDnsName);
            if (containters != null && containters.getAppKeys() != null) {
                containters.getAppKeys().remove(appDbId);
            }
            ContainerKeysDelta delta = lookupDelta.get(devicesDnsName);
            if (delta == null) {
                delta = new ContainerKeysDelta();
            }
            if (delta.getRemovedAppKeys() == null) {
                delta.setRemovedAppKeys(new HashSet<String>());
            }
            delta.getRemovedAppKeys().add(appDbId);
            lookupDelta.put(devicesDnsName, delta);
            contentContainersMap.put(devicesDnsName, containters);
        }
    }

    /**
     * Applies populateDeltaForAddedAppContent to each DNS name; a null or empty set does nothing.
     */
    private static void populateDeltaForAddedAppDevContents(String appDbId, Set<String> devicesDnsName, Cache<String, ContainerKeys> contentContainersMap, Map<String, ContainerKeysDelta> lookupDelta) {
        if (devicesDnsName != null && !devicesDnsName.isEmpty()) {
            for (String devDnsName : devicesDnsName) {
                populateDeltaForAddedAppContent(appDbId, devDnsName, contentContainersMap, lookupDelta);
            }
        }
    }

    /**
     * Creates an entry for unseen content, adds the app key, merges it into any delta already
     * recorded for that content, and writes the entry back.
     */
    private static void populateDeltaForAddedAppContent(String appDbId, String contentKey, Cache<String, ContainerKeys> contentContainersMap, Map<String, ContainerKeysDelta> lookupDelta) {
        if (contentKey != null) {
            ContainerKeys containters = contentContainersMap.get(contentKey);
            if (containters == null) {
                containters = new ContainerKeys();
            }
            containters.getAppKeys().add(appDbId);
            ContainerKeysDelta delta = lookupDelta.get(contentKey);
            if (delta == null) {
                delta = new ContainerKeysDelta();
            }
            if (delta.getAddedAppKeys() == null) {
                delta.setAddedAppKeys(new HashSet<String>());
            }
            delta.getAddedAppKeys().add(appDbId);
            lookupDelta.put(contentKey, delta);
            contentContainersMap.put(contentKey, containters);
        }
    }

    /**
     * Adds one group to a content's entry and delta, then the group's apps. Returns early, with no
     * delta, when the entry already holds the group, which keeps repeated adds from parent walks
     * harmless.
     */
    private static void populateDeltaForAddedContent(GroupKey groupKey, GroupContents content, Cache<String, ContainerKeys> contentContainersMap, Map<String, ContainerKeysDelta> lookupDelta) {
        String contentKey = content.getContentKey();
        ContainerKeys containters = contentContainersMap.get(contentKey);
        if (containters == null) {
            containters = new ContainerKeys();
        }
        if (containters.containsGroupKey(groupKey)) {
            return;
        }
        containters.addGroupKey(groupKey);
        ContainerKeysDelta groupDelta = lookupDelta.get(contentKey);
        if (groupDelta == null) {
            groupDelta = new ContainerKeysDelta();
        }
        groupDelta.getAddedGroupKeys().add(groupKey);
        lookupDelta.put(contentKey, groupDelta);
        updateAppsToContainerKeysAndGroupDelta(groupKey, containters, groupDelta);
        contentContainersMap.put(contentKey, containters);
    }

    private static void updateAppsToContainerKeysAndGroupDelta(GroupKey groupKey, ContainerKeys containters, ContainerKeysDelta groupDelta) {
        Set<String> apps = groupToApps.get(groupKey);
        // The added-app set already in this content's delta is kept, and this group's apps are
        // added to it.
        if (groupDelta.getAddedAppKeys() == null) {
            groupDelta.setAddedAppKeys(new HashSet<String>());
        }
        // Cached apps are used as they are; the fallback below runs only when the group has none.
        if (apps != null && apps.size() > 0) {
            containters.getAppKeys().addAll(apps);
            groupDelta.getAddedAppKeys().addAll(apps);
        } else {
            // no cached apps for the group, resolve them from the applications
            Group grp = GroupsDao.getInstance().getGroup(groupKey);
            Collection<Application> destApps = ApplicationUtil.getApplicationsForGroup(grp);
            if (destApps != null) {
                Set<String> destAppsId = null;
                if (apps == null) {
                    apps = new HashSet<>();
                }
                destAppsId = new HashSet<>();
                for (Application app : destApps) {
                    destAppsId.add(app.getId());
                }
                // The resolved ids are stored in groupToApps too; an empty result stores an empty
                // set, which the next call again treats as no cached apps.
                apps.addAll(destAppsId);
                groupToApps.put(groupKey, apps);
                containters.getAppKeys().addAll(destAppsId);
                groupDelta.getAddedAppKeys().addAll(destAppsId);
            }
        }
    }

    /**
     * Returns without a delta when the key is null, has no entry, or the entry lacks this group.
     * Otherwise the group key is taken off the entry and added to the content's removed-group set.
     */
    private static void populateDeltaForRemovedContent(GroupKey curGrpKey, String contentKey, Cache<String, ContainerKeys> lookupCache, Map<String, ContainerKeysDelta> lookupDelta) {
        if (contentKey == null) {
            return;
        }
        ContainerKeys continerKeys = lookupCache.get(contentKey);
        if (continerKeys == null) {
            return;
        }
        if (!continerKeys.containsGroupKey(curGrpKey)) {
            return;
        }
        continerKeys.removeGroupKey(curGrpKey);
        ContainerKeysDelta delta = lookupDelta.get(contentKey);
        if (delta == null) {
            delta = new ContainerKeysDelta();
        }
        delta.getRemovedGroupKeys().add(curGrpKey);
        lookupDelta.put(contentKey, delta);
    }

    /*
     * Removes the group's applications from the content when the content is no longer reachable
     * through the other contents of those applications.
     */
    private static void checkAndRemoveAppsFromContainerKeys(GroupKey groupKey, String contentKey, GroupContentType contentType, ContainerLookupDelta lookupDelta) {
        // For each app of the group, the app's current nodes come from ApplicationUtil rather than
        // the snapshot; nodes whose content id equals the group key's string form are excluded
        // before the reachability test, and apps that still reach the content keep it.
        Set<String> appsDbId = groupToApps.get(groupKey);
        if (appsDbId != null && appsDbId.size() > 0) {
            for (String appDBId : appsDbId) {
                Application app = ApplicationUtil.getApplicationForDBId(appDBId);
                Set<ApplicationNode> appNodes = new HashSet<>(ApplicationUtil.getAppNodesForApp(app.getProviderId(), app.getAppId()));
                Set<Integer> appDevicesDBId = new HashSet<Integer>();
                Set<GroupKey> appGroups = new HashSet<>();
                populateAppDevicesAndGroupsFromAppNodes(groupKey.toString(), appDBId, appNodes, appDevicesDBId, appGroups);
                Set<String> appDevices = DevicesDao.getInstance().getDevicesDnsName(appDevicesDBId);
                deleteGroupContentFromContCacheAndPopDelta(appDBId, contentType, contentKey, appDevices, appGroups, lookupDelta);
            }
        }
    }

    /**
     * Returns the union of a group's contents and those of all its descendants, with a fresh
     * visited set per call.
     */
    private static Set<GroupContents> getGroupContentsRecursively(Group group, Map<GroupKey, Set<GroupContents>> groupContentsMap) {
        Set<GroupContents> contents = new HashSet<>();
        Set<GroupKey> visitedGrp = new HashSet<GroupKey>();
        addGroupContentsRecursively(group, contents, visitedGrp, groupContentsMap);
        return contents;
    }

    /**
     * Depth-first walk over child groups; a group seen twice is logged as a cycle and not
     * re-entered, so a group reached by two paths is also read once. Contents come from the memo
     * when present, otherwise from the group's own copy (empty when null), which is then memoised.
     * Children missing from GroupsDao are skipped.
     */
    private static void addGroupContentsRecursively(Group group, Set<GroupContents> contents, Set<GroupKey> visitedGrp, Map<GroupKey, Set<GroupContents>> groupContentsMap) {
        if (!visitedGrp.add(group.getGroupKey())) {
            LOGGER.error("Cyclic group relationship detected curr grp:" + group.getGroupKey());
            return;
        }
        Set<GroupContents> groupContents = groupContentsMap.get(group.getGroupKey());
        if (groupContents == null) {
            groupContents = group.getGroupContentsCopy();
            if (groupContents == null) {
                groupContents = new HashSet<GroupContents>();
            }
            groupContentsMap.put(group.getGroupKey(), groupContents);
        }
        contents.addAll(groupContents);
        List<GroupKey> children = group.getChildGroups();
        if (children != null && !children.isEmpty()) {
            children.stream().forEach(child -> {
                Group childGroup = GroupsDao.getInstance().getGroup(child);
                if (childGroup != null) {
                    addGroupContentsRecursively(childGroup, contents, visitedGrp, groupContentsMap);
                }
            });
        }
    }

    private static void addParentGroupKeysRecursively(Group group, Set<GroupKey> grpKeySet) {
        grpKeySet.add(group.getGroupKey());
        List<GroupKey> pgrpKey = group.getParentGroups();
        if (pgrpKey != null && !pgrpKey.isEmpty()) {
            for (GroupKey grpKey : pgrpKey) {
                Group grp = GroupsDao.getInstance().getGroup(grpKey);
                if (grp != null) {
                    addParentGroupKeysRecursively(grp, grpKeySet);
                } else {
                    LOGGER.info("Parent Group for Key :" + grpKey.toString() + " is null");
                }

            }
        }
    }

    /**
     * Must be called before any change handler, since every delta and device notice goes to this
     * object.
     */
    public static void setPlookup(EsParentLookUp plookup) {
        ContainerLookupCache.plookup = plookup;
    }
}
