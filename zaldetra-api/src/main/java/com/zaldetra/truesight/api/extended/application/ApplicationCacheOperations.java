/*
 * Keeps two Infinispan caches in step with application changes: one holds a ComponentApplications
 * aggregate per provider id, the other holds each Application under its database id for model
 * fetches. Every mutator fetches the provider's aggregate and changes its lists and maps while
 * synchronized on that instance. It then puts the same instance back under the provider id, so the
 * cache entry is rewritten. Applications, app nodes, APM nodes and dependencies are matched with
 * equals, so updates copy fields onto the cached objects instead of replacing them. When a cache
 * is unavailable or the provider has no aggregate, most methods do nothing.
 */
package com.zaldetra.truesight.api.extended.application;

import com.zaldetra.truesight.api.dto.appcontext.APMNode;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationMetrics;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeDependency;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.infinispan.Cache;

public class ApplicationCacheOperations {
	
	private static final Log mLogger = LogManager.getInstance().getLogger("AppContextApplication");
	
	/**
	 * Adds a newly created application to both caches. The app goes into the model-fetch cache
	 * under getId(). Its nodes, dependencies, metric and app-node-to-APM map are filed in the
	 * provider's aggregate under getAppId(), and appIdToDBId links the two keys. When an aggregate
	 * already exists, a null node, dependency, metric or map argument leaves that part untouched.
	 */
	public static void updateCacheWithCreatedApplication(Application app,List<ApplicationNode> nodeList,List<ApplicationNodeDependency> nodeDependencyList,ApplicationMetrics metric,Map<String,List<String>> appNodeToAPMNodesAdded) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		Optional<Cache<?, ?>> appCacheForModelFetch = ApplicationUtil.getAppCacheForeModelFetch();
		if (appCache.isPresent() && appCacheForModelFetch.isPresent()) {
			// The aggregate is looked up by provider id; null means no application of this
			// provider has been cached yet.
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(app.getProviderId());
			((Cache)appCacheForModelFetch.get()).put(app.getId(), app);
			if(componentAplication!=null) {
				
				synchronized(componentAplication) {
					componentAplication.getApplicationList().add(app);
					componentAplication.getAppIdToDBId().put(app.getAppId(), app.getId());
					if(nodeList!=null) {
						// Nodes are appended to an existing list for this appId. Otherwise the
						// caller's list is copied into a new ArrayList, so later appends to the
						// cached list do not touch the caller's list.
						if(componentAplication.getAppNodes().get(app.getAppId())!=null) {
							componentAplication.getAppNodes().get(app.getAppId()).addAll(nodeList);
						}else {
							List<ApplicationNode> nnewNodeList = new ArrayList<ApplicationNode>();
							nnewNodeList.addAll(nodeList);
							componentAplication.getAppNodes().put(app.getAppId(), nnewNodeList);
							}
						}
					if(nodeDependencyList!=null) {
						if(componentAplication.getDependencies().get(app.getAppId())!=null) {
							componentAplication.getDependencies().get(app.getAppId()).addAll(nodeDependencyList);
						}else {
							List<ApplicationNodeDependency> newNodeDependencyList = new ArrayList<ApplicationNodeDependency>();
							newNodeDependencyList.addAll(nodeDependencyList);
							componentAplication.getDependencies().put(app.getAppId(), newNodeDependencyList);
						}
					}
					if(metric!=null) {
						componentAplication.getAppMetrics().put(app.getAppId(), metric);
					}
					if(appNodeToAPMNodesAdded !=null) {
						// With no mapping for this appId, the caller's map is stored directly;
						// otherwise it is merged node by node below.
						if(componentAplication.getAppNodeToAPMNodes()==null || componentAplication.getAppNodeToAPMNodes().get(app.getAppId())==null) {
							componentAplication.getAppNodeToAPMNodes().put(app.getAppId(), appNodeToAPMNodesAdded);
						}else {
							Map<String,List<String>> appNodeToAPMNodesFromCache =  componentAplication.getAppNodeToAPMNodes().get(app.getAppId());
							// Example: cached {n1:[a]} and added {n1:[b], n2:[c]} give {n1:[a, b],
							// n2:[c]}, where n2's list is the caller's own list object.
							for(String appNodeId:appNodeToAPMNodesAdded.keySet()) {
								if(appNodeToAPMNodesFromCache.containsKey(appNodeId)) {
									appNodeToAPMNodesFromCache.get(appNodeId).addAll(appNodeToAPMNodesAdded.get(appNodeId));
								}else {
									appNodeToAPMNodesFromCache.put(appNodeId, appNodeToAPMNodesAdded.get(appNodeId));
								}
							}
						}
					}
					// The instance is written back with put after the change, so the cache entry
					// is replaced by the updated object and not left to the in-place mutation
					// alone.
					putComponentApplicationsToInfinispan(appCache, app.getProviderId(), componentAplication);
					mLogger.info("Application "+app.getAppId()+" Updated to cache successfully");
				}
			}else {
				// First application for this provider. The instance is not shared with any other
				// thread yet, so it is built without locking and stored only if no entry exists;
				// otherwise the call is repeated against the entry that was stored first.
				ComponentApplications compApps = new ComponentApplications();
				compApps.getApplicationList().add(app);
				compApps.getAppIdToDBId().put(app.getAppId(), app.getId());
				
				if(nodeList!=null) {
					List<ApplicationNode> appNodeList = new ArrayList<ApplicationNode>();
					appNodeList.addAll(nodeList);
					compApps.getAppNodes().put(app.getAppId(), appNodeList);
					}
				if(nodeDependencyList!=null) {
					List<ApplicationNodeDependency> nodeDepList = new ArrayList<ApplicationNodeDependency>();
					nodeDepList.addAll(nodeDependencyList);
					compApps.getDependencies().put(app.getAppId(), nodeDepList);
				}
				if(metric!=null) {
					compApps.getAppMetrics().put(app.getAppId(), metric);	
				}
				// Stored even when the caller passed null, unlike the other parts, which are
				// skipped on null.
				compApps.getAppNodeToAPMNodes().put(app.getAppId(), appNodeToAPMNodesAdded);
				// On a retry, the model-fetch put at the start runs again and writes the same app
				// under the same id.
				if(((Cache)appCache.get()).putIfAbsent(app.getProviderId(), compApps)!=null) {
					updateCacheWithCreatedApplication(app, nodeList, nodeDependencyList, metric, appNodeToAPMNodesAdded);
				}
			}
		}else {
			mLogger.info("Provider Application Cache doesn't exis");
		}
	}

	/**
	 * Copies new field values onto the cached applications of one provider. Each incoming app is
	 * compared with every cached app by equals, so the cost grows with both list sizes. Each match
	 * is also rewritten in the model-fetch cache under its database id. userDriven decides which
	 * fields updateAppContent copies. Nothing happens when either cache is absent or the provider
	 * has no aggregate.
	 */
	public static void updateCacheWithUpdatedApps(List<Application> updatedApps,String providerId,boolean userDriven) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		Optional<Cache<?, ?>> appCacheForModelFetch = ApplicationUtil.getAppCacheForeModelFetch();
		if (appCache.isPresent() && appCacheForModelFetch.isPresent()) { 
		ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);	
		if (componentAplication != null) {
			synchronized(componentAplication) {
				List<Application> existingApps = componentAplication.getApplicationList();
				for (Application currentApp : updatedApps) {
					Iterator<Application> appItrtr = existingApps.iterator();
					while(appItrtr.hasNext()) {
						Application existingApp = appItrtr.next();
						if (currentApp.equals(existingApp)) {
							updateAppContent(currentApp, existingApp,userDriven);
							((Cache)appCacheForModelFetch.get()).put(existingApp.getId(), existingApp);
						}
					}
						
				}
				putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
			}
		}
		
	  }
	}

	/**
	 * Name, display name, description, last-modified time and tenant id are always copied.
	 * Importance, computation model, synthetic, the eumApp flag and associated CI are copied only
	 * when userDriven is true, so a non-user update keeps the cached values of those five.
	 */
	public static void updateAppContent(Application currentApp, Application existingApp,boolean userDriven) {
		existingApp.setName(currentApp.getName());
		existingApp.setDisplayName(currentApp.getDisplayName());
		existingApp.setDescription(currentApp.getDescription());
		if(userDriven) {
			existingApp.setImportance(currentApp.getImportance());
			existingApp.setComputationModel(currentApp.getComputationModel());
			existingApp.setSynthetic(currentApp.getSynthetic());
			existingApp.setEumApp(currentApp.getEumApp());
			existingApp.setAssociatedCI(currentApp.getAssociatedCI());
		}
		existingApp.setLastModifiedTime(currentApp.getLastModifiedTime());
		existingApp.setTenantId(currentApp.getTenantId());
		
	}

	/**
	 * Looks up an application by its database id in the model-fetch cache. Returns null when the
	 * cache is missing or holds no entry for the id.
	 */
	public static Application getTheApplicationFromCache(String id) {
		Application app =null;
		Optional<Cache<?,?>> appCacheForModelFetch =  ApplicationUtil.getAppCacheForeModelFetch();
		if (appCacheForModelFetch.isPresent() && appCacheForModelFetch.get() != null) {
			app = (Application) appCacheForModelFetch.get().get(id);
		}
		return app;
	}

	/**
	 * Appends APM nodes to the provider's list. It is skipped when the aggregate, its list or the
	 * argument is null. The write-back runs after the lock is released.
	 */
	public static void updateCacheWithAddedAPMNodes(List<APMNode> apmNodes,String providerId) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null && componentAplication.getApmNodeList()!=null && apmNodes!=null) {
				synchronized(componentAplication) {
					componentAplication.getApmNodeList().addAll(apmNodes);
				}
				putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);	
			}
		}
	}

	/**
	 * Each cached APM node found equal to an updated one gets that node's last-modified time,
	 * display name and node type. Updates with no match are ignored.
	 */
	public static void updateCacheWithUpdatedAPMNodes(List<APMNode> updatedAPMNodes,String providerId) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					List<APMNode> existingAPMNodes = componentAplication.getApmNodeList();
					for (APMNode updatedAPMNode : updatedAPMNodes) {
						Iterator<APMNode> apmNodeItrtr = existingAPMNodes.iterator();
						while(apmNodeItrtr.hasNext()) {
							APMNode existingAPMNode = apmNodeItrtr.next();
							if (updatedAPMNode.equals(existingAPMNode)) {
								updateAPMNode(updatedAPMNode, existingAPMNode);
							}
						}	
					}
					putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
				}
		   }
		}

	}

	/**
	 * The raw Cache cast lets put accept values despite the wildcard types. The Optional must hold
	 * a cache, since get() throws NoSuchElementException when it is empty.
	 */
	public static void putComponentApplicationsToInfinispan(Optional<Cache<?, ?>> appCache, String providerId,
			ComponentApplications componentAplication) {
		((Cache)appCache.get()).put(providerId, componentAplication);
	}
	
	/**
	 * Same rule as above; the key is the application's database id.
	 */
	public static void putModelFetchCacheToInfinispan(Optional<Cache<?, ?>> appCache, String appDBId,Application app) {
		((Cache)appCache.get()).put(appDBId, app);
	}

	/**
	 * Rewrites the provider's aggregate unchanged if one exists. It then puts the app under its
	 * database id in the model-fetch cache, which must be present for that second step.
	 */
	public static void putAppToInfinispan(Application app) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(app.getProviderId());
			if(componentAplication!=null) {
				putComponentApplicationsToInfinispan(ApplicationUtil.getComponentApplicationsCache(), app.getProviderId(), componentAplication);	
			}
		}
		putModelFetchCacheToInfinispan(ApplicationUtil.getAppCacheForeModelFetch(), app.getId(), app);
	}

	private static void updateAPMNode(APMNode updatedAPMNode, APMNode existingAPMNode) {
		existingAPMNode.setLastModifiedTime(updatedAPMNode.getLastModifiedTime());
		existingAPMNode.setDisplayName(updatedAPMNode.getDisplayName());
		existingAPMNode.setNodeType(updatedAPMNode.getNodeType());	
	}
	
	/**
	 * New nodes are appended only to a list that already exists for appId. An app without one gets
	 * nothing added, though the aggregate is still written back.
	 */
	public static void updateCacheWithAddedAppNodes(String providerId,String appId,List<ApplicationNode> appNodes) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					if(componentAplication.getAppNodes()!=null && componentAplication.getAppNodes().get(appId)!=null ) {
						componentAplication.getAppNodes().get(appId).addAll(appNodes);
					}
					putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
				}
			}
			
		}
	}

	/**
	 * Matches updated nodes against the app's cached nodes by equals and copies fields onto each
	 * match. The aggregate is written back only when the app has a node list.
	 */
	public static void updateCacheWithUpdatedAppNodes(String providerId, String appId, List<ApplicationNode> updatedAppNodes) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					if(componentAplication.getAppNodes()!=null && componentAplication.getAppNodes().get(appId)!=null) {
						List<ApplicationNode> existingAppNodes = componentAplication.getAppNodes().get(appId);
						for (ApplicationNode updatedAppNode : updatedAppNodes) {
							Iterator<ApplicationNode> appNodeItrtr = existingAppNodes.iterator();
							while(appNodeItrtr.hasNext()) {
								ApplicationNode existingAppNode = appNodeItrtr.next();
								if (updatedAppNode.equals(existingAppNode)) {
									updateAppNode(updatedAppNode, existingAppNode);
								}
							}	
						}
						putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
					}
			   }
			}
			
		}
	}

	/**
	 * The content type is copied onto the existing content object instead of replacing it, so both
	 * nodes need non-null content.
	 */
	private static void updateAppNode(ApplicationNode updatedAppNode, ApplicationNode existingAppNode) {
		existingAppNode.setLastModifiedTime(updatedAppNode.getLastModifiedTime());
		existingAppNode.setDescription(updatedAppNode.getDescription());
		existingAppNode.setComputationModel(updatedAppNode.getComputationModel());
		existingAppNode.getApplicationNodeContent().setContentType(updatedAppNode.getApplicationNodeContent().getContentType());
		existingAppNode.setDisplayName(updatedAppNode.getDisplayName());
		existingAppNode.setName(updatedAppNode.getName());
		existingAppNode.setPropagation(updatedAppNode.getPropagation());
		existingAppNode.setIsCluster(updatedAppNode.getIsCluster());
		existingAppNode.setQuorumValue(updatedAppNode.getQuorumValue());	
	}

	/**
	 * Appends dependencies only when appId already has a list, unlike
	 * updateCacheWithCreatedApplication, which creates one.
	 */
	public static void updateCacheWithAddedDependencies(String providerId, String appId, List<ApplicationNodeDependency> dependencies) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					if(componentAplication.getDependencies()!=null && componentAplication.getDependencies().get(appId)!=null ) {
						componentAplication.getDependencies().get(appId).addAll(dependencies);
					}
				}
				putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
			}
			
		}
		
	}

	/**
	 * Each appId's metrics replace any previous entry, since Map.put overwrites. App ids absent
	 * from the argument keep their metrics.
	 */
	public static void updateCacheWithAppMetrics(String providerId, Map<String, ApplicationMetrics> appMetrics) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					if(componentAplication.getAppMetrics()!=null) {
						for (String appId:appMetrics.keySet()) {
							componentAplication.getAppMetrics().put(appId, appMetrics.get(appId));
						}
					}
				} 
				putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
			}
		}
		
	}

	/**
	 * Deletes an application given its database id. The model-fetch entry supplies the appId and
	 * provider id needed to clean the aggregate, so that entry is removed last. If it is already
	 * gone, the method returns without touching the aggregate.
	 */
	public static void deleteApplicationFromCache(String id) {
		Optional<Cache<?,?>> appCacheForModelFetch =  ApplicationUtil.getAppCacheForeModelFetch();
		if (appCacheForModelFetch.isPresent() && appCacheForModelFetch.get() != null) {
			Application app = (Application) appCacheForModelFetch.get().get(id);
			if(app==null) {
				return;
			}
			String appId = app.getAppId();
			Optional<Cache<?,?>> appCache = ApplicationUtil.getComponentApplicationsCache();
			if(appCache.isPresent()) {
				ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(app.getProviderId());
				if(componentAplication!=null) {
					synchronized (componentAplication) {
						// Receives the app's node list, which is gone from appNodes after the
						// removal below, so this call has to come first.
						ApplicationUtil.updateReferenceCollectionForDeletedAppDestn(componentAplication.getAppNodes().get(appId),app);
					if(componentAplication.getApplicationList()!=null && componentAplication.getApplicationList().size()>0) {
						// remove relies on Application.equals to find the cached entry.
						componentAplication.getApplicationList().remove(app);
						componentAplication.getAppIdToDBId().remove(app.getAppId());
					}
					if(componentAplication.getAppMetrics()!=null) {
						componentAplication.getAppMetrics().remove(appId);
					}
					if(componentAplication.getAppNodes()!=null) {
						componentAplication.getAppNodes().remove(appId);
					}
					if(componentAplication.getAppNodeToAPMNodes()!=null) {
						componentAplication.getAppNodeToAPMNodes().remove(appId);
					}
					if(componentAplication.getDependencies()!=null) {
						componentAplication.getDependencies().remove(appId);
					}
					if(componentAplication.getAppNodeToAPMNodes()!=null) {
						componentAplication.getDependencies().remove(appId);
					}
					mLogger.info("Successfully removed the Application "+appId+" from componentApplicationCache");
				}
				
				putComponentApplicationsToInfinispan(appCache, app.getProviderId(), componentAplication);
			}
				
		}
			// Removed even when the provider has no aggregate or the aggregate cache is absent.
			appCacheForModelFetch.get().remove(id);
			mLogger.info("Successfully removed the Application "+appId+" from cacheForModelFetch");
		}	  
	}
	
	/**
	 * removeAll drops every cached node equal to any of the given nodes.
	 */
	public static void deleteAppNodesFromCache(List<ApplicationNode> appNodes,String appID,String providerId) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					if(componentAplication.getAppNodes()!=null && componentAplication.getAppNodes().get(appID)!=null ) {
						componentAplication.getAppNodes().get(appID).removeAll(appNodes);
					}
				}
				putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
			}
			
		}
	}
	
	/**
	 * removeAll drops every cached dependency equal to any of the given ones; an appID without a
	 * list is left alone.
	 */
	public static void deleteDependenciesFromCache(List<ApplicationNodeDependency> dependencies,String appID,String providerId) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					if(componentAplication.getDependencies()!=null && componentAplication.getDependencies().get(appID)!=null ) {
						componentAplication.getDependencies().get(appID).removeAll(dependencies);
					}
				}
				putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
			}
			
		}
	} 
	
	/**
	 * For each app node id in the argument, removes the listed APM node ids from that node's
	 * cached list. The aggregate is written back once per key, and an empty map causes no write.
	 */
	public static void deleteAppNodeToAPmNodefromcache(Map<String,List<String>> deletedSuccessfully,String appId,String providerId) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			for(String appNodeId:deletedSuccessfully.keySet()) { 
				if(componentAplication!=null) {
					synchronized(componentAplication) {
						if(componentAplication.getAppNodeToAPMNodes().get(appId)!=null && componentAplication.getAppNodeToAPMNodes().get(appId).get(appNodeId)!=null) {
							componentAplication.getAppNodeToAPMNodes().get(appId).get(appNodeId).removeAll(deletedSuccessfully.get(appNodeId));
						}
					 }
					putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
				}
			}
		}
	}
	
	/**
	 * Node ids already mapped get the new APM ids appended. Unmapped node ids are inserted with
	 * the caller's list. When appId has no mapping yet, a new map is started for it.
	 */
	public static void updateCacheWithAppNodeToAPMNodes(Map<String,List<String>> addedSuccessfully,String appId,String providerId) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			// Example: with no entry for appId and addedSuccessfully {n1:[a], n2:[b]}, the first
			// key starts a new map {n1:[a]}. The second key then finds that map and adds n2:[b].
			// The caller's lists are stored, not copied, so later appends change them.
			for(String appNodeId:addedSuccessfully.keySet()) {
				if(componentAplication!=null) {
					synchronized(componentAplication) {
						if(componentAplication.getAppNodeToAPMNodes().get(appId)!=null) {
							if(componentAplication.getAppNodeToAPMNodes().get(appId).get(appNodeId)!=null && addedSuccessfully.get(appNodeId)!=null) {
								componentAplication.getAppNodeToAPMNodes().get(appId).get(appNodeId).addAll(addedSuccessfully.get(appNodeId));
							}else if(addedSuccessfully.get(appNodeId)!=null){
								Map<String,List<String>> appNodeToAPMNodes = componentAplication.getAppNodeToAPMNodes().get(appId);
								appNodeToAPMNodes.put(appNodeId, addedSuccessfully.get(appNodeId));
							}
						}else {
							Map<String,List<String>> newAppNodeToAPMNodes = new HashMap<String,List<String>>();
							newAppNodeToAPMNodes.put(appNodeId, addedSuccessfully.get(appNodeId));
							componentAplication.getAppNodeToAPMNodes().put(appId, newAppNodeToAPMNodes);
						}
					 }
					putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
				}
			}
		}
	}

	/**
	 * Removal goes by equals and is skipped when the list is null or empty. The aggregate is still
	 * written back whenever it exists.
	 */
	public static void deleteAPMNodesFromCache(List<APMNode> apmNodes, String providerId) {
		Optional<Cache<?, ?>> appCache = ApplicationUtil.getComponentApplicationsCache();
		if(appCache.isPresent()) {
			ComponentApplications componentAplication = (ComponentApplications) appCache.get().get(providerId);
			if(componentAplication!=null) {
				synchronized(componentAplication) {
					if(componentAplication.getApmNodeList()!=null && componentAplication.getApmNodeList().size()>0) {
						componentAplication.getApmNodeList().removeAll(apmNodes);
					}
				}
				putComponentApplicationsToInfinispan(appCache, providerId, componentAplication);
			}
		}
		
	}
	

}
