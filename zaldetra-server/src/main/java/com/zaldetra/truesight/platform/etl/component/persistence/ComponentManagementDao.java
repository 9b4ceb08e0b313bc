/*
 * Stores Component records through Hibernate. Each method gets the session bound to the current
 * context from the PersistenceManager singleton's session factory, runs its work in one
 * transaction and commits it. On any exception the transaction is rolled back, the stack trace is
 * printed and the same exception is rethrown, so callers see the failure only after the database
 * work is undone. Create and update stamp millisecond timestamps on the passed object before
 * writing, and return that same object.
 */
package com.zaldetra.truesight.platform.etl.component.persistence;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.persistence.PersistenceManager;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class ComponentManagementDao {

    /**
     * Both timestamps come from one clock reading, so a new record starts with equal create and
     * last-modified times.
     */
    public Component create(Component object) {

        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();

        try {
            session.beginTransaction();
            long currentTimeMillis = System.currentTimeMillis();
            object.setCreateTime(currentTimeMillis);
            object.setLastModifiedTime(currentTimeMillis);
            // save returns the generated identifier, which is cast to Integer; a different
            // identifier type throws ClassCastException and is handled by the rollback below.
            Integer serverID = (Integer) session.save(object);
            session.getTransaction().commit();
            // The id is copied onto the object only after commit succeeds, so a failed insert
            // leaves the caller's object without a server id.
            object.setServerID(serverID);
            return object;

        } catch (Exception e) {
            session.getTransaction().rollback();
            e.printStackTrace();
            throw e;
        }
    }

    public Component update(Component object) {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            session.beginTransaction();
            // Only the last-modified time is refreshed; session.update reattaches the object and
            // writes all of its mapped fields.
            object.setLastModifiedTime(System.currentTimeMillis());
            session.update(object);
            session.getTransaction().commit();
            return object;
        } catch (Exception e) {
            session.getTransaction().rollback();
            e.printStackTrace();
            throw e;
        }

    }

    public void delete(Integer componentid) {

        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();

        try {
            // Unlike the other methods, an already active transaction is joined instead of a new
            // one being begun, and it is committed here either way.
            if (!(session.isOpen() && session.getTransaction().isActive())) {
                session.beginTransaction();
            }

            // session.get returns null when no row has this id.
            Component component = (Component) session.get(Component.class, componentid);
            session.delete(component);

            session.getTransaction().commit();
        } catch (Exception e) {
            session.getTransaction().rollback();
            e.printStackTrace();
            throw e;
        }
    }

    public List<Component> getAllComponents() {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();

        try {
            session.beginTransaction();

            // Selects every Component row with no tenant or type filter; the raw result list is
            // returned unchecked.
            String hql = "FROM Component DP ";
            Query query = session.createQuery(hql);
            List results = query.list();

            session.getTransaction().commit();
            return results;

        } catch (Exception e) {
            session.getTransaction().rollback();
            e.printStackTrace();
            throw e;
        }
    }

    public Component updateInfo(Component object) {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            session.beginTransaction();
            object.setLastModifiedTime(System.currentTimeMillis());
            // The bulk HQL statement writes only serverOs and serverVersion for the row whose
            // serverID matches; an id with no row commits without changing anything.
            String hql = "UPDATE Component dataprovider set dataprovider.serverOs = :server_os, dataprovider.serverVersion = :server_version  WHERE dataprovider.serverID = :server_id";
            Query updateInfoQuery = session.createQuery(hql);
            updateInfoQuery.setParameter("server_os", object.getServerOs());
            updateInfoQuery.setParameter("server_version", object.getServerVersion());
            updateInfoQuery.setParameter("server_id", object.getServerID());
            updateInfoQuery.executeUpdate();
            session.getTransaction().commit();
            return object;
        } catch (Exception e) {
            session.getTransaction().rollback();
            e.printStackTrace();
            throw e;
        }

    }
}
