/*
 * Keeps an in-memory model of applications, their nodes, and the devices, groups and
 * managed-object keys behind those nodes, and answers user-scoped queries over that model. A
 * static initializer sets up three things: nine two-way ReferenceCollections, lookup tables that
 * turn node or group content into objects, and a per-class walker table. getSubComponents uses the
 * walker table to flatten an object's tree into a map keyed by class. Most lookups read two caches
 * from CachesManager: one keyed by provider id holding ComponentApplications, and one keyed by
 * application database id holding Application. The updateReferenceCollection methods fill the
 * reference collections from those caches, so reference-based queries return data only after they
 * have run. Access checks split "user@tenant" strings and consult the authorization profiles of
 * the user.
 */
package com.zaldetra.truesight.api.util;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EsEventParentDTO;
import com.zaldetra.truesight.api.application.InvalidUserDetailsException;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.appcontext.APMNode;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeContent;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodePK;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;
import com.zaldetra.truesight.api.dto.appcontext.ParentChildGroupRelationship;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.dto.link.Link;
import com.zaldetra.truesight.api.dto.link.LinkCollection;
import com.zaldetra.truesight.api.dto.link.ReferenceCollection;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Permission;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObject;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectDetails;
import com.zaldetra.truesight.api.dto.usermgmt.domain.RBACObjectType;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.GroupUsersTO;
import com.zaldetra.truesight.api.extended.application.ComponentApplications;
import com.zaldetra.truesight.api.extended.ci.CIAssociationHelper;
import com.zaldetra.truesight.api.extended.ci.CIRelationUtil;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.api.listener.NotificationManager;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.common.services.SSOService;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.infinispan.Cache;

public class ApplicationUtil {
	
	/**
	 * Tenant name that separates provider-level users from tenant users. It is compared
	 * case-insensitively with the tenant half of the user details in isProviderAdmin,
	 * isTenantAdmin and checkUserForGroupUnrestrictedAccess.
	 */
	private static String providerTenantName = "bmcrealm";	
	private static final Log mLogger = LogManager.getInstance().getLogger("AppContextApplication");
	/**
	 * Each ReferenceCollection links a first-type object to a second-type object in both
	 * directions. getDestinationReferences goes from first to second, and getSourceReferences goes
	 * from second back to first. The collections are fetched once in the static block and shared
	 * by every caller. They are filled by the update and add methods below and shrunk only through
	 * their deleteReference calls.
	 */
	private static ReferenceCollection<Device,APMNode> refDevAPMNode = null;
	private static ReferenceCollection<Device,ApplicationNode> refDevAppNode = null;
	private static ReferenceCollection<Device,Application> refDevApp = null;
	private static ReferenceCollection<Group,ApplicationNode> refGroupAppNode = null;
	private static ReferenceCollection<Group,Application> refGroupApp = null;
	private static ReferenceCollection<ApplicationNode,Application> refAppNodeApp = null;
	private static ReferenceCollection<Device,Group> refDevGroup = null;
	private static ReferenceCollection<TSMOKey,Group> refTSMOKeyGroup = null;
	private static ReferenceCollection<ApplicationNode,APMNode> refAppNodeApmNode = null;
	/**
	 * Group-content application nodes whose group could not be found when
	 * updateReferenceCollection ran, keyed by the parsed GroupKey. addedGroupsForRefColUpdate
	 * drains an entry once that group is reported as added. It is a public plain HashMap with no
	 * locking in this class.
	 */
	public static Map<GroupKey,ApplicationNode> missingGroupToAppNodeMap = new HashMap<>();
	
    /**
     * Start of every link built by getApplicationUrlString. The static block sets it once from the
     * server host and HTTPS port.
     */
    private static String appUrlPrefix = "" ;
    private static String tspsHost = "" ;
    private static String tspsHttpsPort = "" ;
    /**
     * Only read and written through isAppCacheInitialized and setAppCacheInitialized. Nothing in
     * this class sets it on its own.
     */
    private static boolean appCacheInitialized = false;
    
    /**
     * Maps an application node content type to a function that yields the object behind the node:
     * an Integer device id, a Group or GroupKey, or a List for APM-based types. A type with no
     * entry makes getApplicationNodeContentObject return null.
     */
    private static Map<AppContextEnums.ContentType, Function<ApplicationNode, Object>> mapAppNodeContentTypeObject = null;
    /**
     * Maps a group content type to a function from the content key to a Device or TSMOKey. A type
     * with no entry yields null, and the group walker skips it.
     */
    private static Map<AppContextEnums.GroupContentType, Function<String, Object>> mapGroupContentTypeObject = null;
    /**
     * Walker per exact runtime class. Each walker records its object in a class-keyed map and then
     * descends into the object's children. The lookup uses getClass(), so an instance of a
     * subclass finds no walker.
     */
    private static Map<Class<?>,BiConsumer<Object,Map<Class<?>,Set<Object>>>> mapCons = null;
    
    static {
    	
    	// The reference collections are created first, then the two content maps at 107-108, and
    	// only then are the maps filled at 110. Filling them before they exist would fail with a
    	// NullPointerException during class initialization.
    	refDevAPMNode = ReferenceCollection.getInstance(Device.class,APMNode.class);
    	refDevAppNode = ReferenceCollection.getInstance(Device.class,ApplicationNode.class);
    	refDevApp = ReferenceCollection.getInstance(Device.class,Application.class);
    	refGroupAppNode = ReferenceCollection.getInstance(Group.class,ApplicationNode.class);
    	refGroupApp = ReferenceCollection.getInstance(Group.class,Application.class);
    	refAppNodeApp = ReferenceCollection.getInstance(ApplicationNode.class,Application.class);
    	refDevGroup = ReferenceCollection.getInstance(Device.class,Group.class);
    	refTSMOKeyGroup = ReferenceCollection.getInstance(TSMOKey.class,Group.class);
    	refAppNodeApmNode = ReferenceCollection.getInstance(ApplicationNode.class,APMNode.class);
    	mapAppNodeContentTypeObject = new ConcurrentHashMap<>();
    	mapGroupContentTypeObject = new ConcurrentHashMap<>();
    	
    	loadObjectAffectedComponentsMap();
    	
    	mapCons = new ConcurrentHashMap<>();
    	
    	// The Application walker records the app, then walks every node listed for its appId in
    	// the provider's cache entry. Each node is handed to the ApplicationNode walker. That
    	// walker is looked up in mapCons when the lambda runs, so it is found even though it is
    	// registered after this entry. getComponentApplicationsCache().get() throws
    	// NoSuchElementException if the application cache is not registered.
    	mapCons.put(Application.class,(applicationObj,map) -> {
			Application appl = (Application)applicationObj;
			addObjectToMap(appl, map);
			ComponentApplications providerAppCache = (ComponentApplications) getComponentApplicationsCache().get().get(appl.getProviderId());
			if( null != providerAppCache ) {
			    Map<String,List<ApplicationNode>> appToAppNodes = providerAppCache.getAppNodes();
			    if ((appToAppNodes != null) && (appToAppNodes.get(appl.getAppId()) != null)) {
					for (ApplicationNode appNode : appToAppNodes.get(appl.getAppId())) {
						addObjectToMap(appNode, map);
						mapCons.get(ApplicationNode.class).accept(appNode, map);
					}
				}
			}
		});
		
		// The node walker records the node and the object its content resolves to. For DEVICE
		// content that object is an Integer id with no walker, and getSubComponents later swaps it
		// for a Device. For GROUP content a found Group is walked, while a bare GroupKey is only
		// recorded. For APM types addObjectToMap spreads the list's Device or Integer elements,
		// and the list itself has no walker.
		mapCons.put(ApplicationNode.class,(applicationNodeObj,map) -> {
			ApplicationNode appNode = (ApplicationNode)applicationNodeObj;
			addObjectToMap(appNode, map);
			Object contentObject = getApplicationNodeContentObject(appNode);
			if(contentObject != null) {
				addObjectToMap(contentObject, map);
				BiConsumer<Object,Map<Class<?>,Set<Object>>> contentConsumer = mapCons.get(contentObject.getClass());
				if(contentConsumer != null) {
					contentConsumer.accept(contentObject,map);
				}
			}
		});
		// The Group walker records the group and each content object. DEVICE content yields a
		// Device or null, and a null is skipped. MOINSTANCE content yields a TSMOKey. The walker
		// then recurses into every child group, so the result covers the whole subtree below the
		// group.
		mapCons.put(Group.class,(groupObj,map) -> {
			Group group = (Group)groupObj;	
			addObjectToMap(group, map);
			Collection<GroupContents> groupContents = group.getGroupContents();
			if(groupContents != null) {
				groupContents.stream().forEach(groupContent -> {
					Object contentObject = getGroupContentObject(groupContent);
					if(contentObject != null) {
						addObjectToMap(contentObject, map);
						BiConsumer<Object,Map<Class<?>,Set<Object>>> contentConsumer = mapCons.get(contentObject.getClass());
						if(contentConsumer != null) {
							contentConsumer.accept(contentObject,map); 
						}
					}
				});
			}
			// Child groups are the targets of the parent-child links whose source is this group.
			LinkCollection<Group,Group> groupRelCache = ParentChildGroupRelationship.getGroupCollectionFromCache();
	    	Collection<Link<Group, Group>> childGroupLinks = groupRelCache.getLinksOfA(group);
	    	if( childGroupLinks != null) {
	        	childGroupLinks.stream().
	        	map(link -> link.getTargetObject()).
	        	forEach(child -> {
	        		mapCons.get(Group.class).accept(child,map);
	        	});
	        }
		});
		
		// Devices and TSMOKeys are leaves: their walkers only record the object and do not look
		// further.
		mapCons.put(Device.class,(deviceObj,map) -> {
			addObjectToMap(deviceObj, map);
		});
		
		mapCons.put(TSMOKey.class,(tsmokeyobj,map) -> {
			addObjectToMap(tsmokeyobj, map);
		});
		
		
		
		// The host and port come from application properties, and either one becomes an empty
		// string when absent.
		AppProperties appProp = AppProperties.getInstance();				
		{
		Optional<String> host = appProp.getServerFQDN();
		tspsHost = host.isPresent() ? host.get() : "" ;
			
		Optional<String> port = appProp.getProperty("server.port.websrv.https");
		tspsHttpsPort = port.isPresent() ? port.get() : "" ;	
 		}
		
		{
		if( (tspsHttpsPort.length() > 0) && !tspsHttpsPort.equals("443") )
			appUrlPrefix = "https://"+tspsHost+":"+tspsHttpsPort+"/#/AppMonitoring/";
		else
			appUrlPrefix = "https://"+tspsHost+"/#/AppMonitoring/";
		}
		
    	
    }
    
    /**
     * Resolves a node's content through mapAppNodeContentTypeObject and returns null when its type
     * has no function registered. The node must have content, because getContentType is called on
     * it without a null check.
     */
    private static Object getApplicationNodeContentObject(ApplicationNode applNode) {
		ApplicationNodeContent content = applNode.getApplicationNodeContent();
		Function<ApplicationNode,Object> func = mapAppNodeContentTypeObject.get(content.getContentType());
		Object retObj = null;
		if(func != null) {
			retObj = func.apply(applNode);
		}
		return retObj;
	}
	
	/**
	 * Same lookup for group content. The content key, not the whole GroupContents, is passed to
	 * the registered function.
	 */
	private static Object getGroupContentObject(GroupContents groupContent) {
		Function<String,Object> func = mapGroupContentTypeObject.get(groupContent.getContentType());
		Object retObj = null;
		if(func != null) {
			retObj = func.apply(groupContent.getContentKey());
		}
		return retObj;
	}
	
	/**
	 * Fills both content maps. It runs once from the static block, after the maps are created and
	 * before any walker can use them.
	 */
	private static void loadObjectAffectedComponentsMap() {
		
		// A DEVICE node's content id is the device database id as a number, for example "42" gives
		// Integer 42. A non-numeric id throws NumberFormatException out of the walk. An Integer is
		// returned instead of a Device so that getSubComponents can resolve all ids in one batch.
		mapAppNodeContentTypeObject.put(AppContextEnums.ContentType.DEVICE, appNode -> {
			String contentId = appNode.getApplicationNodeContent().getContentId();
			Integer appContentId = Integer.parseInt(contentId);
			return appContentId;
		});
		
		// A GROUP node's content id has the form "serverId+groupId", for example "3+G17" gives
		// GroupKey(3, "G17"). The Group is returned when GroupsDao knows it, otherwise the key
		// itself, so the caller still records which group was meant. An id without "+" makes the
		// second nextToken throw NoSuchElementException.
		mapAppNodeContentTypeObject.put(AppContextEnums.ContentType.GROUP, appNode -> {
			String contentId = appNode.getApplicationNodeContent().getContentId();
			StringTokenizer st = new StringTokenizer(contentId,"+");
			int serverId = Integer.parseInt(st.nextToken());
			String groupId = st.nextToken();
			GroupKey groupKey = new GroupKey(serverId, groupId);
			Group grp = GroupsDao.getInstance().getGroup(groupKey);
			return grp == null ? groupKey : grp;
		});
		
		// BUSINESS_APPLICATION_SERVER, DB, QUEUE, WEB_APPLICATION_SERVER and APMGROUP nodes all
		// resolve through populateAppNodeContent to the devices behind their APM nodes.
		mapAppNodeContentTypeObject.put(AppContextEnums.ContentType.BUSINESS_APPLICATION_SERVER, appNode -> {
			List<Object> devices = populateAppNodeContent(appNode);
			return devices;
		});
		
		mapAppNodeContentTypeObject.put(AppContextEnums.ContentType.DB, appNode -> {
			List<Object> devices = populateAppNodeContent(appNode);
			return devices;
		});
		
		mapAppNodeContentTypeObject.put(AppContextEnums.ContentType.QUEUE, appNode -> {
			List<Object> devices = populateAppNodeContent(appNode);
			return devices;
		});
		
		mapAppNodeContentTypeObject.put(AppContextEnums.ContentType.WEB_APPLICATION_SERVER, appNode -> {
			List<Object> devices = populateAppNodeContent(appNode);
			return devices;
		});
		
		mapAppNodeContentTypeObject.put(AppContextEnums.ContentType.APMGROUP, appNode -> {
			List<Object> devices = populateAppNodeContent(appNode);
			return devices;
		});
		
		// A group's DEVICE content key is looked up as a string, and an unknown device becomes
		// null so the group walker skips it.
		mapGroupContentTypeObject.put(AppContextEnums.GroupContentType.DEVICE, contentId -> DevicesDao.getInstance().getDevice(contentId).orElse(null));
		
		// A group's MOINSTANCE content key is parsed by TSMOKey.valueOf without first checking
		// that such an instance exists.
		mapGroupContentTypeObject.put(AppContextEnums.GroupContentType.MOINSTANCE, contentId -> TSMOKey.valueOf(contentId));
		
	}
	
