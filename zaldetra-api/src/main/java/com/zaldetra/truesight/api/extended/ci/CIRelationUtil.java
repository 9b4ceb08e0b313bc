/*
 * Answers dependency questions about configuration items (CIs) by reading four Infinispan caches.
 * These are fetched once, when the singleton is built: relations keyed by consumer id, relations
 * keyed by provider id, services keyed by id, and CIs keyed by CIKey (CI id plus integer server
 * id). Public entry points first turn a service id into its CI id through getCIIdIfService. They
 * then walk from consumer to provider recursively, either through getDirectProviderNodes or
 * straight from consumerToProviderCache. Shadow CIs are swapped for the copy held under the
 * component that owns the CI's home cell. Results build up in a shared set or ServiceModel, and
 * visited sets or membership checks stop repeats on cycles.
 */
package com.zaldetra.truesight.api.extended.ci;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.appcontext.CIRelationship;
import com.zaldetra.truesight.api.dto.appcontext.Service;
import com.zaldetra.truesight.api.dto.appcontext.ServiceModel;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.event.Events;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eager singleton: every caller shares the same four cache references.
 */
public class CIRelationUtil {

    /**
     * Messages go to a fixed, named audit logger rather than one named after this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("TsimAudit");
    /**
     * Built when the class loads, so the cache lookups run once; a cache registered with
     * CachesManager afterwards is never picked up.
     */
    private static final CIRelationUtil _ciRelationCacheInstance = new CIRelationUtil();
    /**
     * Keyed by service id; also keyed by "<serverId>+<ciId>" strings in the business-service
     * lookups.
     */
    private Cache<String, Service> serviceCache = null;
    private Cache<CIKey, CI> ciCache = null;
    /**
     * Keyed by provider CI id; each value holds the relations in which that CI is the provider, so
     * it yields the CI's consumers.
     */
    private Cache<String, Set<CIRelationship>> providerToConsumerCache = null;
    /**
     * Keyed by consumer CI id; each value holds the relations in which that CI is the consumer,
     * which is what every provider walk below reads.
     */
    private Cache<String, Set<CIRelationship>> consumerToProviderCache = null;

    /**
     * Each lookup is independent: a missing cache leaves its field null and only logs a warning,
     * so construction never fails.
     */
    private CIRelationUtil() {
        Optional<Cache<?, ?>> ciProviderCachelist = CachesManager.getInstance().getCache("CI_PROVIDER_CACHE");
        if (ciProviderCachelist.isPresent()) {
            // Unchecked cast: the real key and value types are not checked here, so a mismatch
            // shows up as a ClassCastException only when an entry is used.
            providerToConsumerCache = (Cache<String, Set<CIRelationship>>) ciProviderCachelist.get();
        } else {
            LOGGER.warn("No CI Relations list found for providers. Cache is Empty.Please check TSIM registration status");
        }
        Optional<Cache<?, ?>> ciConsumerCachelist = CachesManager.getInstance().getCache("CI_CONSUMER_CACHE");
        if (ciConsumerCachelist.isPresent()) {
            consumerToProviderCache = (Cache<String, Set<CIRelationship>>) ciConsumerCachelist.get();
        } else {
            LOGGER.warn("No CI Relations list found for consumers. Cache is Empty.Please check TSIM registration status");
        }
        Optional<Cache<?, ?>> serviceCacheOptional = CachesManager.getInstance().getCache("SERVICE_CACHE");
        if(serviceCacheOptional.isPresent()) {
        	serviceCache = (Cache<String, Service>) serviceCacheOptional.get();
        } else {
        	LOGGER.warn("Service Cache is not available or it is empty. Please check TSIM registration status");
        }
        
        Optional<Cache<?, ?>> ciCacheOptional = CachesManager.getInstance().getCache("OTHER_CI_CACHE");
        if(ciCacheOptional.isPresent()) {
        	ciCache = (Cache<CIKey, CI>) ciCacheOptional.get();
        } else {
        	LOGGER.warn("Other CI Cache is not available or it is empty. Please check TSIM registration status");
        }
    }

