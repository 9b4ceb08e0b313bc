/*
 * Fills two caches from persisted application data at startup. The first is keyed by provider id
 * and holds a ComponentApplications per provider. The second is keyed by application database id
 * and holds the Application itself. initialize reads every table in its own short transaction. It
 * groups applications by provider, then attaches nodes, dependencies, metrics and APM-node links
 * to each application. Next it groups APM nodes by provider and records device associations. Only
 * after all of this does it refresh related lookups and set the application-initialized flag.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.appcontext.APMNode;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationMetrics;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeAPMNode;
import com.zaldetra.truesight.api.dto.appcontext.ApplicationNodeDependency;
import com.zaldetra.truesight.api.extended.application.ComponentApplications;
import com.zaldetra.truesight.api.extended.ci.CIAssociationHelper;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.hibernate.Session;
import org.infinispan.Cache;
import org.infinispan.commons.util.CloseableIterator;

public class CPApplicationCacheInitializer implements CPCacheInitializer{
	private static final Log LOGGER = LogManager.getInstance().getLogger(CPApplicationCacheInitializer.class);
	
	/**
	 * Requests both application caches from CachesManager by the same names initialize later looks
	 * up, discarding the returned Optionals.
	 */
	public static void defineCache() {
		CachesManager.getInstance().getCache("APPLICATION_CACHE");
		CachesManager.getInstance().getCache("APPLICATION_CACHE_FOR_MODEL_FETCH");
	}

	/**
	 * Method to initialize cache data.
	 */
	@Override
	public void initialize() {
		// The device cache initializer runs before any application data is read, even when the
		// application caches turn out to be absent.
		CPDeviceCacheInitializer devCacheInitializer=new CPDeviceCacheInitializer();
		devCacheInitializer.initialize();
		Optional<Cache<?, ?>> applicationOptional = CachesManager.getInstance().getCache("APPLICATION_CACHE");
		Optional<Cache<?, ?>> appOptionalForModelFetch = CachesManager.getInstance()
				.getCache("APPLICATION_CACHE_FOR_MODEL_FETCH");
		LOGGER.info("Started Application cache initialization");
		// If either cache is absent, the whole body is skipped. No data is loaded, and
		// ApplicationUtil.setAppCacheInitialized is never called.
		if (applicationOptional.isPresent() && appOptionalForModelFetch.isPresent()) {
			Cache<String, Object> applicationCache = (Cache<String, Object>) applicationOptional.get();
			Cache<String, Object> appCacheForModelFetch = (Cache<String, Object>) appOptionalForModelFetch.get();
			List<Application> apps = getAllPersistedApps();
			List<ApplicationNode> appNodes = getAllPersistedAppNodes();
			List<ApplicationNodeDependency> appNodeDependencies = getAllPersistedRelationships();
			List<ApplicationNodeAPMNode> applicationNodeAPMNodes = getAllApplicationNodeAPMNodes();
			List<ApplicationMetrics> appMetrics = getAllPersistedAppMetrics();
			Map<String, Map<String, List<String>>> applicationAppNodeToAPMNodes = convertToAPMNodesPerAppNode(
					applicationNodeAPMNodes);

			// creating cache
			for (Application app : apps) {
				// Manual applications get their database id copied into appId, so the
				// per-application maps below, which are keyed by appId, have a key for them.
				if(app.getApplicationtype().equals(AppContextEnums.ApplicationType.MANUAL)){
					app.setAppId(app.getId());
				}
				// Applications are grouped per provider. The first application seen for a provider
				// creates its ComponentApplications entry, and later ones are appended to that
				// entry's list. In both cases appId is mapped to the database id.
				if (applicationCache.keySet().size() > 0 && applicationCache.keySet().contains(app.getProviderId())) {
					ComponentApplications providerContent = (ComponentApplications) applicationCache.get(app.getProviderId());
					providerContent.getApplicationList().add(app);
					providerContent.getAppIdToDBId().put(app.getAppId(), app.getId());
				} else {
					ComponentApplications providerContent = new ComponentApplications();
					List<Application> providerApplications = new ArrayList<Application>();
					providerApplications.add(app);
					providerContent.setApplicationList(providerApplications);
					providerContent.getAppIdToDBId().put(app.getAppId(), app.getId());
					applicationCache.put(app.getProviderId(), providerContent);
				}
				// The model-fetch cache is keyed by database id, not appId, so each application
				// appears there exactly once.
				appCacheForModelFetch.put(app.getId(), app);
				
			}
			// The Infinispan key iterator is closeable, so try-with-resources releases it even if
			// the enrichment pass throws.
			try (CloseableIterator<String> iterator = applicationCache.keySet().iterator()) {
			while (iterator.hasNext()) {
				String providerId = iterator.next();
				ComponentApplications providerApplication = (ComponentApplications) applicationCache.get(providerId);
				List<Application> cacheApplicationList = providerApplication.getApplicationList();
				for (Application app : cacheApplicationList) {
					List<ApplicationNode> appNodeList = new ArrayList<ApplicationNode>();

					// Nodes and dependencies are matched by linear scans of the full lists for
					// every application. An application with no rows gets an empty list rather
					// than no entry.
					for (ApplicationNode appNode : appNodes) {
						if (app.getId().equals(appNode.getAppNodePK().getId())) {
							appNodeList.add(appNode);
						}
					}

					List<ApplicationNodeDependency> appNodeDependencyList = new ArrayList<ApplicationNodeDependency>();

					for (ApplicationNodeDependency appNodeDependency : appNodeDependencies) {
						if (app.getId().equals(appNodeDependency.getAppNodeDepPK().getId())) {
							appNodeDependencyList.add(appNodeDependency);
						}
					}

					// The first metric row whose id equals the application's database id wins.
					// With no match, a fresh empty ApplicationMetrics is stored, so the metrics
					// map always has an entry for each application.
					ApplicationMetrics metric = new ApplicationMetrics();
					for (ApplicationMetrics appMetric : appMetrics) {
						if (app.getId().equals(appMetric.getId())) {
							metric = appMetric;
							break;
						}
					}

					// The lookup uses the database id, because convertToAPMNodesPerAppNode keys by
					// it. The result is null for an application with no APM-node links, and that
					// null is passed on as is.
					providerApplication.addAppNodeToAPMNodes(app.getAppId(),
							applicationAppNodeToAPMNodes.get(app.getId()));
					providerApplication.getAppNodes().put(app.getAppId(), appNodeList);
					providerApplication.getDependencies().put(app.getAppId(), appNodeDependencyList);
					providerApplication.getAppMetrics().put(app.getAppId(), metric);

				}
			}
			}
			List<APMNode> apmNodeList = getAllPersistedAPMNodes();
			for(APMNode apmNode:apmNodeList){
				if(apmNode.getDeviceId()!=null){
					try{	
					// The device id is stored as a string. For example, "42" parses to 42 and is
					// resolved to a DNS name for the association. A non-numeric id is logged and
					// skips only the association, and the node is still cached below.
					Integer devDbId=Integer.parseInt(apmNode.getDeviceId());
					String devDnsName=DevicesDao.getInstance().getDeviceDNSNameForID(devDbId);
					ApplicationUtil.addDeviceToAPMNodeAssociation(devDnsName, apmNode.getApmNodeId());
					}catch (NumberFormatException nfe){
						LOGGER.error("Exception while parsing APMNode device Id : "+apmNode.getApmNodeId(),nfe);
					}
				}
				// APM nodes are grouped by provider like applications. A provider with no
				// applications gets a new entry that holds only its APM node list.
				if (applicationCache.keySet().size() > 0 && applicationCache.keySet().contains(apmNode.getProviderId())) {
					((ComponentApplications) applicationCache.get(apmNode.getProviderId())).getApmNodeList()
							.add(apmNode);
				}
				else{
					ComponentApplications providerContent = new ComponentApplications();
					List<APMNode> providerAPMNodes = new ArrayList<APMNode>();
					providerAPMNodes.add(apmNode);
					providerContent.setApmNodeList(providerAPMNodes);
					applicationCache.put(apmNode.getProviderId(), providerContent);
				}
			}
			
			ApplicationUtil.refreshDBIDForProvidersApplications();
			
			ContainerLookupCache.populateApps();			
			LOGGER.info("Successfully completed Application cache initialization");
			// The flag is set last, so it is true only after every step above completed without
			// throwing.
			ApplicationUtil.setAppCacheInitialized(true);
		}
	}

	/**
	 * Builds application database id → app node id → list of APM node ids. For example, rows
	 * (A,n1,p1), (A,n1,p2) and (A,n2,p3) give {A:{n1:[p1,p2], n2:[p3]}}. Duplicate rows are kept
	 * as repeated entries, and empty input yields an empty map.
	 */
	Map<String, Map<String, List<String>>> convertToAPMNodesPerAppNode(List<ApplicationNodeAPMNode> applicationNodeAPMNodes) {
		Map<String, Map<String, List<String>>> appNodeToAPMNodes = new HashMap<String, Map<String, List<String>>>();
		for (ApplicationNodeAPMNode appToAPMNode : applicationNodeAPMNodes) {
			Set<String> appIds = appNodeToAPMNodes.keySet();
			String id = appToAPMNode.getApmNodePk().getId();
			if (appIds.contains(id)) {
				String appNodeId = appToAPMNode.getApmNodePk().getAppNodeId();
				if (appNodeToAPMNodes.get(id).get(appNodeId) == null) {
					List<String> apmNodes = new ArrayList<String>();
					apmNodes.add(appToAPMNode.getApmNodePk().getApmNodeId());
					appNodeToAPMNodes.get(id).put(appNodeId, apmNodes);
				} else {
					appNodeToAPMNodes.get(id).get(appNodeId).add(appToAPMNode.getApmNodePk().getApmNodeId());
				}
			} else {
				List<String> apmNodes = new ArrayList<String>();
				apmNodes.add(appToAPMNode.getApmNodePk().getApmNodeId());
				Map<String, List<String>> appNodeToApmNodes = new HashMap<String, List<String>>();
				appNodeToApmNodes.put(appToAPMNode.getApmNodePk().getAppNodeId(), apmNodes);
				appNodeToAPMNodes.put(id, appNodeToApmNodes);
			}
		}
		return appNodeToAPMNodes;
	}

	/**
	 * Each loader uses the session bound to the current context and commits right after listing
	 * the whole table.
	 */
	private List<APMNode> getAllPersistedAPMNodes() {
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<APMNode> appNodeList = session.createQuery("from APMNode").list();
		session.getTransaction().commit();
		return appNodeList;
	}

	List<ApplicationNodeAPMNode> getAllApplicationNodeAPMNodes() {
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<ApplicationNodeAPMNode> applicationNodeAPMNodes = session.createQuery("from ApplicationNodeAPMNode").list();
		session.getTransaction().commit();
		return applicationNodeAPMNodes;
	}

	private List<Application> getAllPersistedApps() {
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// Service-type applications are excluded. CI associations are registered while the
		// transaction is still open, before the commit.
		List<Application> appList =session.createQuery("from Application where applicationtype != 'SERVICE'").list();
        updateCIAppAssociation(appList);
		session.getTransaction().commit();
		return appList;
	}

    private void updateCIAppAssociation(List<Application> appList) {
        // Applications whose associated CI is null, empty or only whitespace are skipped. Each
        // remaining CI is linked to the application's database id in both directions.
        if (appList !=null && appList.size()>0){
            for (Application app: appList){
                String associatedCi=app.getAssociatedCI();
                if (associatedCi !=null && associatedCi.trim().length()>0){
                    CIAssociationHelper.getInstance().addAppToCIAssociation(associatedCi, app.getId());
                    CIAssociationHelper.getInstance().addCIToAppAssociation(associatedCi, app.getId());
                }
            }
        }
    }

    private List<ApplicationMetrics> getAllPersistedAppMetrics() {

		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<ApplicationMetrics> appMetricList = session.createQuery("from ApplicationMetrics").list();
		session.getTransaction().commit();
		return appMetricList;
	}

	private List<ApplicationNode> getAllPersistedAppNodes() {

		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<ApplicationNode> appNodeList = session.createQuery("from ApplicationNode").list();
		session.getTransaction().commit();

		return appNodeList;
	}

	private List<ApplicationNodeDependency> getAllPersistedRelationships() {

		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<ApplicationNodeDependency> appNodeDependencyList = session.createQuery("from ApplicationNodeDependency")
				.list();
		session.getTransaction().commit();
		return appNodeDependencyList;
	}

}