	/**
	 * The node's primary-key id is the application's database id, which is used to find the
	 * Application, its provider and its appId. That Application must exist, because getProviderId
	 * is called on it directly. The APM node ids come from appNodeToAPMNodes[appId][nodeId]. Each
	 * id is matched against the provider's full APM node list, and a match with a non-blank device
	 * id adds the Device if DevicesDao has it, otherwise the Integer id. A device reached through
	 * two APM nodes appears twice in the list, and addObjectToMap later merges the copies in its
	 * set.
	 */
	private static List<Object> populateAppNodeContent(ApplicationNode appNode){
		Application appl = getApplicationForDBId(appNode.getAppNodePK().getId());
		List<Object> devices = new ArrayList<>();
		String providerId = appl.getProviderId();
		ComponentApplications providerAppCache = (ComponentApplications) getComponentApplicationsCache().get().get(providerId);
		if(providerAppCache != null && providerAppCache.getAppNodeToAPMNodes() != null) {
			 Map<String,List<String>> appNodeToAPMNodes = providerAppCache.getAppNodeToAPMNodes().get(appl.getAppId());
			 if(appNodeToAPMNodes != null) {
				 List<String> apmNodeIds = appNodeToAPMNodes.get(appNode.getAppNodePK().getNodeId());
				 if(apmNodeIds != null) {
					 apmNodeIds.forEach(apmNodeId -> {
						 providerAppCache.getApmNodeList().forEach(apmNode -> {
							 if( apmNodeId.equals(apmNode.getApmNodeId()) && apmNode.getDeviceId() != null && apmNode.getDeviceId().trim().length() > 0)
							 {
								 int deviceId = Integer.parseInt(apmNode.getDeviceId());
								 Device dev = DevicesDao.getInstance().getDevice(deviceId).orElse(null);
								 devices.add(dev == null ? deviceId : dev);
							 }
							 
						 });	
					 });	
				 }
			 }
		}
		return devices;
	}
	
	/**
	 * The cast is unchecked, and Optional.get throws NoSuchElementException when the
	 * DEVICE_TO_APMNODES cache is not registered.
	 */
	public static Cache<String,Set<String>> getDeviceToAPMNodesCache(){
		Optional<Cache<?,?>> deviceToAPMNodesOpt = CachesManager.getInstance().getCache("DEVICE_TO_APMNODES");
		return (Cache<String, Set<String>>) deviceToAPMNodesOpt.get();
	}
	
	/**
	 * Does nothing for a null DNS name. The set is created on first use and then written back with
	 * put after the add, so the cache holds the updated set instead of depending on changes to the
	 * fetched instance. Each call looks the cache up three times.
	 */
	public static void addDeviceToAPMNodeAssociation(String deviceDNSName, String apmNodeId) {
		if(deviceDNSName != null) {
			Set<String> apmNodes = getDeviceToAPMNodesCache().get(deviceDNSName);
			if(apmNodes == null) {
				apmNodes = new HashSet<>();
				getDeviceToAPMNodesCache().put(deviceDNSName, apmNodes);
			}
			apmNodes.add(apmNodeId);
			getDeviceToAPMNodesCache().put(deviceDNSName, apmNodes);
		}
	}
	
	/**
	 * Removes one APM node id and writes the set back. The entry stays in the cache even when its
	 * set becomes empty, and an unknown DNS name is ignored.
	 */
	public static void deleteDeviceToAPMNodeAssociation(String deviceDNSName, String apmNodeId) {
		if(deviceDNSName != null && getDeviceToAPMNodesCache().get(deviceDNSName) != null) {
			Set<String> apmNodes = getDeviceToAPMNodesCache().get(deviceDNSName);
			apmNodes.remove(apmNodeId);
			getDeviceToAPMNodesCache().put(deviceDNSName, apmNodes);
		}
	}
	
	/**
	 * Records obj under its exact runtime class, so duplicates merge by equals and hashCode. A
	 * Collection first has every element recorded the same way, recursively, and is then recorded
	 * itself under its own class, for example ArrayList. A null obj throws NullPointerException.
	 */
	private static void addObjectToMap(Object obj, Map<Class<?>, Set<Object>> map) {
		if(Collection.class.isAssignableFrom(obj.getClass())) {
			@SuppressWarnings("unchecked")
			Collection<Object> collObj = (Collection<Object>)obj;
			collObj.stream().forEach(retObj -> {
				addObjectToMap(retObj, map);
			});
		}
		Set<Object> classSet = map.get(obj.getClass());
		if (classSet == null) {
			classSet = new HashSet<>();
			map.put(obj.getClass(), classSet);
		}
		classSet.add(obj);
	}

    /**
     * The provider-keyed cache: provider id maps to ComponentApplications, which holds the
     * application list, the nodes per appId, the APM node lists and appIdToDBId.
     */
    public static Optional<Cache<?, ?>> getComponentApplicationsCache()
    {
    	return CachesManager.getInstance().getCache("APPLICATION_CACHE");
    }
    
    /**
     * The cache keyed by application database id that maps to Application. getApplicationForDBId
     * and the access checks read from it.
     */
    public static Optional<Cache<?,?>> getAppCacheForeModelFetch() {
    	return CachesManager.getInstance().getCache("APPLICATION_CACHE_FOR_MODEL_FETCH");
    }
    
    /**
     * Returns "0" when either argument is null or the provider is not cached. When the provider is
     * cached but has no mapping for appId, the Map.get result, null, is returned. Otherwise the
     * stored database id is returned.
     */
    public static String getDBIDForAnApplication(String providerId,String appId) {
    	String dbId = "0";
    	if(providerId != null && appId != null) {
    		ComponentApplications cachedData = (ComponentApplications) getComponentApplicationsCache().get().get(providerId);
    		if(cachedData != null) {
    			dbId = cachedData.getAppIdToDBId().get(appId);
    		}
    	}
    	return dbId;
    }
    
    
    /**
     * Refreshes appIdToDBId for every provider key in the application cache. The raw Iterator's
     * elements are cast to String.
     */
    public static void refreshDBIDForProvidersApplications() {
    	
    	for (Iterator iterator = getComponentApplicationsCache().get().keySet().iterator(); iterator.hasNext();) {
			String provider = (String)iterator.next();
			refreshDBIDForProviderApplications(provider);
		}
    	
    }
    
    /**
     * Writes appId to database id for each application in the provider's list, overwriting earlier
     * values. Entries for appIds that are no longer in the list are left in place.
     */
    public static void refreshDBIDForProviderApplications(String providerId) {
    	
		ComponentApplications cachedData = (ComponentApplications) getComponentApplicationsCache().get().get(providerId);
		if(cachedData != null) {
			for(Application app : cachedData.getApplicationList()) {
				cachedData.getAppIdToDBId().put(app.getAppId(), app.getId());
			}
		}
    	
    	
    }
	
    /**
     * Fills mapSubComponents in place with everything reachable from obj, grouped by class. Only
     * Application, ApplicationNode, Group, Device and TSMOKey have walkers, and any other class
     * leaves the map untouched by this step. Integer device ids collected along the way are then
     * resolved in one batch. The found Devices are merged into the Device set, and the Integer
     * entry is removed whether or not any id resolved. For example, with node content 42 and a
     * DevicesDao that knows 42, the map ends with Device {dev42} and no Integer key.
     */
    public static void getSubComponents(Object obj,Map<Class<?>,Set<Object>> mapSubComponents){
        	
    	BiConsumer<Object,Map<Class<?>,Set<Object>>> cons = mapCons.get(obj.getClass());
    	if(cons != null) {
    		cons.accept(obj, mapSubComponents);
    	}
    	
    	Set<Object> deviceIds = mapSubComponents.get(Integer.class);
		if( null != deviceIds && deviceIds.size() > 0) {
			Set<Object> devices = DevicesDao.getInstance().getAllDevicesForDeviceIds(deviceIds);
			if( null != devices && devices.size() > 0 ) {
				Set<Object> groupDevices = mapSubComponents.get(Device.class);
				if( groupDevices == null ) {
					// The set returned by DevicesDao is put into the map itself, so any later
					// additions to the Device entry modify that set.
					mapSubComponents.put(Device.class, devices);
				}
				else {
					groupDevices.addAll(devices);
				}
			}
			mapSubComponents.remove(Integer.class);
		}
    	
	}
    
	/**
	 * Unlike the Group walker, this records the raw content key strings under Device.class and
	 * parsed TSMOKeys under TSMOKey.class. It then recurses through child groups with the same
	 * map, so keys from the whole subtree collect together. A content type other than DEVICE or
	 * MOINSTANCE is ignored.
	 */
	public static void getSubComponentsForGroup(Group group,Map<Class<?>,Set<Object>> mapSubComponents){
		
	    Collection<GroupContents> groupContents = group.getGroupContents();
	    if(groupContents != null) {
	    	groupContents.stream().forEach(groupContent -> {
		    	
				String contentId = groupContent.getContentKey();
				AppContextEnums.GroupContentType contentType = groupContent.getContentType();
				if(contentType.equals(AppContextEnums.GroupContentType.DEVICE) ){
					Set<Object> objSet = mapSubComponents.get(Device.class);
					if( null == objSet ) {
						objSet = new HashSet<>();
						mapSubComponents.put(Device.class, objSet);
					}
					objSet.add(contentId);
				}
				else if(contentType.equals(AppContextEnums.GroupContentType.MOINSTANCE) ){
					Set<Object> objSet = mapSubComponents.get(TSMOKey.class);
					if( null == objSet ) {
						objSet = new HashSet<>();
						mapSubComponents.put(TSMOKey.class, objSet);
					}
					objSet.add(TSMOKey.valueOf(contentId));
				}
		    	 
		    });
	    }
	    
	    // Child groups are found the same way as in the Group walker: the targets of this group's
	    // parent-child links.
	    LinkCollection<Group,Group> groupRelCache = ParentChildGroupRelationship.getGroupCollectionFromCache();
    	Collection<Link<Group, Group>> childGroupLinks = groupRelCache.getLinksOfA(group);
    	if( childGroupLinks != null) {
        	childGroupLinks.stream().
        	map(link -> link.getTargetObject()).
        	forEach(child -> {
        		getSubComponentsForGroup(child,mapSubComponents);
        	});
        }
    	
		
	}
	