    public static CIRelationUtil getInstance() {
        return _ciRelationCacheInstance;
    }

    /**
     * Collecting into a set of sets drops duplicates by Set.equals, so two consumers with
     * identical relation sets count once.
     */
    public Optional<Set<Set<CIRelationship>>> getAllProviderRelations() {
        if ((consumerToProviderCache != null) && (consumerToProviderCache.size() > 0)) {
            Set<Set<CIRelationship>> providerRelations = consumerToProviderCache.values().stream().collect(Collectors.toSet());
            if ((providerRelations != null) && (providerRelations.size() > 0)) {
                return Optional.of(providerRelations);
            }
        }
        return Optional.empty();
    }

    /**
     * Mirror of getAllProviderRelations, read from the provider-keyed cache.
     */
    public Optional<Set<Set<CIRelationship>>> getAllConsumerRelations() {
    	if ((providerToConsumerCache != null) && (providerToConsumerCache.size() > 0)) {
    		Set<Set<CIRelationship>> consumerRelations = providerToConsumerCache.values().stream().collect(Collectors.toSet());
    		if ((consumerRelations != null) && (consumerRelations.size() > 0)) {
    			return Optional.of(consumerRelations);
    		}
    	}
    	return Optional.empty();
    }  
    /**
     * Empty when the cache is missing or empty, the id has no entry, or its set is empty; a
     * present result is never an empty set.
     */
    public Optional<Set<CIRelationship>> getDirectConsumerRelations(String provider) {
        String providerId = getCIIdIfService(provider);
        if ((providerToConsumerCache != null) && (providerToConsumerCache.size() > 0)) {
            Set<CIRelationship> providerRelations = providerToConsumerCache.get(providerId);
            if ((providerRelations != null) && (providerRelations.size() > 0)) {
                return Optional.of(providerRelations);
            }
        }
        return Optional.empty();
    }

    public Optional<Set<CIRelationship>> getDirectProviderRelations(String consumer) {
        String consumerId = getCIIdIfService(consumer);
        if ((consumerToProviderCache != null) && (consumerToProviderCache.size() > 0)) {
            Set<CIRelationship> consumerRelations = consumerToProviderCache.get(consumerId);
            if ((consumerRelations != null) && (consumerRelations.size() > 0)) {
                return Optional.of(consumerRelations);
            }
        }
        return Optional.empty();
    }
    
    /**
     * The result is always present, possibly holding an empty set, so callers' isPresent checks
     * always pass. The root CI is added only on request, keyed with serverId parsed as an int.
     */
    public Optional<Set<CI>> getDirectProviderNodes(String consumerId, String serverId, boolean inculdeRootCI) {
    	String consumerCIId = getCIIdIfService(consumerId);
    	Set<CI> nodeList = new HashSet<>();
    	try {
    		if(inculdeRootCI) {
    			CI node = ciCache.get(new CIKey(consumerCIId, Integer.parseInt(serverId)));
    			nodeList.add(node);
    		}
    	} catch (NumberFormatException nfe) {
	      	  LOGGER.error("Error in retrieving the CI node for Id - " +consumerCIId+ "for server - "+serverId, nfe);
	    }
		if((consumerToProviderCache != null) && (consumerToProviderCache.size() > 0)) {
			Set<CIRelationship> providerRelations = consumerToProviderCache.get(consumerCIId);
			if((providerRelations != null) && (providerRelations.size() > 0)) {
				// Providers are looked up with each relation's own server id, not the serverId
				// argument. An unresolvable shadow CI is skipped, so later providers are still
				// added.
				for(CIRelationship cirel : providerRelations) {	
					CI node = ciCache.get(new CIKey(cirel.getProvider(), cirel.getServerId()));
					if(null != node) {
						if(node.isShadowComponent()) {
							node = getShadowCIDataUsingCell(node);
						}
						if(null == node) {
							continue;
						}
						nodeList.add(node);
					}
				}
			}
		}
        return Optional.of(nodeList);
    }
    
