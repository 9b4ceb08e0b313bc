package com.zaldetra.truesight.api.pca;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.infinispan.Cache;
import org.infinispan.commons.util.CloseableIterator;

/**
 * The Class DependencyCache.
 */
public class DependencyCache {

	/** The Dependency cache. */
	private static DependencyCache DependencyCache = new DependencyCache();

	/** The dep cache. */
	private Cache<Integer,Dependency> depCache;

	/** The node cache. */
	private Cache<Integer,Node> nodeCache;

	/** The is cached. */
	protected boolean isCached = false;

	/** Default initial capacity. **/
	static final int DEFAULT_INITIAL_CAPACITY = 16;

	/** Default load factor. **/
	static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/** Default concurrency level. **/
	static final int DEFAULT_CONCURRENCY_LEVEL = 16;

	/** The Constant LOGGER. */
	private static final Log LOGGER = LogManager.getInstance().getLogger(DependencyCache.class);

	/** The m class name. */
	static String mClassName = "DependencyCache";

	/**
	 * Instantiates a new dependency cache.
	 */
	private DependencyCache() {
		// If a cache is not configured, its field stays null. The singleton is built at class
		// load, so CachesManager must already hold both caches by then.
		Optional<Cache<?,?>> dependenciesCacheOptional = CachesManager.getInstance().getCache("DEPENDENCIES_CACHE");
		if(dependenciesCacheOptional.isPresent()) {
			depCache = (org.infinispan.Cache<Integer, Dependency>) dependenciesCacheOptional.get();
		}
		Optional<Cache<?,?>> NodesCacheOptional = CachesManager.getInstance().getCache("NODES_CACHE");
		if(NodesCacheOptional.isPresent()) {
			nodeCache = (org.infinispan.Cache<Integer, Node>) NodesCacheOptional.get();
		}
	}

	/**
	 * Gets the single instance of DependencyCache.
	 *
	 * @return single instance of DependencyCache
	 */
	public static DependencyCache getInstance() {
		// Eagerly created instance; never null.
		return DependencyCache;
	}

	/**
	 * Linear scan of all cached nodes using an exact, case-sensitive name match. When names
	 * repeat, the first hit wins; null is returned when none match. nodeName must not be null.
	 */
	public Node getNode(String nodeName) {
		Optional<Node> matchedNodeOpt = nodeCache.values().stream().filter(node -> nodeName.equals(node.getName())).findFirst();
		if(matchedNodeOpt.isPresent()) {
			return matchedNodeOpt.get();
		}
		return null;
	}

    /**
     * Attaches the MO to the node whose name equals the MO's display name; nothing happens if no
     * such node exists.
     */
    public void addAttrSetMO(MO mo){
        if ( null != mo ) {
		String attrSetName = mo.getDisplayName();
		Node node = getNode(attrSetName);
		if ( null != node ) {
                node.addAttrSetMO(mo);
            }
        }
    }

	/**
	 * Cache.
	 */
	public void cache() {
		cacheObjects();
	}

	/**
	 * Cache objects.
	 */
	protected void cacheObjects() {

		// Nodes must be loaded first, because a dependency is cached only when both its endpoint
		// nodes are found. isCached becomes true only if both steps succeed; failures are logged,
		// not rethrown.
		try {
			getNodes();
			getDependencies();
			isCached = true;
		}
		catch (Exception e1) {
			LOGGER.error("BMC_TS-CA000024E", e1);
		}
	}

	/**
	 * Loads all nodes into the node cache.
	 */
	@SuppressWarnings("unchecked")
	private void getNodes() {
		List<Node> nodes = getAllNodes();
		// Puts run in parallel, which relies on the cache accepting concurrent writes.
		nodes.parallelStream().forEach(node -> nodeCache.put(node.getNodeId() , node));
	}

	/**
	 * Loads all dependencies whose source and target nodes are cached into the
	 * dependency cache.
	 *
	 * @throws DependencyException
	 *             the dependency exception
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void getDependencies()
			throws DependencyException, Exception {
		// Cache dependency object into dependency map
		try {
		    List<Dependency> dependencies = getAllDependencies();
		    // Qualifiers are parsed here because JPA loading fills the field directly and bypasses
		    // setQualifier. Dependencies whose source or target node is not cached are skipped
		    // without a log entry.
		    dependencies.stream()
		        .forEach(dep -> {
		            // Parse Qualifier
		            dep.parseQualifier();

		            // Set Source and Target Node Details
		            Node srcNode = nodeCache.get(dep.getSrcNodeId());
		            Node trgNode = nodeCache.get(dep.getTrgNodeId());
		            if ((srcNode != null) && (trgNode != null)) {
		                dep.setSrcNode(srcNode);
		                dep.setTrgNode(trgNode);
		                depCache.put(dep.hashKeyById(), dep);
		            }
		        });
		}
		catch (Exception e) {
			LOGGER.error("BMC_TS-CA000025E", e);
			// Only the message is kept; the original exception is not attached as the cause.
			throw new DependencyException(e.getMessage());
		}

	}


	private List<Dependency> getAllDependencies() {
		List<Dependency> dependenciesList = null;
		// Uses the session bound to the current context, with each load in its own short
		// transaction.
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		try {
			dependenciesList = session.createQuery("from Dependency").list();
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		}
		session.getTransaction().commit();
		return dependenciesList;
	}

	private List<Node> getAllNodes() {
		List<Node> nodeList = null;
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		try {
			nodeList = session.createQuery("from Node").list();
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		}
		session.getTransaction().commit();
		return nodeList;
	}

	/**
	 * Gets the global dependency.
	 *
	 * @param serverId
	 *            the server id
	 * @param moTypeId
	 *            the mo type id
	 * @param attrId
	 *            the attr id
	 * @param attrSetName
	 *            the attribute set name
	 * @return the global dependency
	 * @throws Exception
	 *             the exception
	 */
	public Dependency[] getGlobalDependency(int serverId, int moTypeId,
			int attrId, String attrSetName) throws Exception {
		// Collects enabled root-cause dependencies whose source node passes NodeHandler.contains
		// for these arguments. The result is sorted by name, and is an empty array, never null,
		// when nothing matches.
		List<Dependency> al = new ArrayList<Dependency>();
		Dependency[] depa = null;

		// Iterate thru each dependency to see which one we can use for the
		// given node and its attributes
		for (Iterator<Dependency> iterator = depCache.values().iterator(); iterator.hasNext();) {
			Dependency dep = iterator.next();

			// Check that the node should be a root cause for all the devices
			// and should be enabled
			if (dep.isRootCause() && dep.isEnabled()) {
				NodeHandler nodeHdl = new NodeHandler(dep.getSrcNode());

				// Check if the node handle has the specified device and
				// attribute association
				if (nodeHdl.contains(serverId, moTypeId, attrId, attrSetName)) {
					// Add the associated dependency object to our list
					al.add(dep);
				}
			}

		}

		// Sort the dependencies by name
		Collections.sort(al);

		// Log the matched dependencies
		for (Iterator<Dependency> iterator = al.iterator(); iterator.hasNext();) {
			Dependency dependency = iterator.next();
			LOGGER.debug("Dependencies : " + dependency.getDependencyId() + ", "
					+ dependency);
		}

		// copy the elements of al to depa
		depa = al.toArray(new Dependency[0]);

		return depa;
	}

}
