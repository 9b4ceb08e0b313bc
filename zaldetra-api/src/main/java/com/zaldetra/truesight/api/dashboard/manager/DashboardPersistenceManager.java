/*
 * Stores and reads per-user dashboards through Hibernate, using one shared instance reached
 * through getInstance. Each public method takes the context-bound session, begins a transaction,
 * runs criteria queries or id lookups on DashboardUserEntity and DashboardEntity, and closes the
 * session in finally. Ownership is checked by comparing a dashboard's owner with a user built from
 * name and tenant. Failures surface as DashboardException with a DashboardError code, and
 * Hibernate errors become DATABASE_ERROR. Create and update report a clashing title by returning a
 * fresh entity whose title is the SAME_NAME_DASHBOARD_EXISTS marker rather than by throwing.
 */
package com.zaldetra.truesight.api.dashboard.manager;

import com.zaldetra.truesight.api.dashboard.DashboardException;
import com.zaldetra.truesight.api.dashboard.DashboardException.DashboardError;
import com.zaldetra.truesight.api.dashboard.DashboardLogKeyConstants;
import com.zaldetra.truesight.api.dto.dashboard.DashboardEntity;
import com.zaldetra.truesight.api.dto.dashboard.DashboardFilterConfigurationsEntity;
import com.zaldetra.truesight.api.dto.dashboard.DashboardUserEntity;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class DashboardPersistenceManager implements DashboardLogKeyConstants {

	/**
	 * Declared before manager so it is already set when the eagerly run constructor logs through
	 * getLogger; swapping the two declarations would leave it null at that point.
	 */
	private static final Log logger = LogManager.getInstance().getLogger("Dashboard");

	/**
	 * Built at class load; destroy clears it, after which getInstance returns null.
	 */
	private static DashboardPersistenceManager manager = new DashboardPersistenceManager();
	
	/**
	 * Title placed on the returned entity when create or update finds a clash; callers detect the
	 * clash by comparing the returned title with this value.
	 */
	private static String SAME_NAME_DASHBOARD_EXISTS = "SAME_NAME_DASHBOARD_EXISTS";

	DashboardPersistenceManager() {
		getLogger().info(LogManager.getInstance().getLocalizedLogMessage(PERSISTENCE_MANAGER_INITIALIZED));
	}

	public static DashboardPersistenceManager getInstance() {
		return manager;
	}

	/**
	 * Drops the shared instance; nothing here rebuilds it, so later getInstance calls yield null.
	 */
	static void destroy() {
		manager = null;
	}

	/**
	 * Returns the session the factory binds to the current context, so each method works on that
	 * session and closes it in its own finally block.
	 */
	Session getSession() {
		return PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
	}

	Log getLogger() {
		return logger;
	}

	/**
	 * Adds the dashboard to the named user's set, creating that user's row first when none exists,
	 * and saves it in one transaction. Returns the passed dashboard on success. Returns the
	 * title-marker entity when any dashboard in the same tenant, of any user, already has the same
	 * title ignoring case; for example, an existing "Sales" blocks a new "SALES".
	 */
	public DashboardEntity createDashboard(String username, String tenant, DashboardEntity dashboard) throws DashboardException {
		logger.debug("DashboardPersistenceManager:: createDashboard method started");
		Session session = getSession();

		// The null dashboard is checked before the user name, so a call with both missing reports
		// GENERAL_ERROR, not UNKNOWN_USER.
		if (dashboard == null) {
			getLogger().error(NULL_DASHBOARD_ON_CREATE, username, tenant);
			throw new DashboardException(DashboardError.GENERAL_ERROR);
		}
		if (StringUtils.isBlank(username)) {
			getLogger().error(UNKNOWN_USER_ON_DASHBOARD_CREATE);
			throw new DashboardException(DashboardError.UNKNOWN_USER);
		}

		try {
			session.beginTransaction();

			// Check for a duplicate title among all dashboards of the tenant
			Criteria criteria = session.createCriteria(DashboardUserEntity.class)
					.add(Restrictions.eq("tenantName", tenant));

			// Loads every dashboard user of the tenant and walks their dashboard sets; the first
			// case-insensitive title match returns at once, before anything is saved or committed.
			List<DashboardUserEntity> dashBoardUserEntitiesList = criteria.list();
			Set<DashboardEntity> dashboardsSet = null;
			String dbTitle = "";
			DashboardEntity dashboardEntity = null;
			
			if(dashBoardUserEntitiesList != null){
				for(DashboardUserEntity dashUser : dashBoardUserEntitiesList){
					dashboardsSet = dashUser.getDashboards();
					dbTitle = dashboard.getTitle();
					for(DashboardEntity db : dashboardsSet){
						if(db.getTitle().equalsIgnoreCase(dbTitle)){
							//Set title as SAME_NAME_DASHBOARD_EXISTS to indicate the duplicate title
							dashboardEntity = new DashboardEntity ();
							dashboardEntity.setTitle(SAME_NAME_DASHBOARD_EXISTS);
							return dashboardEntity;							
						}
					}
				}
			}
			
			DashboardUserEntity user = null;
			criteria = session.createCriteria(DashboardUserEntity.class)
					.add(Restrictions.eq("userName", username))
					.add(Restrictions.eq("tenantName", tenant));

			// uniqueResult expects at most one row per user name and tenant pair; a second match
			// makes Hibernate throw, which lands in the catch as DATABASE_ERROR.
			user = (DashboardUserEntity) criteria.uniqueResult();

			if (user == null) {
				user = buildDashboardUser(username, tenant);
			}
			user.addDashboard(dashboard);
			session.save(user);
			session.getTransaction().commit();

			return dashboard;

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_CREATE, new Object[] {username, tenant, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}
			
			logger.debug("DashboardPersistenceManager:: createDashboard method ended");
		}
	}

	/**
	 * Makes a transient user holding only name and tenant. The ownership checks compare it with a
	 * stored owner through equals, and create uses it as the new row for a first-time user.
	 */
	DashboardUserEntity buildDashboardUser(String username, String tenant) {
		DashboardUserEntity user = new DashboardUserEntity();

		user.setTenantName(tenant);
		user.setUserName(username);

		return user;
	}

	/**
	 * Deletes one dashboard by id after confirming it belongs to the caller, and returns the
	 * deleted entity. A missing id and a dashboard owned by someone else both give INVALID_ID, so
	 * the caller cannot tell the two cases apart.
	 */
	public DashboardEntity deleteDashboard(String username, String tenant, long id) throws DashboardException {
		Session session = getSession();

		try {
			session.beginTransaction();
			DashboardEntity dashboard = (DashboardEntity) session.get(DashboardEntity.class, id);

			DashboardUserEntity user = buildDashboardUser(username, tenant);

			if (dashboard == null || !dashboard.getOwner().equals(user)) {
				throw new DashboardException(DashboardError.INVALID_ID);
			}

			session.delete(dashboard);
			session.getTransaction().commit();

			return dashboard;

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_DELETE, new Object[] {username, tenant, id, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}

	/**
	 * Removes the user's row for the tenant; when no such row exists, nothing is deleted, no
	 * commit is issued and no error is raised.
	 */
	public void deleteUserDashboards(String username, String tenant) throws DashboardException {
		Session session = getSession();

		try {
			session.beginTransaction();

			Criteria cr = session.createCriteria(DashboardUserEntity.class).add(Restrictions.eq("userName", username))
					.add(Restrictions.eq("tenantName", tenant));
			DashboardUserEntity user = (DashboardUserEntity) cr.uniqueResult();

			if (user != null) {
				session.delete(user);
				session.getTransaction().commit();
			}
		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_DELETE_ALL, new Object[] {username, tenant, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}

	/**
	 * Copies config, title, version, the shared flag and, when given, the filter settings from the
	 * passed dashboard onto the stored one with the same id, then commits. Returns the passed
	 * object rather than the stored entity, or returns the title-marker entity on a clash.
	 */
	public DashboardEntity updateDashboard(String username, String tenant, DashboardEntity updatedDashboard) throws DashboardException {
		Session session = getSession();

		if (updatedDashboard == null) {
			getLogger().error(UNKNOWN_USER_ON_DASHBOARD_UPDATE, username, tenant);
			throw new DashboardException(DashboardError.GENERAL_ERROR);
		}

		try {
			session.beginTransaction();
			// Loaded before the duplicate check because that check needs the stored id to let a
			// dashboard keep its own title.
			DashboardEntity dashboardFromDB = (DashboardEntity) session.get(DashboardEntity.class, updatedDashboard.getDashboardId());
			String title = updatedDashboard.getTitle();
			logger.debug("DashboardPersistenceManager : updateDashboard - Title passed from UI : "+title);
			
			// Check for duplicate title
			Criteria criteria = session.createCriteria(DashboardUserEntity.class)
					.add(Restrictions.eq("tenantName", tenant));

			List<DashboardUserEntity> dashBoardUserEntitiesList = criteria.list();
			Set<DashboardEntity> dashboardsSet = null;
			DashboardEntity dashboardEntity = null;
			
			if(dashBoardUserEntitiesList != null){
				for(DashboardUserEntity dashUser : dashBoardUserEntitiesList){
					dashboardsSet = dashUser.getDashboards();
					for(DashboardEntity db : dashboardsSet){
						if(db.getTitle().equalsIgnoreCase(title)){
							// A match counts as a clash only when it is a different dashboard:
							// renaming dashboard 7 from "Sales" to "SALES" passes because the
							// match has id 7, while a match with id 9 returns the marker. When the
							// id is not found, no clash is reported and the ownership check below
							// throws INVALID_ID.
							if(dashboardFromDB != null && dashboardFromDB.getDashboardId() != db.getDashboardId()){
								//Set title as SAME_NAME_DASHBOARD_EXISTS to indicate the duplicate title
								dashboardEntity = new DashboardEntity ();
								dashboardEntity.setTitle(SAME_NAME_DASHBOARD_EXISTS);
								return dashboardEntity;
							}
						}
					}
				}
			}
			
			DashboardUserEntity user = buildDashboardUser(username, tenant);

			// Runs after the duplicate check, so a title clash within the tenant is reported even
			// when the caller does not own the dashboard being updated.
			if (dashboardFromDB == null || !dashboardFromDB.getOwner().equals(user)) {
				throw new DashboardException(DashboardError.INVALID_ID);
			}

			dashboardFromDB.setConfig(updatedDashboard.getConfig());
			dashboardFromDB.setTitle(title);
			dashboardFromDB.setVersion(updatedDashboard.getVersion());
			dashboardFromDB.setShared(updatedDashboard.isShared());
			if (updatedDashboard.getFilterConfigurations() != null) {
				DashboardFilterConfigurationsEntity filterConfigurationsEntity = updatedDashboard.getFilterConfigurations();
				// The filter settings row is looked up by the dashboard's own id, so it shares
				// that key; the stored row is edited in place rather than replaced by the passed
				// object.
				DashboardFilterConfigurationsEntity dashboardConfigurationsEntityFromDB = (DashboardFilterConfigurationsEntity) session.get(DashboardFilterConfigurationsEntity.class, dashboardFromDB.getDashboardId());
				dashboardConfigurationsEntityFromDB.setApplicationId(filterConfigurationsEntity.getApplicationId());
				dashboardConfigurationsEntityFromDB.setTimeFilter(filterConfigurationsEntity.getTimeFilter());
				dashboardFromDB.setFilterConfigurations(dashboardConfigurationsEntityFromDB);
			}
			
			
			// Flush writes the changes made to the managed entities before the commit.
			session.flush();
			session.getTransaction().commit();

			return updatedDashboard;

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_UPDATE, new Object[] {username, tenant, updatedDashboard.getDashboardId(), ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}

	/**
	 * Returns the dashboard with the given id only to its owner; the empty DashboardEntity created
	 * below is overwritten before it is returned.
	 */
	public DashboardEntity getDashboard(String username, String tenant, long dashboardId) throws DashboardException {
		Session session = getSession();

		try {
			session.beginTransaction();

			DashboardEntity dashboard = (DashboardEntity) session.get(DashboardEntity.class, dashboardId);

			DashboardUserEntity user = buildDashboardUser(username, tenant);
			DashboardEntity entity = new DashboardEntity();

			if (dashboard == null || !dashboard.getOwner().equals(user)) {
				throw new DashboardException(DashboardError.INVALID_ID);
			}

			entity = dashboard;
			session.getTransaction().commit();

			return entity;

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_GET, new Object[] {username, tenant, dashboardId, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}
	
	/**
	 * Fetches one dashboard that belongs to another user in the same tenant and is marked shared;
	 * the owner alias lets the criteria filter on the owner's tenant and name. The not-equal name
	 * test excludes the caller's own dashboards, so asking for one's own dashboard here gives
	 * INVALID_ID.
	 */
	public DashboardEntity getSharedDashboard(String username, String tenant, long dashboardId) throws DashboardException {
		Session session = getSession();

		try {
			session.beginTransaction();

			Criteria cr = session.createCriteria(DashboardEntity.class, "dashboard");
			cr.createAlias("dashboard.owner", "owner");
			cr	.add(Restrictions.eq("owner.tenantName", tenant))
				.add(Restrictions.ne("owner.userName", username))
				.add(Restrictions.eq("dashboard.id", dashboardId))
				.add(Restrictions.eq("dashboard.isShared", true));
			
			DashboardEntity dashboard = (DashboardEntity) cr.uniqueResult();

			if (dashboard == null) {
				throw new DashboardException(DashboardError.INVALID_ID);
			}

			return dashboard;

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_GET_SHARED, new Object[] {username, tenant, dashboardId, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}

	/**
	 * Lists the user's dashboards as a new ArrayList copied from the user's set before the session
	 * closes; a user with no row gets an empty list, not an exception.
	 */
	public List<DashboardEntity> getDashboards(String username, String tenant) throws DashboardException {
		Session session = getSession();

		if (StringUtils.isBlank(username)) {
			getLogger().error(UNKNOWN_USER_ON_DASHBOARD_GET_ALL);
			throw new DashboardException(DashboardError.UNKNOWN_USER);
		}

		try {
			session.beginTransaction();

			Criteria cr = session.createCriteria(DashboardUserEntity.class).add(Restrictions.eq("userName", username))
					.add(Restrictions.eq("tenantName", tenant));
			DashboardUserEntity user = (DashboardUserEntity) cr.uniqueResult();
			ArrayList<DashboardEntity> dashboards = new ArrayList<DashboardEntity>();
			if (user != null) {
				dashboards = new ArrayList<DashboardEntity>(user.getDashboards());
			}

			session.getTransaction().commit();

			return dashboards;

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_GET_ALL, new Object[] {username, tenant, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}

	/**
	 * Lists every shared dashboard in the tenant owned by users other than the caller, using the
	 * same filters as getSharedDashboard without the id.
	 */
	public List<DashboardEntity> getSharedDashboards(String username, String tenant) throws DashboardException {
		Session session = getSession();

		if (StringUtils.isBlank(username)) {
			getLogger().error(UNKNOWN_USER_ON_DASHBOARD_GET_ALL_SHARED);
			throw new DashboardException(DashboardError.UNKNOWN_USER);
		}

		try {
			session.beginTransaction();

			Criteria cr = session.createCriteria(DashboardEntity.class, "dashboard");
			cr.createAlias("dashboard.owner", "owner");
			cr	.add(Restrictions.eq("owner.tenantName", tenant))
				.add(Restrictions.ne("owner.userName", username))
				.add(Restrictions.eq("dashboard.isShared", true));
			
			return cr.list();

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_GET_ALL_SHARED, new Object[] {username, tenant, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}
	
	
	/**
	 * Sets the shared flag on a dashboard the caller owns and returns the entity. When the flag
	 * already matches, only a warning is logged and no flush or commit happens; for example,
	 * sharing an already shared dashboard returns it unchanged.
	 */
	public DashboardEntity toggleSharedDashboard(long id, boolean isShared, String username, String tenant) throws DashboardException {
		Session session = getSession();

		try {
			session.beginTransaction();
			DashboardEntity dashboardFromDB = (DashboardEntity) session.get(DashboardEntity.class, id);

			DashboardUserEntity user = buildDashboardUser(username, tenant);

			if (dashboardFromDB == null || !dashboardFromDB.getOwner().equals(user)) {
				throw new DashboardException(DashboardError.INVALID_ID);
			}
			
			if (dashboardFromDB.isShared() != isShared) {
				dashboardFromDB.setShared(isShared);
				session.flush();
				session.getTransaction().commit();
			} else {
				getLogger().warn(DASHBOARD_ALREADY_IN_REQUESTED_SHARED_STATE, new Object[] {username, tenant, id, isShared});
			}
			

			return dashboardFromDB;

		} catch (HibernateException ex) {
			getLogger().error(DB_ERROR_ON_DASHBOARD_TOGGLE_SHARE, new Object[] {username, tenant, id, ex});
			throw new DashboardException(DashboardError.DATABASE_ERROR);
		} finally {

			if (session != null && session.isOpen()) {
				session.close();
			}

		}
	}
}