    /**
     * Builds a model of the CI and its providers down to a limited depth; any exception is logged
     * and the model filled so far is returned, possibly without the root node or expanded-node
     * map.
     */
    public  ServiceModel getModel(String consumerCiId, String serverId, int maxLevel, Map<String, Integer> expandedNodeMap) {
         ServiceModel serviceModel = new ServiceModel();
        try {
             Map<String, Integer> expandedNodeMapToReturn = new HashMap<>();
            String consumerId = getCIIdIfService(consumerCiId);
            // The walk starts at level 0; the root CI itself is added only afterwards.
            getProvidersAndConsumers(consumerId, serverId, serviceModel, 0, maxLevel, expandedNodeMap, expandedNodeMapToReturn);
            CI node = ciCache.get(new CIKey(consumerId, Integer.parseInt(serverId)));
            serviceModel.getNodes().add(node);
            serviceModel.setExpandedNodeMap(expandedNodeMapToReturn);
        } catch (NumberFormatException nfe) {
            LOGGER.error("Error in retrieving the CI node for Id - " + consumerCiId + "for server - " + serverId, nfe);
        } catch (Exception e) {
            LOGGER.error("Error in retrieving the service modal for id - " + consumerCiId + "for server - " + serverId, e);
        }
        return serviceModel;
    }


    /**
     * Unlike getModel, the id is not resolved from a service id, there is no depth limit, and the
     * root CI is never added to the model.
     */
    public ServiceModel getFullModelForNode(String consumerCiId, String serverId) {
        ServiceModel serviceModel = new ServiceModel();
        try {
            
            getAllProvidersAndConsumers(consumerCiId, serverId, serviceModel);
        } catch (NumberFormatException nfe) {
            LOGGER.error("Error in retrieving the CI node for Id - " + consumerCiId + "for server - " + serverId, nfe);
        } catch (Exception e) {
            LOGGER.error("Error in retrieving the service modal for id - " + consumerCiId + "for server - " + serverId, e);
        }
        return serviceModel;
    }

    /**
     * Each visited consumer adds all of its relations to the model before its providers are looked
     * up, so relations to providers that are skipped still appear.
     */
    private void getAllProvidersAndConsumers(String consumerCiId, String serverId, ServiceModel serviceModel)
            throws NumberFormatException {
    	Set<CIRelationship> provRelList = consumerToProviderCache.get(consumerCiId);
        if ((null != provRelList) && (provRelList.size() > 0)) {
        	serviceModel.getRelations().addAll(provRelList);
            for (CIRelationship cirel : provRelList) {
            	 // Here the provider key uses the serverId passed down, not the relation's own
            	 // server id, as getDirectProviderNodes does; deeper calls pass the found node's
            	 // server id.
            	 CIKey ciKey = new CIKey(cirel.getProvider(), Integer.parseInt(serverId));
                 CI node = ciCache.get(ciKey);
                 if(node != null){
                	 if(node.isShadowComponent()){
                		node = getShadowCIDataUsingCell(node);
            			if(null == node) {
        					// Skipping here keeps the remaining providers at this level; outer
        					// levels continue.
        					continue;
        				}
                	 }
                	
                	// A node is added before its providers are walked, so a cycle back to it stops
                	// at this check.
                	if(serviceModel.getNodes().contains(node)){
                		continue;
                	}
                    serviceModel.getNodes().add(node);
                    getAllProvidersAndConsumers(cirel.getProvider(), String.valueOf(node.getCiServerId()), serviceModel);
                 } else {
                	 if (LOGGER.isDebugEnabled()) {
                         LOGGER.debug("getAllProvidersAndConsumers: CI with key : " + ciKey.toString() + " is not available in the ciCache");
                    }
                 }
           }
        }
    }
    