	/**
	 * Returns null, not an empty collection, when the device id is unknown or any exception
	 * occurs, and the exception is dropped without logging. Otherwise it delegates to the Device
	 * overload.
	 */
	public static Collection<Application> getApplicationsForDevice(String user,String deviceId) {
		try {
			Device dev = DevicesDao.getInstance().getDevice(deviceId).orElse(null);
			if( null != dev ) {
				return getApplicationsForDevice(user, dev);
			}else {
				if(mLogger.isDebugEnabled()) {
					mLogger.debug("On fetching applications Device not found for deviceId="+deviceId);
				}
			}
		}catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * Never returns null. Errors are logged and give an empty set. The device's applications come
	 * from refDevApp and are narrowed to those the user is privileged to see.
	 */
	public static Collection<Application> getApplicationsForDevice(String user,Device dev) {
		Collection<Application> appSet = new HashSet<>();
		try {
			if( null != refDevApp ) {
				Collection<Application>appColl = refDevApp.getDestinationReferences(dev);
				if( null != appColl && appColl.size() > 0) {
					appColl = getFilteredPrevilagedApps(user, appColl);
					if( null != appColl && appColl.size() > 0 ) {
						appSet.addAll(appColl);
					}
				}
			}else {
				if(mLogger.isDebugEnabled()) {
					mLogger.debug("On fetching applications of device, reference Not found.");
				}
			}
		}catch (Exception ex) {
			mLogger.error("Exception while fetching device -> applications : ", ex);
		}
		return appSet;
	}
	
	public static Collection<Application> getApplicationsForGroup(String user, int serverId, String groupId){
		GroupKey groupKey = new GroupKey(serverId, groupId);
		return getApplicationsForGroup(user, groupKey);
	}
	
	/**
	 * Any exception, including a failing group lookup, gives null. An unknown group passes null on
	 * to the Group overload.
	 */
	public static Collection<Application> getApplicationsForGroup(String user, GroupKey groupKey){
		try {
			Group grp = GroupsDao.getInstance().getGroup(groupKey);
			return getApplicationsForGroup(user, grp);
		}catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns null rather than an empty collection when refGroupApp is unset, when the group has
	 * no applications, or on any error, including InvalidUserDetailsException from the privilege
	 * filter.
	 */
	public static Collection<Application> getApplicationsForGroup(String user, Group grp){
		try {
			if( null == refGroupApp )
				return null;
			Collection<Application> appList = refGroupApp.getDestinationReferences(grp);
			if( null == appList || appList.size() <= 0 )
				return null;
			return getFilteredPrevilagedApps(user, appList);
		}catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Same lookup as the user overload but with no privilege filter. Errors are logged and give
	 * null.
	 */
	public static Collection<Application> getApplicationsForGroup(Group grp){
		try {
			if( null == refGroupApp )
				return null;
			return refGroupApp.getDestinationReferences(grp);
		}catch (Exception e) {
			mLogger.error("Exception while fetching group -> applications : ", e);
			return null;
		}
	}
	
	/**
	 * Starts from every application the user is privileged for and keeps only those also in
	 * appList, compared with Application.equals. For example, privileged {A, B, C} and appList {B,
	 * D} give [B]. A user with no privileged applications gets an empty list.
	 */
	private static Collection<Application> getFilteredPrevilagedApps(String user, Collection<Application> appList) throws InvalidUserDetailsException {
		
		List<Application> filteredApps = new ArrayList<>();
		populatePrivilagedApplications(filteredApps, user);
		
		if( null != filteredApps && filteredApps.size() > 0 ) {
			filteredApps.retainAll(appList);
		}
		return filteredApps;
	}
	
	/**
	 * Follows the event to its parent id, the parent entry in ContainerLookupCache.plookup, and
	 * that entry's application database ids. Those ids are then resolved through getApplications.
	 * A missing parent, lookup, entry or id set, and any exception, all return an empty list.
	 */
	public static Collection<Application> getApplicationsForEvent(String eventId) {
		
		Collection<Application> appsList = new ArrayList<Application>();
		
		try {
			TSEventQueryCtx tsEvtQryCtx = new TSEventQueryCtx();	
			if(mLogger.isDebugEnabled())
				mLogger.debug("got mc_ueid as to fetch event's applications : "+eventId);
			tsEvtQryCtx.setFilterType(TSEventQueryCtx.FILTER_TYPE.CONDITION);
			tsEvtQryCtx.must("mc_ueid", eventId);
			String parentId = Events.getInstance().getEventParent(eventId);
			if(parentId == null) {
				if(mLogger.isDebugEnabled())
					mLogger.debug("ParentId is null for eventID : "+eventId);
				return appsList;
			}	
			// plookup is a static field of ContainerLookupCache that may still be null, in which
			// case no applications can be found.
			EsParentLookUp parentLookup = ContainerLookupCache.plookup;
			if(parentLookup == null) {
				return appsList;
			}
			EsEventParentDTO eventParentDTO = parentLookup.getParentEntry(parentId);
			if(eventParentDTO == null) {
				if(mLogger.isDebugEnabled())
					mLogger.debug("There are no EventParentDTO for parentId : "+parentId);
				return appsList;
			}
			Set<String> appsDBId = eventParentDTO.getApplications();
			if( null == appsDBId) {
				if(mLogger.isDebugEnabled())
					mLogger.debug("No applications associated to the event id:"+eventId);
				return appsList;
			}
			
			return getApplications(new ArrayList<String>(appsDBId));
			
		}catch (Exception ex) {	
			mLogger.error("Exception while fetching event -> applications : ", ex);
		}
		
		return appsList;
	}
	
	
	/**
	 * The first element of ids is counted like the others, so a single-element list returns all of
	 * the user's applications unfiltered, whatever that token is. An empty list returns nothing. A
	 * user without the view_all_applications permission gets an empty list before any filtering.
	 */
	public static Collection<Application> getApplicationsForDashlet(List<String> ids,String userDetails) {
		
		Collection<Application> resultAppsList = new ArrayList<Application>();
		
		int TotalParams = ids.size();
		int MinParams = 1;
		boolean isUnion = false;
		List<AppContextEnums.Severity> selectedSevs = new ArrayList<>();
		List<AppContextEnums.Importance> selectedImps = new ArrayList<>();
		try {
			Collection<Application> userApps = new ArrayList<>();
			// A failure in the permission check or the application fetch is only debug-logged.
			// userApps then stays empty, and the method goes on to return an empty result.
			try	{			
				if( !checkIfUserHasAllAppsViewPerm(userDetails) ) {		
					return userApps;
				}
				userApps = getAllApplications(userDetails);
			}catch(Exception ex) {
				if(mLogger.isDebugEnabled())
					mLogger.debug("Error while fetching applications for user details :"+userDetails);
			}	
			
			if( TotalParams == MinParams ) {
				if(mLogger.isDebugEnabled())
					mLogger.debug("No filters configured for dashlet, shows all applications.");
				return userApps;
			}
			
			if( TotalParams > 0 ) {
				// Tokens are matched in lower case, and a null token becomes "" and is ignored
				// like any unknown word. "and" and "or" set the combine mode and the last one
				// wins, with AND as the default. Severity and importance words collect into their
				// own lists.
				for (String param : ids) {
					param = (null != param ? param.toLowerCase() : "");
					
					if(mLogger.isDebugEnabled())
						mLogger.debug("Applications for Dashlet filter parameter :"+param);
					switch (param) {
						case "and": 
							isUnion = false; 
							break;
		            	
						case "or": 
							isUnion = true; 
							break;
		            	  
						case "critical" : 
							selectedSevs.add(AppContextEnums.Severity.CRITICAL); 
							break;
		            	
						case "major" : 
							selectedSevs.add(AppContextEnums.Severity.MAJOR); 
							break;
		                
						case "minor" : 
							selectedSevs.add(AppContextEnums.Severity.MINOR); 
							break;
		            	  
						case "warning" : 
							selectedSevs.add(AppContextEnums.Severity.WARNING); 
							break;
		            	
						case "info" : 
							selectedSevs.add(AppContextEnums.Severity.INFO); 
							break;		            	
	
						case "ok" : 
							selectedSevs.add(AppContextEnums.Severity.OK); 
							break;
							
						case "high" : 
							selectedImps.add(AppContextEnums.Importance.HIGH); 
							break;
		                
						case "medium" : 
							selectedImps.add(AppContextEnums.Importance.MEDIUM); 
							break;
		            	
						case "low" : 
							selectedImps.add(AppContextEnums.Importance.LOW); 
							break;		            
						
						default:
					}
				}
				
				if(mLogger.isDebugEnabled()) {
					mLogger.debug("Total severities selected for Application Dashlet : "+selectedSevs.size());
					mLogger.debug("Total Importance selected for Application Dashlet : "+selectedImps.size());
				}
				
				// With no severity and no importance chosen, for example ["and", "or"], every
				// application of the user is returned.
				if( selectedSevs.size() <= 0 && selectedImps.size() <= 0 ){
					if(mLogger.isDebugEnabled())
						mLogger.debug("No filters configured. All applications are listed in dashlet.");
					return userApps;
				}
				
				// In OR mode an app passes if its severity or its importance is among those
				// chosen. In AND mode each non-empty list must contain the app's value. For
				// example, ["x", "critical", "high"] keeps only critical apps of high importance,
				// while ["or", "critical", "high"] keeps critical apps plus apps of high
				// importance.
				for (Application app : userApps) {
					if(isUnion) {
						if( (selectedSevs.size() > 0 && selectedSevs.contains(app.getSeverity())) ||
							(selectedImps.size() > 0 && selectedImps.contains(app.getImportance())) )
							resultAppsList.add(app);
					}else if( ((selectedSevs.size() == 0) || (selectedSevs.size() > 0 && selectedSevs.contains(app.getSeverity()))) &&
							  ((selectedImps.size() == 0) || (selectedImps.size() > 0 && selectedImps.contains(app.getImportance()))) ) {
						resultAppsList.add(app);
					}
				}
			}
		} catch (Exception ex) {
			if(mLogger.isDebugEnabled())
				mLogger.debug("Error while fetching applications for dashlet.");
		}
		
		if(mLogger.isDebugEnabled())
			mLogger.debug("Total Applications qualified for Dashlet : "+resultAppsList.size() );
		
		return resultAppsList;
	}
	
	
	/**
	 * Resolves each database id through the model-fetch cache and keeps the order of ids,
	 * including duplicates. Null, blank and unknown ids are skipped. An exception stops the loop
	 * and returns what was collected so far.
	 */
	public static Collection<Application> getApplications(List<String> ids) {
		
		Collection<Application> resultAppsList = new ArrayList<Application>();
		
		try {
			for (String id : ids) {
				if(null != id && id.trim().length() > 0) {
					Application app = getApplicationForDBId(id);
					if( null != app ) {
						resultAppsList.add(app);
					}
				}
			}
		}catch (Exception ex) {
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Error while fetching applications for ids provided.");
				mLogger.debug(ex.getMessage(), ex);
			}
		}
		return resultAppsList;
	}
	
	/**
	 * getDevicesForApplication always returns a list, so every requested id gets an entry,
	 * possibly an empty list.
	 */
	public static Map<String, List<Device>> getDevicesForApplications(List<String> appDBIds) {
		if(mLogger.isDebugEnabled()) mLogger.debug("Get devices for applications :"+appDBIds);
		Map<String, List<Device>> devicesPerApp = new HashMap<>();
		for(String appDBId : appDBIds) {
			List<Device> devices = getDevicesForApplication(appDBId, null);
			if(devices != null) {
				devicesPerApp.put(appDBId, devices);
			}
		}
		return devicesPerApp;
	}
	
	/**
	 * getInstancesForApplication always returns a list, so every id gets an entry, empty when
	 * nothing is found.
	 */
	public static Map<String, List<TSMOKey>> getInstancesForApplications(List<String> appDBIds) {
		if(mLogger.isDebugEnabled()) mLogger.debug("Get instances for applications :"+appDBIds);
		Map<String, List<TSMOKey>> mosPerApp = new HashMap<>();
		for(String appDBId : appDBIds) {
			List<TSMOKey> tsmoKeys = getInstancesForApplication(appDBId, null);
			if(null != tsmoKeys)
				mosPerApp.put(appDBId, tsmoKeys);
		}
		return mosPerApp;
	}
	
	/**
	 * With a node id, only the app's nodes whose id matches ignoring case are walked. Without one,
	 * the whole application is walked. The TSMOKeys found directly, from group MO contents, are
	 * joined with the instance keys of every Device found. The union is returned as a list in no
	 * set order, and is empty when the app is unknown.
	 */
	public static List<TSMOKey> getInstancesForApplication(String appDBId,String appNodeId) {
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("getInstancesForApplication() started");
			mLogger.debug("appDBid  -- "+appDBId+"and appnodeid --  "+appNodeId);
		}
		Application app = getApplicationForDBId(appDBId);
		List<TSMOKey> tsmoKeys = new ArrayList<>();
		
		Map<Class<?>, Set<Object>> applicationNodeContentMap = new HashMap<>();
		if(null != app ) {
			if(mLogger.isDebugEnabled())mLogger.debug("Application -- "+app.getDisplayName());
			if(null != appNodeId && appNodeId.length() > 0) {
				ComponentApplications providerAppCache = (ComponentApplications) getComponentApplicationsCache().get().get(app.getProviderId());
				if (null != providerAppCache) {
					for (ApplicationNode appNode : providerAppCache.getAppNodes().get(app.getAppId())) {
						String cachedAppNodeId = appNode.getAppNodePK().getNodeId();
						if (cachedAppNodeId.equalsIgnoreCase(appNodeId)) {
							getSubComponents(appNode, applicationNodeContentMap);
						} 
					}
				}
			}
			else {
				getSubComponents(app,applicationNodeContentMap);
			}
			
			if( null != applicationNodeContentMap && applicationNodeContentMap.size() > 0 ) {
				Set<Object> nodeTSMOKeyList = applicationNodeContentMap.get(TSMOKey.class);
				Set<TSMOKey> nodeKeyList = null;
				if( null != nodeTSMOKeyList && nodeTSMOKeyList.size() > 0 ) {
					// The double cast through raw Set changes only the static type. The elements
					// are cast to TSMOKey one by one, so a non-TSMOKey element would throw
					// ClassCastException here.
					nodeKeyList = (Set<TSMOKey>)(Set)nodeTSMOKeyList.stream().map(obj -> (TSMOKey)obj).collect(HashSet::new, HashSet::add, AbstractCollection::addAll);
				}
				
				Set<TSMOKey> devMOSTSMOkeys = null;
				Set<Object> nodeDeviceList = applicationNodeContentMap.get(Device.class);
				if( null != nodeDeviceList && nodeDeviceList.size() > 0 ) {
					List<Device> devices = (List<Device>)(List)nodeDeviceList.stream().map(obj -> (Device)obj).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
					if( null != devices && devices.size() > 0 ) {
						// For each device, DevicesDao.getAssociatedInstances gives its MOs.
						// Devices with no result are skipped, and null MOs inside a list are
						// skipped. The per-device key sets are then merged into one HashSet.
						devMOSTSMOkeys = (Set<TSMOKey>)(Set)devices.stream().map(dev -> {
															Optional<List<MO>> mosOpt = DevicesDao.getInstance().getAssociatedInstances(dev.getDeviceID());
															return mosOpt;
														}).
														filter(mosOpt -> mosOpt.isPresent()).
														map(mosOpt -> {
															Set<TSMOKey> tempKeysSet = new HashSet<>();
															List<MO> mos = mosOpt.get();
															if( mos.size() > 0 ) {
																for(MO mo : mos) {
																	if( null != mo ) {
																		tempKeysSet.add(mo.getTsmoKey());
																	}
																}
															}
															return tempKeysSet;
														}).
														collect(HashSet::new, AbstractCollection::addAll, AbstractCollection::addAll);
					}
				}
				// Device-derived keys are added to the directly found keys when both exist. When
				// there are no direct keys, the device set is used on its own.
				if(null != devMOSTSMOkeys && devMOSTSMOkeys.size() > 0 ) {
					if( null != nodeKeyList && nodeKeyList.size() > 0 )
						nodeKeyList.addAll(devMOSTSMOkeys);
					else
						nodeKeyList = devMOSTSMOkeys;
				}
				if( null != nodeKeyList && nodeKeyList.size() > 0 ) {
					tsmoKeys = (List<TSMOKey>)(List)nodeKeyList.stream().collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
				}
			}
		}
		
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("MO list for appDBId "+appDBId+"and appnodeid "+appNodeId+" -- ");
		}
		if(null != tsmoKeys) {
			for (TSMOKey tsmoKey : tsmoKeys) {
				if(mLogger.isDebugEnabled()) {
					mLogger.debug(tsmoKey.toString());
				}
			}
		}
		if(mLogger.isDebugEnabled()) mLogger.debug("getInstancesForApplication() ended");
		return tsmoKeys;
	}
	