    /**
     * Service id is used as given, not resolved through getCIIdIfService. The providers are
     * collected first, then the service's own CI is tested with the same severity rule.
     */
    public Set<CI> getImpactedCIs(String serviceId, String serverId, String severity) {
        Set<CI> impactedCIs = new HashSet<>();
        try {
            getImpactedCIProviders(serviceId, impactedCIs, serverId, severity);
            CI serviceNode = ciCache.get(new CIKey(serviceId, Integer.parseInt(serverId)));
            if(isNodeToAdd(serviceNode, severity)) {
            	impactedCIs.add(serviceNode);
            }
        } catch (NumberFormatException nfe) {
            LOGGER.error("Error in retrieving the service node for Id - " + serviceId + "for server - " + serverId, nfe);
        } catch (Exception e) {
            LOGGER.error("Error in retrieving the impacted CIs for id - " + serviceId + "for server - " + serverId, e);
        }
        return impactedCIs;
    }
    
    // Walks providers level by level; maxLevel 0 means no depth limit, expandedNodeMap gives per-node expand levels
    private void getProvidersAndConsumers(String consumerCiId, String serverId, ServiceModel serviceModel, int level,
            int maxLevel, Map<String, Integer> expandedNodeMap, Map<String, Integer> expandedNodeMapToReturn)
            throws NumberFormatException {
        // ++level runs only when maxLevel is non-zero, because of short-circuiting, and the early
        // return applies only without an expanded-node map. With maxLevel 2 and no map, level
        // becomes 1, so the walk proceeds.
        if (maxLevel != 0 && ++level > maxLevel && (expandedNodeMap == null || expandedNodeMap.isEmpty())) {
            return;
        }
        Set<CIRelationship> provRelList = consumerToProviderCache.get(consumerCiId);

        if ((null != provRelList) && (provRelList.size() > 0)) {
            serviceModel.getRelations().addAll(provRelList);
            for (CIRelationship cirel : provRelList) {
                CIKey ciKey = new CIKey(cirel.getProvider(), Integer.parseInt(serverId));
                CI node = ciCache.get(ciKey);
                if (node != null) {
                    if (node.isShadowComponent()) {
                        node = getShadowCIDataUsingCell(node);
    					if(null == node) {
    						// Here an unresolvable shadow CI skips only that provider. Some other
    						// walkers return instead, which drops the rest of the current level.
    						continue;
    					}
                    }
                    if (serviceModel.getNodes().contains(node)) {
                        continue;
                    }

                    serviceModel.getNodes().add(node);

                    // Recurse only when the depth is unlimited or the caller asked for this
                    // provider to be expanded; with a non-zero maxLevel and no map, only direct
                    // providers are listed.
                    if ((maxLevel == 0) || (expandedNodeMap != null && expandedNodeMap.containsKey(cirel.getProvider()))) {
                        int ciExpandLevel = maxLevel;
                        // In this branch a non-zero maxLevel means the map is non-null and holds
                        // the provider, so the get cannot fail. The provider's requested level
                        // replaces maxLevel for its subtree.
                        if (maxLevel != 0 && expandedNodeMap.containsKey(cirel.getProvider())) {
                            ciExpandLevel = expandedNodeMap.get(cirel.getProvider());

                            // Requested level 0 is echoed back, and the recursion below then runs
                            // with maxLevel 0, expanding everything under that provider. Example:
                            // map {P:0} records P→0 and walks P's whole subtree.
                            if (expandedNodeMap.get(cirel.getProvider()) == 0) {
                                expandedNodeMapToReturn.put(cirel.getProvider(), expandedNodeMap.get(cirel.getProvider()));
                            }
                        }
                        // Requested level 1 is also echoed back. For example, with map {P:1}, P is
                        // recorded as P→1, and the recursive call with maxLevel 1 lists P's direct
                        // providers but expands none of them unless they too are in the map.
                        if (ciExpandLevel == 1) {
                            expandedNodeMapToReturn.put(cirel.getProvider(), expandedNodeMap.get(cirel.getProvider()));
                        }
                        getProvidersAndConsumers(cirel.getProvider(), String.valueOf(node.getCiServerId()),
                                serviceModel, level, ciExpandLevel, expandedNodeMap, expandedNodeMapToReturn);
                    }
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("CI with key : " + ciKey.toString() + " is not available in the ciCache");
                    }
                }
            }
        }
    }
    
    /**
     * Collects ids of all providers at any depth whose class name matches the computer-system
     * class; the start CI is not tested unless a cycle reaches it again.
     */
    public Set<String> getCSCIProvidersIds(String ciid, String serverId) {
    	Set<String> csciNodeIds = new HashSet<>();
    	String id = getCIIdIfService(ciid);
    	getCSCIProvidersIds(id, csciNodeIds, serverId);
        return csciNodeIds;
    }
    
    private void getCSCIProvidersIds(String ciid, Set<String> csciNodeIds, String serverId) {
    	getCSCIProvidersIds(ciid, csciNodeIds, serverId, new HashSet<>());
    }

    private void getCSCIProvidersIds(String ciid, Set<String> csciNodeIds, String serverId, Set<String> visitedIds) {
    	Optional<Set<CI>> ciNodes = getDirectProviderNodes(ciid, serverId, false);
		if(ciNodes.isPresent()) {
			for(CI node : ciNodes.get()) {	
				if(node.isShadowComponent()) {
					node = getShadowCIDataUsingCell(node);
					if(null == node) {
						// Returning leaves only this recursion frame; the caller's loop goes on
						// with its next node.
						return;
					}
				}
				// The visited check covers every walked id, whatever its class.
				if(!visitedIds.add(node.getCiMcUdid())) {
					continue;
				}
				if(node.getCiClassName().equalsIgnoreCase("BMC_ComputerSystem")) {
					csciNodeIds.add(node.getCiMcUdid());
				}
				getCSCIProvidersIds(node.getCiMcUdid(), csciNodeIds, String.valueOf(node.getCiServerId()), visitedIds);
			}
		}
    }
    
    /**
     * The result also contains ciid exactly as passed, which may be a service id rather than the
     * resolved CI id.
     */
    public Set<String> getAllCiIds(String ciid, String serverId) {
    	Set<String> csNodeIds = new HashSet<>();
    	String id = getCIIdIfService(ciid);
    	getCIProvidersIds(id, csNodeIds, serverId);
    	csNodeIds.add(ciid);
        return csNodeIds;
    }
    
    private void getCIProvidersIds(String ciid, Set<String> csNodeIds, String serverId) {
    	Optional<Set<CI>> ciNodes = getDirectProviderNodes(ciid, serverId, false);
		if(ciNodes.isPresent()) {
			for(CI node : ciNodes.get()) {	
				if(node.isShadowComponent()) {
					node = getShadowCIDataUsingCell(node);
					if(null == node) {
						return;
					}
				}
				// The result set doubles as the visited set, so an id already collected is neither
				// added again nor walked again.
				if(csNodeIds.contains(node.getCiMcUdid())) {
					continue;
				} else {
					csNodeIds.add(node.getCiMcUdid());
				}
				getCIProvidersIds(node.getCiMcUdid(), csNodeIds, String.valueOf(node.getCiServerId()));
			}
		}
    }
    
    /**
     * A null service yields an empty set.
     */
    public Set<Service> getAllBusinessServices(Service service) {
    	Set<Service> bServices = new HashSet<>();
    	if(null != service) {
    		 bServices = getAllBusinessServices(service.getId());
    	}
    	return bServices;
    }
    // serviceId has the form "serverId+ciId"
    public Set<Service> getAllBusinessServices(String serviceId) {
    	Set<Service> bServices = new HashSet<>();
    	// Split on a literal '+': "12+abc" gives ci "abc" on server "12". Any other number of
    	// parts, including "12+", whose empty trailing part split drops, returns an empty set.
    	String[] serviceDetails = serviceId.split("\\+");
    	if(null != serviceDetails && serviceDetails.length == 2) {
    		bServices = getAllBusinessServices(serviceDetails[1], serviceDetails[0]);
    	}
    	return bServices;
    }
    /**
     * Adds the business services found among all providers, plus the service registered for the
     * start CI itself, if any.
     */
    public Set<Service> getAllBusinessServices(String ciid, String serverId) {
    	Set<Service> bServices = new HashSet<>();
    	try {
    		String id = getCIIdIfService(ciid);
			getBusinessServices(id, bServices, serverId);
			// Same "<serverId>+<ciId>" key shape as the per-node lookup in getBusinessServices.
			Service service = serviceCache.get(serverId+ "+" + id);
			if(null != service) {
				bServices.add(service);
			}
		} catch (NumberFormatException nfe) {
			LOGGER.error("Error in retrieving the CI node for Id - " + ciid + "for server - " + serverId, nfe);
		}
        return bServices;
    }
    
    private void getBusinessServices(String ciid, Set<Service> bsNodes, String serverId) {
    	getBusinessServices(ciid, bsNodes, serverId, new HashSet<>());
    }

    /**
     * Visited tracking uses CI equality, so a node is walked once even when several consumers
     * reach it.
     */
    private void getBusinessServices(String ciid, Set<Service> bsNodes, String serverId, Set<CI> visitedNodes) {
    	Optional<Set<CI>> ciNodes = getDirectProviderNodes(ciid, serverId, false);
    	if (ciNodes.isPresent()) {
    		for (CI node : ciNodes.get()) {
    			if (node.isShadowComponent()) {
                    node = getShadowCIDataUsingCell(node);
					if(null == node) {
						return;
					}
                 }
    			if(!visitedNodes.add(node)) {
    				continue;
    			}
    			// Nodes of other classes, and business services with no service entry, are still
    			// walked through to reach services further down.
    			if(node.getCiClassName().equalsIgnoreCase("BMC_BusinessService")) {
                    Service service = serviceCache.get(node.getCiServerId()+ "+" + node.getCiMcUdid());
                    if(null != service) {
                    	bsNodes.add(service);
                    }
    			}
    			getBusinessServices(node.getCiMcUdid(), bsNodes, String.valueOf(node.getCiServerId()), visitedNodes);
    		}
    	}
    }
    
    private void getImpactedCIProviders(String ciid, Set<CI> impactedCIs, String serverId, String severity) {
    	getImpactedCIProviders(ciid, impactedCIs, serverId, severity, new HashSet<>());
    }

    /**
     * Same walk as getBusinessServices, with the severity rule in place of the class test.
     */
    private void getImpactedCIProviders(String ciid, Set<CI> impactedCIs, String serverId, String severity, Set<CI> visitedNodes) {
    	Optional<Set<CI>> ciNodes = getDirectProviderNodes(ciid, serverId, false);
		if(ciNodes.isPresent()) {
			for(CI node : ciNodes.get()) {
				if(node.isShadowComponent()) {
					node = getShadowCIDataUsingCell(node);
					if(null == node) {
						return;
					}
				}
				if (!visitedNodes.add(node)) {
					continue;
				}
				if(isNodeToAdd(node, severity)) {
					impactedCIs.add(node);
				}
	            getImpactedCIProviders(node.getCiMcUdid(), impactedCIs, String.valueOf(node.getCiServerId()), severity, visitedNodes);
			    }
			}
		}
    
    /**
     * A node counts as not impacted only when all three hold: the direct-event count is the string
     * "0", maintenance mode is "NO", and manual status is "NONE". An impacted node is then kept if
     * its status equals severity, or severity is "all" and status isn't "ok". Example: status
     * "critical" with 3 events is kept for "all" or "critical", not for "major".
     */
    private Boolean isNodeToAdd(CI node, String severity) {
    	Boolean isAdd = false;
    	Boolean isImpacted = true;
    	if(node.getDirectEventsCount().equals("0") && node.getMaintenanceMode().equalsIgnoreCase("NO") && node.getManualStatus().equalsIgnoreCase("NONE")) {
    		isImpacted = false;
    	}
		if(isImpacted && (node.getStatus().equalsIgnoreCase(severity) || (severity.equalsIgnoreCase("all") && !node.getStatus().equalsIgnoreCase("ok")))) {
			isAdd = true;
		}
		
    	return isAdd;
    }
    
	 /**
	  * Maps the node's home cell to a component id, then reads the CI with the same id under that
	  * component id used as its server id. Returns null when no component exists, the lookup
	  * throws, or the cache has no entry; callers treat null as skip.
	  */
	 public CI getShadowCIDataUsingCell(CI node) {
	   	 CI shadowCI = null;
	   	 try {
				int dataProviderID = Events.getInstance().getIdforComponentByCellName(node.getCiHomeCell());
				if(ComponentsDAO.getComponentById(dataProviderID).isPresent()) {
	   			 shadowCI = ciCache.get(new CIKey(node.getCiMcUdid(), dataProviderID));
	   		 }else {
	   			 LOGGER.info("No Component available for the Cell -- "+node.getCiHomeCell());
	   		 }
			} 
			catch(ComponentManagementException e) {
				LOGGER.error("BMC_TS-PL000129E", e);
			}
	   	 
	   	 return shadowCI;
	 }
	 
	/**
	 * Service ids and CI ids share this entry point: a key found in the service cache is swapped
	 * for its CI id; anything else passes through unchanged.
	 */
	private String getCIIdIfService(String id) {
		Service service = serviceCache.get(id);
		if (null != service) {
			return service.getServiceId();
		}
		return id;
	}
	/**
	 * Same "serverId+ciId" split as getAllBusinessServices(String); any other shape returns an
	 * empty set.
	 */
	public Set<CI> getAllCIs(String serviceId) {
	    	Set<CI> csNodes = new HashSet<>();
	    	String[] serviceDetails = serviceId.split("\\+");
	    	if(null != serviceDetails && serviceDetails.length == 2) {
	    		csNodes = getAllCIs(serviceDetails[1], serviceDetails[0]);
	    	}
	        return csNodes;
	    }
	

	    /**
	     * The start CI is added after the walk; a non-numeric serverId logs the error and returns
	     * the providers already gathered without it.
	     */
	    public Set<CI> getAllCIs(String ciid, String serverId) {
	    	Set<CI> csNodes = new HashSet<>();
			try {
				String id = getCIIdIfService(ciid);
				getCIProviders(id, csNodes, serverId);
				CI node = ciCache.get(new CIKey(id, Integer.parseInt(serverId)));
				csNodes.add(node);
			} catch (NumberFormatException nfe) {
				LOGGER.error("Error in retrieving the CI node for Id - " + ciid + "for server - " + serverId, nfe);
			}
	        return csNodes;
	    }
	    
	    private void getCIProviders(String ciid, Set<CI> csNodes, String serverId) {
	    	Optional<Set<CI>> ciNodes = getDirectProviderNodes(ciid, serverId, false);
			if (ciNodes.isPresent()) {
				for (CI node : ciNodes.get()) {
					if(node.isShadowComponent()) {
						node = getShadowCIDataUsingCell(node);
						if(null == node) {
							return;
						}
					}
					// The result set also serves as the visited set, so a CI already collected is
					// not walked again.
					if(!csNodes.add(node)) {
						continue;
					}
					getCIProviders(node.getCiMcUdid(), csNodes, String.valueOf(node.getCiServerId()));
				}
			}
	    }
	    
    

}