	public static Set<Device> getDevicesForApplication(List<Application> apps) { 
		Set<Device> deviceSet = new HashSet<>();
		if( null != apps ) {
			apps.stream().
			forEach(app -> { 
			});
		}
		return deviceSet;
	}
	
	/**
	 * With a node id, every node whose id matches ignoring case is walked into a fresh map, and
	 * each non-empty result replaces the device list built so far. Without a node id, the whole
	 * application is walked. Devices include those resolved from Integer ids by getSubComponents.
	 * The result is empty when the app is unknown, never null.
	 */
	public static List<Device> getDevicesForApplication(String appDBId,String appNodeId) {
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("getDevicesForApplication() started");
			mLogger.debug("appDBid  -- "+appDBId+"and appnodeid --  "+appNodeId);
		}
		Application app = getApplicationForDBId(appDBId);
		List<Device> devices = new ArrayList<>();
		if(null != app ) {
			if(mLogger.isDebugEnabled())mLogger.debug("Application -- "+app.getDisplayName());
			if(null != appNodeId && appNodeId.length() > 0) {
				ComponentApplications providerAppCache = (ComponentApplications) getComponentApplicationsCache().get().get(app.getProviderId());
				if (null != providerAppCache) {
					Map<String,List<ApplicationNode>> appToAppNodes = providerAppCache.getAppNodes();
					if ((appToAppNodes != null) && (appToAppNodes.get(app.getAppId()) != null)) {
					for (ApplicationNode appNode : appToAppNodes.get(app.getAppId())) {
						String cachedAppNodeId = appNode.getAppNodePK().getNodeId();
						if (cachedAppNodeId.equalsIgnoreCase(appNodeId)) {
							Map<Class<?>, Set<Object>> applicationNodeContentMap = new HashMap<>();
							getSubComponents(appNode, applicationNodeContentMap);
							
							if( null != applicationNodeContentMap && applicationNodeContentMap.size() > 0 ) {
								Set<Object> nodeDeviceList = applicationNodeContentMap.get(Device.class);
								if( null != nodeDeviceList && nodeDeviceList.size() > 0 ) {
									devices = (List<Device>)(List)nodeDeviceList.stream().map(obj -> (Device)obj).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
								}
							}
						} 
					}
				}
				}
			}
			else {
				Map<Class<?>, Set<Object>> applicationContentMap = new HashMap<>();
				getSubComponents(app,applicationContentMap);
				Set<Object> deviceList = applicationContentMap.get(Device.class);
				if( null != deviceList && deviceList.size() > 0 ) {
					devices = (List<Device>)(List)deviceList.stream().map(obj -> (Device)obj).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
				}
			}
		}
		
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("Device list for appDBId "+appDBId+"and appnodeid "+appNodeId+" -- ");
		}
		for (Device device : devices) {
			if(mLogger.isDebugEnabled()) {
				mLogger.debug(device.getDeviceID()+" -- "+device.getDeviceDisplayName());
			}
		}
		if(mLogger.isDebugEnabled())mLogger.debug("getDevicesForApplication() ended");
		return devices;
	}
	
	/**
	 * getGroupsForApplication never returns null, so every id gets an entry.
	 */
	public static Map<String, List<Group>> getGroupsForApplications(List<String> appDBIds) {
		Map<String, List<Group>> groupsPerApp = new HashMap<>();
		for(String appDBId : appDBIds) {
			List<Group> groups = getGroupsForApplication(appDBId, null);
			if(groups != null) {
				groupsPerApp.put(appDBId, groups);
			}
		}
		return groupsPerApp;
	}
	
	/**
	 * Without a node id, returns the groups that refGroupApp links to the application, that is,
	 * the groups used as node content. With a node id, matched case-sensitively, it depends on the
	 * content type. A DEVICE node gives the groups containing its devices, a GROUP node gives the
	 * groups linked to it, and any other type gives the groups containing the devices behind its
	 * APM nodes. Everything is read from the reference collections, so results are empty until
	 * updateReferenceCollection and updateOtherReferencsForGroupAdded have run.
	 */
	public static List<Group> getGroupsForApplication(String appDBId,String appNodeId) {
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("getGroupsForApplication() started");
			mLogger.debug("appDBId  -- "+appDBId+"and appnodeid --  "+appNodeId);
		}
		Application app = getApplicationForDBId(appDBId);
		Collection<Group> filteredGroups = new ArrayList<>();
		List<Group> groups = new ArrayList<>();
		if(null != app ) {
			if(mLogger.isDebugEnabled())mLogger.debug("Application -- "+app.getDisplayName());
			String applicationId = app.getAppId();
			String providerId = app.getProviderId();
			if(null != appNodeId && !appNodeId.isEmpty()) {
				Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
				ComponentApplications providerAppCache = appCache.get(providerId);
				if( null != appCache && null != providerAppCache ) {
					Map<String,List<ApplicationNode>> appToAppNodes = providerAppCache.getAppNodes();
					if ((appToAppNodes != null) && (appToAppNodes.get(applicationId) != null)) {
					for (ApplicationNode appNode : appToAppNodes.get(applicationId)) {
						final String cachedAppNodeId = appNode.getAppNodePK().getNodeId();
						if (cachedAppNodeId.equals(appNodeId)) {
							AppContextEnums.ContentType appNodeContectType = appNode.getApplicationNodeContent().getContentType();
							if(null != appNodeContectType && appNodeContectType.equals(AppContextEnums.ContentType.DEVICE)){
								if (refDevAppNode != null) {
									Collection<Device> filteredDevices =  refDevAppNode.getSourceReferences(appNode);
									if(null != filteredDevices && !filteredDevices.isEmpty() ) {
										for (Device device : filteredDevices) {
											if (refDevGroup != null) {
												Collection<Group> groupList = refDevGroup.getDestinationReferences(device);
												if (null != groupList && groupList.size() > 0) {
													filteredGroups.addAll(groupList);
												}
											}
										}
									}
								}
							}
							else if(null != appNodeContectType && appNodeContectType.equals(AppContextEnums.ContentType.GROUP)){
								if (refGroupAppNode != null) {
									// The GROUP case assigns rather than adds, replacing anything
									// gathered for an earlier matching node with the collection
									// held by refGroupAppNode.
									filteredGroups =  refGroupAppNode.getSourceReferences(appNode);
								}
							}
							else{
								Map<String,List<String>>apmNodesFromAppCache = appCache.get(providerId).getAppNodeToAPMNodes().get(applicationId);
								if(null != apmNodesFromAppCache) {
									if(null != apmNodesFromAppCache.get(cachedAppNodeId)) {
										for (String strApmNode : apmNodesFromAppCache.get(cachedAppNodeId)) {
											if(null != providerAppCache.getApmNodeList()) {
												for (APMNode apmNode : providerAppCache.getApmNodeList()) {
													if(apmNode.getApmNodeId().equals(strApmNode)){
														if (refDevAPMNode != null) {
															Collection<Device> deviceList =  refDevAPMNode.getSourceReferences(apmNode);
															if(null != deviceList && deviceList.size() > 0) {
																for (Device device : deviceList) {
																	if (refDevGroup != null) {
																		Collection<Group> groupList = refDevGroup.getDestinationReferences(device);
																		if (null != groupList && groupList.size() > 0) {
																			filteredGroups.addAll(groupList);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						} 
					}
				}
				}
			}
			else {
				if (refGroupApp != null) {
					filteredGroups =  refGroupApp.getSourceReferences(app);
				}
			}
		}
			
		// The result is copied into a new ArrayList, so callers never hold a collection owned by a
		// ReferenceCollection. Device-based branches may contain the same group more than once.
		if(filteredGroups != null && filteredGroups.size() > 0) {
			groups = new ArrayList<>(filteredGroups);
		}
		
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("Group list for appDBId "+appDBId+"and appnodeid "+appNodeId+" -- ");
		}
		for (Group group : groups) {
			if(mLogger.isDebugEnabled()) {
				mLogger.debug(group.getGroupId()+" -- "+group.getGroupName());
			}
		}
		if(mLogger.isDebugEnabled())mLogger.debug("getGroupsForApplication() ended");
		return groups;
	}
	
	/**
	 * Searches every provider's application list for the first app whose appId matches, in cache
	 * key order. It returns null when appId is null, the cache is absent, or nothing matches. The
	 * same appId under two providers returns whichever provider comes first.
	 */
	public static Application getApplication(String appId) {
		Application app = null;
		Optional<Cache<?, ?>>  appCache =  getComponentApplicationsCache();
		if(appCache.isPresent() && appCache.get() != null)
		{
			if (appId != null){
				for (Iterator iterator = appCache.get().keySet().iterator(); iterator.hasNext();) {
					String providerId = (String) iterator.next();
					ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
					
					for (Application app2 : componentAplication.getApplicationList()) {
						if (app2.getAppId().equals(appId)){
							app = app2;
							return app;
						}
					}
				}
			}
		}
		return app;
	}	
	
	
	/**
	 * A direct lookup by database id in the model-fetch cache. It returns null for a null id, an
	 * absent cache, or an unknown id.
	 */
	public static Application getApplicationForDBId(String id) {
		Application app = null;
		if( id != null ){
			Optional<Cache<?, ?>> appCacheForModelFetch =  getAppCacheForeModelFetch();
			if(appCacheForModelFetch.isPresent())
				app = (Application)appCacheForModelFetch.get().get(id);
		}
		return app;
	}
	
	/**
	 * True only when the model-fetch cache is registered and holds at least one application.
	 */
	public static boolean checkIfAppExistInTSPS() {
		 Cache<?, ?>  appCache = (Cache<?, ?>) getAppCacheForeModelFetch().orElse(null);
		 return appCache != null ? !appCache.isEmpty() : false;
	}
	
	
	/**
	 * Every application of every provider, with no user or tenant filtering, in cache iteration
	 * order.
	 */
	public static List<Application> getAllApplications()
	{
		List<Application> appList = new ArrayList<Application>();
		
		Optional<Cache<?, ?>>  appCache =  getComponentApplicationsCache();
		if(appCache.isPresent())
		{
			List<ComponentApplications> componentAplicationsList = new ArrayList<ComponentApplications>(
					(Collection<ComponentApplications>) appCache.get().values());   
			if( componentAplicationsList != null )
			{
				for (ComponentApplications componentApplications : componentAplicationsList) 
				{
					List<Application> apps = componentApplications.getApplicationList();
					if( apps != null && apps.size() > 0 )
					{
						appList.addAll(apps);
					}
				}
			}
		}
		
		return appList;
	}
	
	/**
	 * The numeric server id is used as the provider key in text form, so 12 looks up provider
	 * "12".
	 */
	public static List<Application> getProviderApplications(int serverId)
	{
		String providerId = new Integer(serverId).toString();
		List<Application> appList = new ArrayList<Application>();
		populateProviderAppList(appList, providerId);
		return appList;
	}
	
	/**
	 * CRC-32 over the bytes in the platform default charset, returned in upper-case hex without
	 * leading zeros. The checksum fits in 32 bits, so the result has 1 to 8 characters, for
	 * example a value of 0x0A1B2C3D gives "A1B2C3D".
	 */
	public static String crc32Hash(String stringToHash){
        CRC32 crc32 = new CRC32();
        crc32.update(stringToHash.getBytes());
        long checksum = crc32.getValue();
        return Long.toHexString(checksum).toUpperCase();
    }
	
	/**
	 * Appends to the caller's list and leaves it unchanged when the cache, the provider, or its
	 * application list is absent.
	 */
	public static void populateProviderAppList(List<Application> appList,String providerId)
	{
		Optional<Cache<?, ?>>  appCacheOpt =  getComponentApplicationsCache();
		if(appCacheOpt.isPresent())
		{
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache.get(providerId) != null && appCache.get(providerId).getApplicationList() != null) 
			{
				appList.addAll(appCache.get(providerId).getApplicationList());
			}
		}
	}
	
	/**
	 * The user details are checked first and throw InvalidUserDetailsException on a bad format.
	 * The provider's apps are then kept only if their tenant equals the user's tenant ignoring
	 * case.
	 */
	public static List<Application> getProviderApplications(String providerId,String userDetails) throws InvalidUserDetailsException
	{
		String[] userDetailsSlit = splitUserDetails(userDetails);
		List<Application> tenantAppList = new ArrayList<Application>();
		
		List<Application> appList = new ArrayList<Application>();
		populateProviderAppList(appList, providerId);
		
		populateApplicationsForTenant(userDetailsSlit[1], appList, tenantAppList);
		
		return tenantAppList;
	}
	
	/**
	 * Returns null when the cache or the provider entry is absent.
	 */
	public static ComponentApplications getComponentApplicationsObjForGivenProvider(String providerId)
	{
		ComponentApplications componentAplication = null;
		Optional<Cache<?, ?>>  appCache =  getComponentApplicationsCache();
		if(appCache.isPresent() && appCache.get() != null)
		{
			componentAplication = (ComponentApplications) appCache.get().get(providerId);
		}
		return componentAplication;
	}
	
	/**
	 * Across all providers, keeps the applications whose tenant id equals serverTenant ignoring
	 * case.
	 */
	public static List<Application> getAllApplicationsForTenant(String serverTenant)
	{
		List<Application> appList = new ArrayList<Application>();
		
		Optional<Cache<?, ?>>  appCache =  getComponentApplicationsCache();
		if(appCache.isPresent())
		{
			List<ComponentApplications> componentAplicationsList = new ArrayList<ComponentApplications>(
					(Collection<ComponentApplications>) appCache.get().values());   
			if( componentAplicationsList != null )
			{
				for (ComponentApplications componentApplications : componentAplicationsList) 
				{
					List<Application> apps = componentApplications.getApplicationList();
					if( apps != null && apps.size() > 0 )
					{
						populateApplicationsForTenant(serverTenant,apps,appList);
					}
				}
			}
		}
		return appList;
	}
	
	/**
	 * Appends matches to filteredAplicationsList. Applications with a null tenant id are never
	 * included.
	 */
	public static void populateApplicationsForTenant(String tenant,List<Application> aplicationsList,List<Application> filteredAplicationsList)
	{
		aplicationsList.forEach((app) -> {
			if(app.getTenantId() != null && app.getTenantId().equalsIgnoreCase(tenant))
			{
				filteredAplicationsList.add(app);
			}
		});
	}
	
	/**
	 * The privileged applications of the user. The list is empty when the model-fetch cache is
	 * absent or nothing is allowed.
	 */
	public static List<Application> getAllApplications(String userDetails) throws InvalidUserDetailsException {

		List<Application> appList = new ArrayList<Application>();
		populatePrivilagedApplications(appList, userDetails);
		return appList;
	}
	
	
	/**
	 * Walks each privileged application and gathers every Device reached, with duplicates merged
	 * by the set. An error on one application is logged and skipped. The fetch of the list itself
	 * sits outside the try, so malformed user details throw to the caller.
	 */
	public static Set<Device> getAllDevicesOfApplications(String userDetails)  throws InvalidUserDetailsException{
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("getAllDevicesOfApplications():Start");
		}
		
		Set<Device> devicesSet = new HashSet<>();
		List<Application> applications= null;
			applications = ApplicationUtil.getAllApplications(userDetails);		
		if(null != applications && applications.size() > 0){
			for (Application application : applications) {
				try {					
					if(null != application && application.getId() != null ) {
						Map<Class<?>,Set<Object>> applicationContentMap = new HashMap<>();
						ApplicationUtil.getSubComponents(application, applicationContentMap);
						if(applicationContentMap.get(Device.class) != null) {
							applicationContentMap.get(Device.class).stream().forEach(object -> {
								devicesSet.add((Device)object);
							});
						}		

					}else {
						if(mLogger.isDebugEnabled()){
							mLogger.debug("Failed  to get devices for application:"+application);
						}
					}

				} catch (Exception e) {
					mLogger.error("BMC_TS-PL000126E","Application Details:"+application,e);
				}
			}
		}

		if(mLogger.isDebugEnabled()) {
			mLogger.debug("getAllDevicesOfApplications():count-"+devicesSet.size());
			mLogger.debug("getAllDevicesOfApplications():Completed");
		}

		return devicesSet;
	}

	
	/**
	 * The union of getGroupsForApplication(app.getId(), null) over the user's applications,
	 * meaning the groups linked through refGroupApp, with duplicates merged by the set.
	 */
	public static Set<Group> getAllGroupsOfApplications(String userDetails)  throws InvalidUserDetailsException{
		Set<Group> groupsSet = new HashSet<>();
		List<Application> applications= null;
			applications = ApplicationUtil.getAllApplications(userDetails);		
		List<Group> appsRelGroups = null;
		if(null != applications && applications.size() > 0){
			appsRelGroups = applications.stream()
					.map(app -> ApplicationUtil.getGroupsForApplication(app.getId(),null))
					.filter(list -> (null != list && list.size()>0))
					.collect(ArrayList::new, ArrayList::addAll, ArrayList::addAll);
			if(null != appsRelGroups && appsRelGroups.size() > 0 ){
				groupsSet.addAll(appsRelGroups);
			}
		}

		return groupsSet;
	}

	
	
	/**
	 * True when any privileged application has the database id given. Comparison is by
	 * String.equals, so a null id never matches.
	 */
	public static boolean isUserAllowedForCRUDOperations(String id, String userDetails) throws InvalidUserDetailsException {
		
		List<Application> appList = new ArrayList<Application>();
		boolean privilaged = false;		
		populatePrivilagedApplications(appList, userDetails);
		for (Application app : appList) {
			if(app.getId().equals(id)) {
				privilaged = true;
			}
		}		
		return privilaged;
	}
	
	/**
	 * Leaves appList unchanged when the model-fetch cache is absent. Branches are tried in order.
	 * A tenant admin gets every app of their tenant. A super admin in the provider tenant gets
	 * every app of every tenant. Any other user with unrestricted access gets the apps of their
	 * own tenant. Everyone else gets the RBAC-allowed apps of their tenant. Each check fetches the
	 * authorization profiles again.
	 */
	private static void populatePrivilagedApplications(List<Application> appList,String userDetails) throws InvalidUserDetailsException
	{
		
		if( getAppCacheForeModelFetch().isPresent() ) {
		 
			
		if(isTenantAdmin(userDetails))
		{			
			if (mLogger.isDebugEnabled ()) 
			{
				mLogger.debug("User has unrestricted access "+ userDetails);
			}
			
			String[] userDetailsSlit = splitUserDetails(userDetails);
			List<Application> apps =getAllApplicationsForTenant(userDetailsSlit[1]);
			if(apps != null && apps.size() > 0)
			{
				appList.addAll(apps);
			}
		}
		else if( isProviderAdmin(userDetails) )
        {
        	if (mLogger.isDebugEnabled ()) 
            {
                mLogger.debug("User is superAdmin "+ userDetails);
            }
            List<Application> apps =getAllApplications();
            if( apps != null && apps.size() > 0 )
            {
                appList.addAll(apps);
            }
        }
		else
		{
			
			
			// Reached with unrestricted access only by a provider-tenant user who is not a super
			// admin, because isTenantAdmin already covers every other tenant. Such a user
			// therefore gets only applications whose tenant is the provider tenant.
			if (userHasUnrestrictedAccess(userDetails))
			{
				String[] userDetailsSlit = splitUserDetails(userDetails);
				List<Application> apps =getAllApplicationsForTenant(userDetailsSlit[1]);
				if(apps != null && apps.size() > 0)
				{
					appList.addAll(apps);
				}
			}else {
			//get all the privilaged apps
			List<Application> filteredAppList = getPrevilagedApplications(userDetails);
			if(filteredAppList != null && filteredAppList.size() > 0)
			{
				appList.addAll(filteredAppList);
			}
			}
			
		}
	}
	}
	
	/**
	 * True only for a super admin whose tenant equals providerTenantName ignoring case. Bad user
	 * details throw before any profile lookup.
	 */
	public static boolean isProviderAdmin(String userDetails) throws InvalidUserDetailsException{
		String[] userDetailsSlit = splitUserDetails(userDetails);
		if( isUserSuperAdmin(userDetails) && userDetailsSlit[1].equalsIgnoreCase(providerTenantName))
    	{
			return true;
    	}
		return false;
	}
	
	public static boolean isTenantAdmin(String userDetails) throws InvalidUserDetailsException{
		return isTenantAdmin(userDetails,RBACObjectType.APPLICATION);
	}
	
	/**
	 * True when the user has unrestricted access to rbacObjectType, or is a super admin, and the
	 * user's tenant is not the provider tenant. For example, a super admin of "tenantA" is a
	 * tenant admin, while the same user in the provider tenant is not.
	 */
	public static boolean isTenantAdmin(String userDetails,RBACObjectType rbacObjectType) throws InvalidUserDetailsException{
		String[] userDetailsSlit = splitUserDetails(userDetails);
		if( (userHasUnrestrictedAccess( userDetails,rbacObjectType) || isUserSuperAdmin(userDetails)) &&
				!userDetailsSlit[1].equalsIgnoreCase(providerTenantName))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Gathers the allowed APPLICATION object ids from every profile and keeps the cached
	 * applications whose database id is among them. These are then narrowed to the user's tenant.
	 * For example, allowed {"5", "9"} with app 5 in tenant t1, app 9 in t2 and app 11 in t1 gives
	 * [app 5] for a t1 user. Null profiles give an empty list.
	 */
	private static List<Application> getPrevilagedApplications(String userDetails) throws InvalidUserDetailsException
	{
        
		 
		Cache<String,Application>  appcache = (Cache<String, Application>) getAppCacheForeModelFetch().get();
	        Stream<Application> stream = appcache.values().stream();
	        
	        Set<String> rbacPerms = new HashSet<String>();
		String[] userDetailsSplit = splitUserDetails(userDetails);
		String userName = userDetailsSplit[0].trim();
		String tenantName = userDetailsSplit[1].trim();
		
		List<AuthorizationProfile> authProfile = getAuthProfileList(userDetails);
		if( authProfile != null )
		{
			for (AuthorizationProfile authorizationProfile : authProfile) 
			{
				RBACObjectDetails allowedObjects = authorizationProfile.getAllowedObjects(RBACObjectType.APPLICATION);
				if( allowedObjects != null )
				{
					List<RBACObject> rbacObjects = allowedObjects.getRbacObjects();
					for (RBACObject rbacObject : rbacObjects) 
					{
						String id = rbacObject.getId();
						rbacPerms.add(id);
					}
				}
			}
		}
		
		java.util.function.Predicate<Application> filter = app -> app != null && rbacPerms.contains(app.getId());
		List<Application> appList = stream.filter(filter).collect(Collectors.toList());
		
		List<Application> tenantAppList = new ArrayList<Application>();
		populateApplicationsForTenant( tenantName,appList,tenantAppList);
		
		return tenantAppList;
	}
	
	/**
	 * True on the first super-admin role found in any profile. False when the profile list is null
	 * or no role qualifies.
	 */
	public static boolean isUserSuperAdmin(String userDetails)throws InvalidUserDetailsException
	{
		List<AuthorizationProfile> authProfile = getAuthProfileList(userDetails);
		if( authProfile != null )
		{
			for (AuthorizationProfile authorizationProfile : authProfile) 
			{
				List<Role> roles = authorizationProfile.getRoles();
				for (Role role : roles) 
				{
					if(role.isSuperAdmin())
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean userHasUnrestrictedAccess(String userDetails) throws InvalidUserDetailsException
	{		
		return userHasUnrestrictedAccess( userDetails,RBACObjectType.APPLICATION);
		
	}
	/**
	 * True when any single profile grants unrestricted access for the given object type. Null
	 * profiles give false.
	 */
	public static boolean userHasUnrestrictedAccess(String userDetails,RBACObjectType rbacObjectType) throws InvalidUserDetailsException
	{
		

		
		List<AuthorizationProfile> authProfile = getAuthProfileList(userDetails);
		if( authProfile != null )
		{
			for (AuthorizationProfile authorizationProfile : authProfile) 
			{
				RBACObjectDetails allowedObjects = authorizationProfile.getAllowedObjects(rbacObjectType);
				if( allowedObjects != null && allowedObjects.isUnrestrictedAccess())
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Splits and trims the user details and asks the authorization manager for the profiles of
	 * that user and tenant under a fixed component type. An AuthorizationManagerException is
	 * logged and gives null, which every caller here reads as having no rights.
	 */
	public static List<AuthorizationProfile> getAuthProfileList(String userDetails) throws InvalidUserDetailsException
	{
		String[] userDetailsSplit = splitUserDetails(userDetails);
		String userName = userDetailsSplit[0].trim();
		String tenantName = userDetailsSplit[1].trim();
		
		String COMPONENT_TYPE = "TSPS";

		IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getInstance().getAuthorizationManager();
		List<AuthorizationProfile> authProfiles = null;
		try {
			// no authorization manager (its product is absent): no profiles, so no rights
			authProfiles = authorizationManager == null ? null : authorizationManager.getAuthProfile(userName, tenantName, COMPONENT_TYPE);
		} catch (AuthorizationManagerException ame) {
			Object[] objArray = {userName,tenantName};
			mLogger.error("BMC_TS-PL000072E",objArray);	
		}
		
		return authProfiles;
	}
	
	public static String[] splitUserDetails(String userDetails) throws InvalidUserDetailsException 
	{
		String[] userDetailsSplit = new String[2];
		if(userDetails != null && userDetails.indexOf("@") != -1) 
		{
			userDetailsSplit = userDetails.split("@");
			if( userDetailsSplit.length != 2 ) 
			{
				if (mLogger.isDebugEnabled ()) 
				{
					mLogger.debug("User detail is wrong{"+ userDetails + "}");
				}
				throw new InvalidUserDetailsException("401", "User detail is wrong{"+ userDetails + "}");
			}
		} 
		else 
		{
			if (mLogger.isDebugEnabled ()) 
			{
				mLogger.debug("User detail is wrong{"+ userDetails + "}");
			}
			throw new InvalidUserDetailsException("401", "User detail is wrong{"+ userDetails + "}");
		}
		return userDetailsSplit;
	}
	
	public static boolean checkIfUserHasAllAppsViewPerm(String userDetails) throws InvalidUserDetailsException {
		
		// Each of these checks passes one permission name and a category selector to
		// checkForPermissionString. Super admins always pass.
		return checkForPermissionString(userDetails, "view_all_applications","Application");
	}
	
	public static boolean checkIfUserHasAppMonitoringPerm(String userDetails) throws InvalidUserDetailsException {		
		return checkForPermissionString(userDetails, "view_all_tabs_for_an_application","Application");
	}
	
	public static boolean checkIfUserHasAppConfViewListPerm(String userDetails) throws InvalidUserDetailsException {
		
		return checkForPermissionString(userDetails, "view_application_configuration_list","Application");
	}
	
	public static boolean checkIfUserHasAppConfViewPerm(String userDetails) throws InvalidUserDetailsException {
		
		return checkForPermissionString(userDetails, "view_application_configuration","Application");
	}
	
	public static boolean checkIfUserHasAppConfEditPerm(String userDetails) throws InvalidUserDetailsException {
		
		return checkForPermissionString(userDetails, "edit_application_configuration","Application");
	}
	
	public static boolean checkIfUserHasManageGroupPerm(String userDetails) throws InvalidUserDetailsException
    {
        return checkForPermissionString(userDetails,"manage_group","Group");
    }


	
	/**
	 * A super admin passes at once. Otherwise every role of every profile is scanned. For type
	 * "Application" the permission must sit under the presentation category key, and for any other
	 * type under "Infrastructure", matched by exact name. Null profiles or roles give false, and
	 * the scan keeps going after a match.
	 */
	private static boolean checkForPermissionString(String userDetails,String permissionString,String type ) throws InvalidUserDetailsException {
		
		
		if(isUserSuperAdmin(userDetails)) {
			return true;
		}		
		
		List<AuthorizationProfile> authProfiles = getAuthProfileList(userDetails);
		Boolean hasPermission = false;		
		
		if (authProfiles != null) {
			for (AuthorizationProfile authProfile : authProfiles) {
				
				List<Role> roles = authProfile.getRoles();
				
				if ( roles != null )
				{
					for (Role role : roles)
					{
						Map<String, Set<Permission>> categorizedPermissions = role.getCategorizedPermissions();
						
						if(type.equals("Application")) {
							
							if (categorizedPermissions != null && categorizedPermissions.get("TrueSight Presentation") != null) {
								
								Set<Permission> permissions = categorizedPermissions.get("TrueSight Presentation");
								
								if (permissions != null) {
									
									for (Permission permission : permissions) {
										if (permissionString.equals(permission.getName())) {
											hasPermission = true;
										}
									}								
								}
								
							}							
						}
						else { //group checking 
							
							if (categorizedPermissions != null && categorizedPermissions.get("Infrastructure") != null) {
								
								Set<Permission> permissions = categorizedPermissions.get("Infrastructure");
								
								if (permissions != null) {
									
									for (Permission permission : permissions) {
										if (permissionString.equals(permission.getName())) {
											hasPermission = true;
										}
									}								
								}								
							}						
						}						
					}
				}
				
			}
		}
		
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("userDetails : "+ userDetails+" , permissionString : "+permissionString +" ,hasPermission : "+hasPermission);
		}			
		
		return hasPermission;
	}
	/**
	 * Throws InvalidUserDetailsException with code "403" when the database id is not in the
	 * model-fetch cache. Otherwise the Application overload decides.
	 */
	public static void checkIfUserHasAppAccess(String userDetails,String id) throws InvalidUserDetailsException
	{
		Application app = getApplicationForDBId( id);
		if( app == null )
		throw new InvalidUserDetailsException("403", "Application doesn't exist for the id {"+id+"}");
		checkIfUserHasAppAccess(userDetails, app);
	}
	
	/**
	 * Returns normally when access is allowed and throws with code "403" when it is not. Provider
	 * admins always pass. A tenant admin or unrestricted user passes without a list check only
	 * when their tenant equals the app's tenant, compared case-sensitively here. Everyone else
	 * needs the app to be in their privileged list. For example, a tenant admin of t1 asking for a
	 * t2 app falls to the list check, which holds only t1 apps, so it throws.
	 */
	public static void checkIfUserHasAppAccess(String userDetails,Application app) throws InvalidUserDetailsException
	{
		List<Application> privilegedAppList = new ArrayList<Application>();
		String[] userDetailsSplit=splitUserDetails(userDetails);
		if (isProviderAdmin(userDetails)) {
				return;
		} else if ((!isTenantAdmin(userDetails) && !userHasUnrestrictedAccess(userDetails))
				|| !userDetailsSplit[1].equals(app.getTenantId())) {
			populatePrivilagedApplications( privilegedAppList, userDetails);
			if (!privilegedAppList.contains(app))
			{
				throw new InvalidUserDetailsException("403", "Unauthorized Access to{"+userDetails+"}");
			}
		}
		
	}
	
	/**
	 * True for a super admin in the provider tenant, or for a user granted unrestricted access to
	 * both devices and groups.
	 */
	public static boolean checkUserForGroupUnrestrictedAccess(String userDetails) throws InvalidUserDetailsException {
        
        String[] userDetailsSplit = splitUserDetails(userDetails);
        if (isUserSuperAdmin(userDetails) ) {
            if(userDetailsSplit[1].equalsIgnoreCase(providerTenantName)) {
                return true;
            }
        }
        
        if(unRestrictedAccessToGroup(userDetails))
            return true;
        
        return false;
   }
	
	/**
	 * Both unrestricted grants must come from the same profile. Device access from one profile and
	 * group access from another gives false.
	 */
	public static boolean unRestrictedAccessToGroup(String userDetails) throws InvalidUserDetailsException {
        List<AuthorizationProfile> authProfile = getAuthProfileList(userDetails);
        if(authProfile != null) {
            for(AuthorizationProfile authorizationProfile : authProfile) {
                RBACObjectDetails allowedDevObjects = authorizationProfile.getAllowedObjects(RBACObjectType.DEVICE);
                RBACObjectDetails allowedGroupObjects = authorizationProfile.getAllowedObjects(RBACObjectType.GROUP);  
                if(allowedDevObjects != null && allowedDevObjects.isUnrestrictedAccess() && 
                        allowedGroupObjects != null && allowedGroupObjects.isUnrestrictedAccess()) {
                    return true;
                }
            }
        }   
        return false;
   }
	
	/**
	 * Rebuilds references for each provider key in the application cache through
	 * updateReferenceCollection(String).
	 */
	public static void updateReferenceCollectionForAllProviders() {
		
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				for (Iterator iterator = appCache.keySet().iterator(); iterator.hasNext();) {
					String  providerId = (String ) iterator.next();
					updateReferenceCollection(providerId);
				}
			}
		}
	}
	public static void deleteDeviceForApplication(Application app) {	
	}
	
	public static String getApplicationUrlString(Application app){
		if ( app != null )
			return appUrlPrefix + app.getId() ;		
		return "";
	}
	
	/**
	 * Collects the nodes of every application of every provider. Applications without nodes add
	 * nothing.
	 */
	public static List<ApplicationNode> getAppNodesForEventImpactAnalysis() {
		
		List<ApplicationNode> appNodes = new ArrayList<ApplicationNode>();
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				for (Iterator iterator = appCache.keySet().iterator(); iterator.hasNext();) {
					String  providerId = (String ) iterator.next();
					if(appCache.get(providerId) != null) {
						List<Application> providerApps = appCache.get(providerId).getApplicationList();
						for(Application app : providerApps) {
							List<ApplicationNode> providerAppNodes = appCache.get(providerId).getAppNodes().get(app.getAppId());
							if( null != providerAppNodes && providerAppNodes.size()> 0) {
								appNodes.addAll(providerAppNodes);
							}
						}					
					}
				}
			}
		}
		return appNodes;
	
	}
	
	/**
	 * Keeps the nodes of the listed appIds under one provider. Matching uses List.contains, so
	 * order and duplicates in appIds do not matter.
	 */
	public static List<ApplicationNode> getAppNodesForApps(String providerId,List<String> appIds)
	{
		List<ApplicationNode> appNodes = new ArrayList<ApplicationNode>();
		
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				if(appCache.get(providerId) != null) {
					List<Application> providerApps = appCache.get(providerId).getApplicationList();
					for(Application app : providerApps) {
						if(appIds.contains(app.getAppId()))
						{
							List<ApplicationNode> providerAppNodes = appCache.get(providerId).getAppNodes().get(app.getAppId());
							if( null != providerAppNodes && providerAppNodes.size()> 0) {
								appNodes.addAll(providerAppNodes);
							}
						}						
					}
				}
			}
		}
		return appNodes;
	
	}
	
	/**
	 * The application must exist for appDBId, because its provider and appId are read without a
	 * null check. If several nodes share the node id, the last one wins. The result is null when
	 * none matches.
	 */
	public static ApplicationNode getAppNode(String appDBId,String appNodeId) {
		
		Application app = getApplicationForDBId(appDBId);
		String providerId = app.getProviderId();
		String appId = app.getAppId();
		
		ApplicationNode appNode = null;
		
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				if(appCache.get(providerId) != null) {
						List<ApplicationNode> appNodes = appCache.get(providerId).getAppNodes().get(appId);
							if( null != appNodes) {
								for(ApplicationNode node : appNodes) {
									if(appNodeId.equals(node.getAppNodePK().getNodeId()))
									{
										appNode = node;
									}
								}
							}
					}
				}
			}
		
		return appNode;
	}
	
	/**
	 * Null when the cache or provider entry is absent. An empty list when the provider is cached
	 * but the app has no nodes.
	 */
	public static List<ApplicationNode> getAppNodesForApp(String providerId,String appId)
	{
		List<ApplicationNode> appNodes = null;
		
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				if(appCache.get(providerId) != null) {
						appNodes = appCache.get(providerId).getAppNodes().get(appId);
							if( appNodes == null) {
								appNodes = new ArrayList<>();
							}
					}
				}
			}
		return appNodes;
				
	}
	
	
	/**
	 * Maps node id to APM node ids for one app, giving an empty map when the cache, the provider
	 * or the app entry is missing.
	 */
	public static Map<String,List<String>> getAppToAPMNodesForApp(String providerId,String appId){
		
		Map<String,List<String>> appNodeToAPmNodes = new HashMap<>();
		
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				if(appCache.get(providerId) != null) {
					appNodeToAPmNodes = appCache.get(providerId).getAppNodeToAPMNodes().get(appId);
							if( appNodeToAPmNodes == null) {
								appNodeToAPmNodes = new HashMap<>();
							}
					}
				}
			}
		
		return appNodeToAPmNodes;
		
	}
	
	/**
	 * Gives an empty list when the cache or provider is missing. Gives null when the app has a map
	 * but no entry for appNodeId, because the Map.get result is returned as is.
	 */
	public static List<String> getAPMNodesForAppNode(String appDBId,String appNodeId) {
		Application app = getApplicationForDBId(appDBId);
		List<String> apmNodes = new ArrayList<>();
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				if(appCache.get(app.getProviderId()) != null) {
					Map<String,List<String>> appNodeToAPmNodes = appCache.get(app.getProviderId()).getAppNodeToAPMNodes().get(app.getAppId());
					if(appNodeToAPmNodes != null) {
						apmNodes = appNodeToAPmNodes.get(appNodeId);
					}
				}
			}
		}
		return apmNodes;
	}
	
	/**
	 * Returns "" unless an APM node with that id has a numeric device id. The device's DNS name
	 * then comes from DevicesDao, and later matches overwrite earlier ones. The provider comes
	 * from the application, not from the providerId argument. A non-numeric device id is logged
	 * and leaves "".
	 */
	public static  String getDeviceAssociatedToAPMNode(String providerId,String appDBId,String apmNodeId) {
		String deviceDnsName = "";
		Application app = getApplicationForDBId(appDBId);
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				if(appCache.get(app.getProviderId()) != null) {
					List<APMNode> apmNodes = appCache.get(app.getProviderId()).getApmNodeList();
					for(APMNode apmNode : apmNodes) {
						if(apmNode.getApmNodeId() != null && apmNode.getApmNodeId().equals(apmNodeId) ) {
							if(apmNode.getDeviceId() != null) {
								try {
									Integer devDbId = Integer.parseInt(apmNode.getDeviceId());
									deviceDnsName = DevicesDao.getInstance().getDeviceDNSNameForID(devDbId);
								}
								catch (NumberFormatException nfe) {
									mLogger.error("Exception while parsing device id associated to APM node : "+apmNode.getApmNodeId());
								}
							}
						}
					}
				}
			}
		}
		return deviceDnsName;
	}
	
	/**
	 * The first application under componentId whose appId matches. Null when either argument is
	 * null, the provider is absent, or nothing matches.
	 */
	public static Application getApplication(String componentId,String appId){
		if(componentId != null && appId != null){
			if(getComponentApplicationsCache().isPresent()) {
				Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
				if (appCache != null){
					if(appCache.get(componentId) != null){
						List<Application> providerApps = appCache.get(componentId).getApplicationList();
						for(Application app : providerApps){
							if(appId.equals(app.getAppId())){
								return app;
							}
						}
					}
				}
			}
		}
		else {
			return null;
		}
		return null;
	}
	
	
	/**
	 * The provider's applications whose appId appears in appIds, in the provider list's order.
	 * Empty when the provider is not cached.
	 */
	public static List<Application> getApplications(String providerId,List<String> appIds){
		
		List<Application> apps = new ArrayList<Application>();
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null ) {
				if(appCache.get(providerId) != null) {
					List<Application> providerApps = appCache.get(providerId).getApplicationList();
					for(Application app : providerApps) {
						if(appIds.contains(app.getAppId()))
						{
							apps.add(app);
						}						
					}
				}
			}
		}
		
		return apps;
		
	}
	
	
	
	
	
	/**
	 * Rebuilds references for the applications of one provider. Does nothing when the cache or
	 * provider entry is missing.
	 */
	public static void updateReferenceCollection(String providerId){
		
		if(getComponentApplicationsCache().isPresent()) {
			Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
			if (appCache != null  && appCache.get(providerId) != null) {
				updateReferenceCollection(appCache.get(providerId).getApplicationList());					
			}
		}
		
	}
	
	/**
	 * Iterates over a copy of the pending keys, so removing entries inside the loop is allowed on
	 * the HashMap. Each added group that was pending is linked to its remembered node, and to the
	 * node's application, found by the node's primary-key id. The pending entry is then removed,
	 * so a group is linked only once.
	 */
	public static void addedGroupsForRefColUpdate(Set<GroupKey> addedGroups) {
		if(mLogger.isDebugEnabled()) {
			mLogger.debug("Added groups "+addedGroups+" and size is "+addedGroups.size());
		}
		
		if( missingGroupToAppNodeMap.keySet().size() > 0 && addedGroups != null && addedGroups.size() > 0) {
			Set<GroupKey> missingGroups = new HashSet<>(missingGroupToAppNodeMap.keySet());
			for(GroupKey grpKey : missingGroups) {
				if(addedGroups.contains(grpKey)) {
					Group group = GroupsDao.getInstance().getGroup(grpKey);
					ApplicationNode appNode = missingGroupToAppNodeMap.get(grpKey);
					if(mLogger.isDebugEnabled()) {
						mLogger.debug("Removing group "+grpKey+" from missingGroupToAppNode entry");
					}
					missingGroupToAppNodeMap.remove(grpKey);
					refGroupAppNode.addReference(group, appNode);
					Application app = getApplicationForDBId(appNode.getAppNodePK().getId());
					refGroupApp.addReference(group, app);
				}
				
			}
		}
	}
	
	/**
	 * Only adds links, and never removes any, so removals must go through
	 * updateReferenceCollectionForDeletedAppDestn. Each node is linked to its app first. DEVICE
	 * content links the device, if found by its numeric id, to the node and the app. GROUP content
	 * is parsed as "server+group" or a bare group id with server 0, so "3+G17" gives (3, "G17")
	 * and "G17" gives (0, "G17"). A found group is linked along with its contents, while a missing
	 * one is parked in missingGroupToAppNodeMap. Any other type is linked through the node's APM
	 * nodes to their devices.
	 */
	public static void updateReferenceCollection(Collection<Application> applns){
		
		if(applns != null && applns.size() > 0) {	
			for (Application app : applns) {	
				
				Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
				String providerId = app.getProviderId(); 
				if (appCache != null  && appCache.get(providerId) != null) {
					List<ApplicationNode> appNodesLst = appCache.get(providerId).getAppNodes().get(app.getAppId());	
					if(appNodesLst != null && appNodesLst.size() > 0){
						for (ApplicationNode appNode : appNodesLst){							
							refAppNodeApp.addReference(appNode, app);
							if (appNode.getApplicationNodeContent().getContentType().equals(AppContextEnums.ContentType.DEVICE)){
								if(appNode.getApplicationNodeContent().getContentId() != null) {
									DevicesDao.getInstance().getDevice(Integer.parseInt(appNode.getApplicationNodeContent().getContentId())).ifPresent(dev -> {
										refDevAppNode.addReference(dev, appNode);
										refDevApp.addReference(dev, app);
									});
								}
							} else if(appNode.getApplicationNodeContent().getContentType().equals(AppContextEnums.ContentType.GROUP)) {								
								String groupKey = appNode.getApplicationNodeContent().getContentId() ;
								if(groupKey != null) {
									String[] keys = groupKey.split("\\+");
									Group group = null;
									GroupKey grpKey = null;
									if(keys.length > 1) {
										grpKey = new GroupKey(Integer.parseInt(keys[0]), keys[1]);
										group = GroupsDao.getInstance().getGroup(grpKey);
									}
									else {
										grpKey = new GroupKey(0, keys[0]);
										group = GroupsDao.getInstance().getGroup(grpKey);
									}
									if(group != null) {
										refGroupAppNode.addReference(group, appNode);
										refGroupApp.addReference(group, app);
										updateOtherReferencsForGroupAdded(group); //get contents of group and add them
									}else {
										if(mLogger.isDebugEnabled()) {
											mLogger.debug("Missing group as "+grpKey+" , Application node is ("+appNode.getAppNodePK().getId()+","+appNode.getAppNodePK().getNodeId()+")");
										} 
										missingGroupToAppNodeMap.put(grpKey, appNode); 
									}
								}
							} else {
								
								if(appCache.get(app.getProviderId()) != null){
									if(appCache.get(app.getProviderId()).getAppNodeToAPMNodes().get(app.getAppId()) != null){
										if(appCache.get(app.getProviderId()).getAppNodeToAPMNodes().get(app.getAppId()).get(appNode.getAppNodePK().getNodeId()) != null){
											for (String strApmNode : appCache.get(app.getProviderId()).getAppNodeToAPMNodes().get(app.getAppId()).get(appNode.getAppNodePK().getNodeId())) {
												for (APMNode apmNode : appCache.get(app.getProviderId()).getApmNodeList()) {
													if(apmNode.getApmNodeId().equals(strApmNode)){
														refAppNodeApmNode.addReference(appNode, apmNode);
														if(apmNode.getDeviceId() != null) {
															DevicesDao.getInstance().getDevice(Integer.parseInt(apmNode.getDeviceId())).ifPresent(dev -> {
																refDevAPMNode.addReference(dev, apmNode);
																refDevAppNode.addReference(dev, appNode);
																refDevApp.addReference(dev, app);
															});
														}
													}
												}
											}
										}
									}
								}
								
							}
						}
					}
					// Only writes debug output listing the devices now linked to the application.
					if( null != refDevApp ){
						Collection<Device> listDev = refDevApp.getSourceReferences(app);
						if( listDev != null )
						{
							for (Device adev : listDev)
							{
								if(mLogger.isDebugEnabled()) {
									mLogger.debug("RefDevApp (Application,Device) "+app.getDisplayName()+" "+adev.getDeviceDisplayName());
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Links each DEVICE content's device, if DevicesDao finds it, to the group in refDevGroup.
	 * Links each MOINSTANCE content key to the group in refTSMOKeyGroup. An MO key has the form
	 * "server+moKey": "2+K" gives TSMOKey(2, MOKey.valueOf("K")), and a key without "+" throws
	 * ArrayIndexOutOfBoundsException. Child groups are not visited.
	 */
	public static void updateOtherReferencsForGroupAdded(Group group) {
		if(group == null)
			return;
		Set<GroupContents> groupContents = group.getGroupContents();
		if(groupContents != null && groupContents.size() > 0) {
			Predicate<GroupContents> grpDevPred = (grpContent) -> grpContent.getContentType().equals(AppContextEnums.GroupContentType.DEVICE);
			Set<GroupContents> devGrpContents = groupContents.stream().filter(grpDevPred).collect(Collectors.toSet());
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Group :"+group.getGroupName()+" has device contents :"+devGrpContents);
			}
			if(devGrpContents != null && devGrpContents.size() > 0){
				devGrpContents.forEach((grpContent) -> {
					if(grpContent.getContentKey() != null) {
						DevicesDao.getInstance().getDevice(grpContent.getContentKey()).ifPresent(dev -> refDevGroup.addReference(dev, group)); 
					}
				});
			}
			Predicate<GroupContents> grpMOPred = (grpContent) -> grpContent.getContentType().equals(AppContextEnums.GroupContentType.MOINSTANCE);
			Set<GroupContents> moGrpContents = groupContents.stream().filter(grpMOPred).collect(Collectors.toSet());
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Group :"+group.getGroupName()+" has device contents :"+moGrpContents);
			}
			if(moGrpContents != null && moGrpContents.size() > 0){
				moGrpContents.forEach((grpContent) -> {
					if(grpContent.getContentKey() != null) {
						String[] key =  grpContent.getContentKey().split("\\+");
						TSMOKey tsmokey = new TSMOKey(Integer.parseInt(key[0]), MOKey.valueOf(key[1]));
						refTSMOKeyGroup.addReference(tsmokey, group);
					}
				});
			}
		}
	}
	
	/**
	 * Removes every device and MO link that points to the group. Each source collection is copied
	 * before the loop, so deleting from the reference collection cannot disturb the iteration.
	 */
	public static void updateOtherReferencsForGroupDeleted(Group group) {
		if(group == null) {
			return;
		}
		
		//get all device collection and del. them
		
		if(refDevGroup != null) {
			Collection<Device> devColl = refDevGroup.getSourceReferences(group);
			if(null != devColl && devColl.size() > 0) {
				Collection<Device> devCollCopy = new ArrayList<>();
				devCollCopy.addAll(devColl);
				if(null != devCollCopy && devCollCopy.size() > 0) {
					devCollCopy.forEach(dev -> {
						if(mLogger.isDebugEnabled())
							mLogger.debug("Deleting device : "+dev.getDeviceDisplayName()+" to group : "+group.getGroupName()+" reference");
						refDevGroup.deleteReference(dev, group);
					});
				}
			}
		}
		
		//get all mo collection and del. them
		
		if( refTSMOKeyGroup != null ) {
			Collection<TSMOKey> tsmokeyColl = refTSMOKeyGroup.getSourceReferences(group);
			if(tsmokeyColl != null && tsmokeyColl.size() > 0) {
				Collection<TSMOKey> tsmokeyCollCopy = new ArrayList<>();
				tsmokeyCollCopy.addAll(tsmokeyColl);
				if(tsmokeyCollCopy != null && tsmokeyCollCopy.size() > 0) {
					tsmokeyCollCopy.forEach(tsmokey -> {
						if(mLogger.isDebugEnabled()) {
							mLogger.debug("Deleting mo : "+tsmokey.getMoKey()+" to group : "+group.getGroupName()+" reference");
						}
						refTSMOKeyGroup.deleteReference(tsmokey, group);
					});
				}
			}
		}
	}
	
	/**
	 * Removes device or MO links for the listed content keys, parsed the same way as in
	 * updateOtherReferencsForGroupAdded. Other content types are ignored, and devices unknown to
	 * DevicesDao are skipped.
	 */
	public static void deleteDevAndMOReferencsForGroup(Group group,List<String> grpContentKey,AppContextEnums.GroupContentType grpContentType) {
		if(grpContentType.equals(AppContextEnums.GroupContentType.DEVICE)) {
			grpContentKey.stream().forEach((contentKey) -> {
				if( contentKey != null) {
					DevicesDao.getInstance().getDevice(contentKey).ifPresent((dev) -> {
						if( refDevGroup != null ) {
							refDevGroup.deleteReference(dev, group);
						}
					}); 
				}
			});
		}else if(grpContentType.equals(AppContextEnums.GroupContentType.MOINSTANCE)) {
			grpContentKey.stream().forEach((contentKey) -> {
				if( contentKey != null) {
					String[] key =  contentKey.split("\\+");
					TSMOKey tsmoKey = new TSMOKey(Integer.parseInt(key[0]), MOKey.valueOf(key[1]));
					refTSMOKeyGroup.deleteReference(tsmoKey, group);
				}
			});
		}
	}
	
	/**
	 * Adds device or MO links for the listed content keys. It is the counterpart of
	 * deleteDevAndMOReferencsForGroup, with the same key parsing and the same skipping of unknown
	 * devices.
	 */
	public static void addDevAndMOReferencsForGroup(Group group,List<String> grpContentKey,AppContextEnums.GroupContentType grpContentType) {
		if(grpContentType.equals(AppContextEnums.GroupContentType.DEVICE)) {
			grpContentKey.stream().forEach((contentKey) -> {
				if( contentKey != null) {
					DevicesDao.getInstance().getDevice(contentKey).ifPresent(dev -> refDevGroup.addReference(dev, group)); 
				}
			});
		}else if(grpContentType.equals(AppContextEnums.GroupContentType.MOINSTANCE)) {
			grpContentKey.stream().forEach((contentKey) -> {
				if( contentKey != null) {
					String[] key =  contentKey.split("\\+");
					TSMOKey tsmoKey = new TSMOKey(Integer.parseInt(key[0]), MOKey.valueOf(key[1]));
					refTSMOKeyGroup.addReference(tsmoKey, group);
				}
			});
		}
	}
	/**
	 * Fetches all users of the tenant and compares user ids with case-sensitive equals. An empty
	 * or null user set gives false.
	 */
	public static boolean checkIfUserExistInSSO(String user,String tenant,SSOService ssoService) throws AtriumSSOException{
		Set<GroupUsersTO> groupUsers = ssoService.getAllSSOUsers(tenant);
		if(groupUsers != null && groupUsers.size() > 0) {
			for(GroupUsersTO userTo : groupUsers ) {
				if(userTo.getUserId().equals(user)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Notifies NotificationManager only when the application has a non-blank associated CI.
	 */
	public static void deleteIncidentEventForApp(Application app) {
		String associatedCi = app.getAssociatedCI();
		if (associatedCi != null && associatedCi.trim().length() > 0) {
			NotificationManager.getInstance().applicationDeleted(app);
		}
	}
	/**
	 * This method will be used to update the reference collection for all the added application node relationships to given application
	 * @param appNodeList
	 * @param app
	 */
	public static void updateReferenceCollectionForAddedAppDestn(List<ApplicationNode> appNodeList,Application app) {
		if(appNodeList != null && appNodeList.size() > 0) {
			appNodeList.forEach((appNode) -> {
				refAppNodeApp.addReference(appNode, app);
				ApplicationNodeContent appNodeContent = appNode.getApplicationNodeContent();
				// Null content counts as UNKNOWN, so such a node gets only its node-to-app link.
				// APM-type nodes also get no device links in this method, and a group that is not
				// found is skipped rather than parked in missingGroupToAppNodeMap.
				AppContextEnums.ContentType contentType = appNodeContent != null ? appNodeContent.getContentType() : AppContextEnums.ContentType.UNKNOWN;
				if(contentType != null && contentType.equals(AppContextEnums.ContentType.DEVICE)) {
					String deviceId = appNode.getApplicationNodeContent().getContentId();
					if(deviceId != null) {
						DevicesDao.getInstance().getDevice(Integer.parseInt(deviceId)).ifPresent(dev -> {
							refDevApp.addReference(dev, app);
							refDevAppNode.addReference(dev, appNode);
						});
					}
				}
				else if( contentType != null && contentType.equals(AppContextEnums.ContentType.GROUP) ){
					String groupKey = appNode.getApplicationNodeContent().getContentId();
					if(groupKey != null) {
						String[] keys = groupKey.split("\\+");
						Group group = null;
						if(keys.length > 1) {
							group = GroupsDao.getInstance().getGroup(Integer.parseInt(keys[0]), keys[1]);
						}
						else {
							group = GroupsDao.getInstance().getGroup(0, keys[0]);
						}
						if( group != null ) {
							refGroupApp.addReference(group, app);
							refGroupAppNode.addReference(group, appNode);
							updateOtherReferencsForGroupAdded(group);
						}
					}
				}
			});
		}
	}
	/**
	 * This method will be used to update the reference collection for all the deleted application node relationships to given application
	 * @param appNodeList
	 * @param app
	 */
	public static void updateReferenceCollectionForDeletedAppDestn(List<ApplicationNode> appNodeList,Application app) {
		if(appNodeList != null && appNodeList.size() > 0) {
			appNodeList.forEach((appNode) -> {
				refAppNodeApp.deleteReference(appNode, app);
				ApplicationNodeContent appNodeContent = appNode.getApplicationNodeContent();
				AppContextEnums.ContentType contentType = appNodeContent != null ? appNodeContent.getContentType() : AppContextEnums.ContentType.UNKNOWN;
				if(contentType != null && contentType.equals(AppContextEnums.ContentType.DEVICE)) {
					String deviceId = appNode.getApplicationNodeContent().getContentId();
					if(deviceId != null) {
						DevicesDao.getInstance().getDevice(Integer.parseInt(deviceId)).ifPresent(dev -> {
							refDevApp.deleteReference(dev, app);
							refDevAppNode.deleteReference(dev, appNode);
						});
					}
				}
				else if( contentType != null && contentType.equals(AppContextEnums.ContentType.GROUP) ){
					String groupKey = appNode.getApplicationNodeContent().getContentId();
					if(groupKey != null) {
						String[] keys = groupKey.split("\\+");
						Group group = null;
						if(keys.length > 1) {
							group = GroupsDao.getInstance().getGroup(Integer.parseInt(keys[0]), keys[1]);
						}
						else {
							group = GroupsDao.getInstance().getGroup(0, keys[0]);
						}
						if( group != null ) {
							// Device and MO links of the group are dropped only when the node
							// being removed is its last node reference. The count is taken before
							// the deletion. For example, a group linked to nodes N1 and N2 has
							// size 2 when N1 is removed, so its device links stay.
							boolean updateOtherReferences = false;
							if( refGroupAppNode.getDestinationReferences(group) != null && refGroupAppNode.getDestinationReferences(group).size() == 1 ) {
								updateOtherReferences = true;
							}
							refGroupApp.deleteReference(group, app);
							refGroupAppNode.deleteReference(group, appNode);
							if(updateOtherReferences) {
								updateOtherReferencsForGroupDeleted(group);
							}
						}
					}
				}
				else {
					// Undoes the APM links that updateReferenceCollection adds for non-device,
					// non-group nodes: node to APM node, device to APM node, device to node, and
					// device to app.
					Cache<String,ComponentApplications> appCache = (Cache<String, ComponentApplications>) getComponentApplicationsCache().get();
					if (appCache != null  && appCache.get(app.getProviderId()) != null) {
						if(appCache.get(app.getProviderId()) != null){
							if(appCache.get(app.getProviderId()).getAppNodeToAPMNodes().get(app.getAppId()) != null){
								if(appCache.get(app.getProviderId()).getAppNodeToAPMNodes().get(app.getAppId()).get(appNode.getAppNodePK().getNodeId()) != null){
									for (String strApmNode : appCache.get(app.getProviderId()).getAppNodeToAPMNodes().get(app.getAppId()).get(appNode.getAppNodePK().getNodeId())) {
										for (APMNode apmNode : appCache.get(app.getProviderId()).getApmNodeList()) {
											if(apmNode.getApmNodeId().equals(strApmNode)){
												refAppNodeApmNode.deleteReference(appNode, apmNode);
												if(apmNode.getDeviceId() != null) {
													DevicesDao.getInstance().getDevice(Integer.parseInt(apmNode.getDeviceId())).ifPresent(dev -> {
														refDevAPMNode.deleteReference(dev, apmNode);
														refDevAppNode.deleteReference(dev, appNode);
														refDevApp.deleteReference(dev, app);
													});
												}
											}
										}
									}
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * These getters return the shared reference collections themselves. Changes made through them
	 * are seen by every method here.
	 */
	public static ReferenceCollection<Device,APMNode> getRefDevAPMNode() {
		return refDevAPMNode;
	}

	public static ReferenceCollection<Device,ApplicationNode> getRefDevAppNode() {
		return refDevAppNode;
	}

	public static ReferenceCollection<Device,Application> getRefDevApp() {
		return refDevApp;
	}

	public static ReferenceCollection<Group,ApplicationNode> getRefGroupAppNode() {
		return refGroupAppNode;
	}
	
	public static ReferenceCollection<Group,Application> getRefGroupApp() {
		return refGroupApp;
	}

	public static ReferenceCollection<ApplicationNode,Application> getRefAppNodeApp() {
		return refAppNodeApp;
	}
	
	public static ReferenceCollection<Device,Group> getRefDevGroup(){
		return refDevGroup;
	}

	public static ReferenceCollection<TSMOKey,Group> getRefMoGroup() {
		return refTSMOKeyGroup;
	}
	
	public static ReferenceCollection<ApplicationNode,APMNode> getRefAppNodeApmNode() {
		return refAppNodeApmNode;
	}
	
	 /**
	  * Concatenates the results for each service id. getApplicationsForService never returns null,
	  * so addAll is always safe.
	  */
	 public static Collection<Application> getApplicationsForServices(
	    		List<String> serviceIds) {
	    	Collection<Application> resultAppsList = new ArrayList<Application>();
	    	if(null != serviceIds && serviceIds.size() > 0) {
				for(String serviceId : serviceIds) {
			    	Collection<Application> appsList = ApplicationUtil.getApplicationsForService(serviceId);
			    	resultAppsList.addAll(appsList);
				}
	    	} 
	    	return resultAppsList;
		}
	 
	 /**
	  * Builds a new Application field by field from the getter values. autoSync is not copied but
	  * derived: "ON" when the type is AUTOMATIC, otherwise "OFF". Only the listed fields are set
	  * on the copy.
	  */
	 public static Application createApplicationDeepCopy(Application origApp) {
			Application copy = new Application();
			boolean isAutomatic = AppContextEnums.ApplicationType.AUTOMATIC.equals(origApp.getApplicationtype()) ;

			copy.setId(origApp.getId());
			copy.setAppId(origApp.getAppId());
			copy.setAutoSync(isAutomatic ? "ON" : "OFF");
			copy.setDescription(origApp.getDescription());
			copy.setDisplayName(origApp.getDisplayName());
			copy.setImportance(origApp.getImportance());
			copy.setLastModifiedTime(origApp.getLastModifiedTime());
			copy.setName(origApp.getName());
			copy.setProviderId(origApp.getProviderId());
			copy.setTenantId(origApp.getTenantId());		
			copy.setSelfSeverity(origApp.getSelfSeverity());
			copy.setSeverity(origApp.getSeverity());
			copy.setSeveritySince(origApp.getSeveritySince());
			copy.setSource(origApp.getSource());		
			copy.setApplicationtype(origApp.getApplicationtype());
			copy.setComputationModel(origApp.getComputationModel());
			copy.setSynthetic(origApp.getSynthetic());
			copy.setEumApp(origApp.getEumApp());	
			copy.setAssociatedCI(origApp.getAssociatedCI());
			return copy;
		}
		
		/**
		 * The content and primary key get new objects holding the same ids and type, so changing
		 * them on the copy leaves the original's content and key as they were. The remaining
		 * fields are set from the original's getters.
		 */
		public static ApplicationNode createAppNodeDeepCopy(ApplicationNode origAppNode) {
			ApplicationNode copy = new ApplicationNode();
			

			ApplicationNodeContent appNodeContent = new ApplicationNodeContent();
			appNodeContent.setContentId(origAppNode.getApplicationNodeContent().getContentId());
			appNodeContent.setContentType(origAppNode.getApplicationNodeContent().getContentType());
			copy.setApplicationNodeContent(appNodeContent);
			
			ApplicationNodePK appNodePK = new ApplicationNodePK();
			appNodePK.setId(origAppNode.getAppNodePK().getId());
			appNodePK.setNodeId(origAppNode.getAppNodePK().getNodeId());
			copy.setAppNodePK(appNodePK);
			
			copy.setComputationModel(origAppNode.getComputationModel());
			copy.setCreateTime(origAppNode.getCreateTime());
			copy.setDescription(origAppNode.getDescription());
			copy.setDisplayName(origAppNode.getDisplayName());
			copy.setEventCount(origAppNode.getEventCount());
			copy.setIsCluster(origAppNode.getIsCluster());
			copy.setLastModifiedTime(origAppNode.getLastModifiedTime());
			copy.setName(origAppNode.getName());
			copy.setPropagatedSeverity(origAppNode.getPropagatedSeverity());
			copy.setPropagation(origAppNode.getPropagation());
			copy.setQuorumValue(origAppNode.getQuorumValue());
			copy.setSelfSeverity(origAppNode.getSelfSeverity());
			copy.setSelfTransactionStatus(origAppNode.getSelfTransactionStatus());
			copy.setSeverity(origAppNode.getSeverity());
			copy.setSource(origAppNode.getSource());

			return copy;
		}
	    /**
	     * A service id must have the form "serverId+serviceId", for example "4+S9" gives server
	     * "4" and service "S9". Other shapes give an empty list. For each related CI, the
	     * applications associated with "ciServerId+ciMcUdid" are resolved by database id. An
	     * application tied to several CIs appears once per CI.
	     */
	    public static Collection<Application> getApplicationsForService(
			String serviceId) {
		Collection<Application> resultAppsList = new ArrayList<Application>();
		if(null != serviceId && serviceId.trim().length() > 0) {
			String[] serviceDetails = serviceId.split("\\+");
			if( serviceDetails.length == 2 ) {
				String serviceid = serviceDetails[1];
				String serverId = serviceDetails[0];
				Set<CI> ciList = CIRelationUtil.getInstance().getAllCIs(serviceid, serverId);
				if( null != ciList && ciList.size() > 0 ) {
					for(CI ci : ciList ) {
						Optional<Set<String>> appsListObj = CIAssociationHelper.getInstance().getApplicationsAssociatedToCI(ci.getCiServerId()+"+"+ci.getCiMcUdid());
							if (appsListObj.isPresent()) {
								Set<String> appIdList = appsListObj.get();	
								Collection<Application> appList = ApplicationUtil.getApplications(new ArrayList<String>(appIdList));
								if(null != appList && appList.size() > 0) {
									resultAppsList.addAll(appList);
								}
							}
					}
				}
			}
		}
		return resultAppsList;
	}
	    
	/**
	 * Concatenates the per-key results. getApplicationsForCI returns an empty list for null or
	 * blank keys, never null.
	 */
	public static Collection<Application> getApplicationsForCIs(List<String> cikeys) {
		Collection<Application> resultAppsList = new ArrayList<Application>();
		if (null != cikeys && cikeys.size() > 0) {
			for(String cikeystr : cikeys) {
				Collection<Application> appsList = ApplicationUtil.getApplicationsForCI(cikeystr);
		    	resultAppsList.addAll(appsList);
			}
    	} 
		return resultAppsList;
	}
	
	/**
	 * Looks up the database ids associated with the CI key and resolves them through
	 * getApplications. Unknown ids are skipped.
	 */
	public static Collection<Application> getApplicationsForCI(String cikey) {
		Collection<Application> resultAppsList = new ArrayList<Application>();
		if (null != cikey && cikey.trim().length() > 0) {
			Optional<Set<String>> appsListObj = CIAssociationHelper.getInstance().getApplicationsAssociatedToCI(cikey);
			if (appsListObj.isPresent()) {
				Set<String> appIdList = appsListObj.get();
				Collection<Application> appList = ApplicationUtil.getApplications(new ArrayList<String>(appIdList));
				if(null != appList && appList.size() > 0) {
					resultAppsList.addAll(appList);
				}
			}	
		}
		return resultAppsList;
	}

	/**
	 * Reports the flag last set through setAppCacheInitialized, false until then.
	 */
	public static boolean isAppCacheInitialized() {
		return appCacheInitialized;
	}

	public static void setAppCacheInitialized(boolean appCacheInitialized) {
		ApplicationUtil.appCacheInitialized = appCacheInitialized;
	}
}
