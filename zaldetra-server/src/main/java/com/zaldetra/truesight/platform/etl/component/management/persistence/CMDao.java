/*
 * Persists component records with Hibernate, converting between the ComponentType model and the
 * Component entity through ConvertUtil. Each method takes the session factory's current session,
 * runs its work in a transaction and commits; on any exception it rolls back, logs under one
 * message key and rethrows. create and update stamp timestamps on both the entity and the caller's
 * object, so the returned model matches what was written. updateInfo skips the entity mapping and
 * runs a native SQL update of two columns.
 */
package com.zaldetra.truesight.platform.etl.component.management.persistence;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class CMDao {
    private final static Log LOGGER = LogManager.getInstance().getLogger(CMDao.class);

    public ComponentType create(final ComponentType component) {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            final Component componentEntity = ConvertUtil.convertComponentTypeToDataProvider(component);
            session.beginTransaction();
            // One clock reading feeds all four setters, so create and last-modified times are
            // equal on both the entity and the returned model.
            long currentTimeMillis = System.currentTimeMillis();
            componentEntity.setCreateTime(currentTimeMillis);
            componentEntity.setLastModifiedTime(currentTimeMillis);
            component.setCreateTime(currentTimeMillis);
            component.setLastModifiedTime(currentTimeMillis);
            // save returns the generated identifier; the cast relies on the entity's key being
            // mapped as Integer.
            Integer componentId = (Integer) session.save(componentEntity);
            session.getTransaction().commit();
            // The key is copied back only after commit succeeds, so on failure neither object gets
            // an ID, though the timestamps set above stay on the caller's object.
            componentEntity.setServerID(componentId);
            component.setServerID(componentId);
            return component;
        } catch (Exception e) {
            // The method declares no checked exceptions, so rethrowing e compiles only because the
            // try body can throw nothing but unchecked exceptions.
            session.getTransaction().rollback();
            LOGGER.error("BMC_TS-PL000131E", e);
            throw e;
        }
    }

    public ComponentType update(final ComponentType component) {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            final Component componentEntity = ConvertUtil.convertComponentTypeToDataProvider(component);
            session.beginTransaction();
            // Two separate clock reads mean the stored and returned last-modified times can differ
            // by a millisecond or more.
            componentEntity.setLastModifiedTime(System.currentTimeMillis());
            component.setLastModifiedTime(System.currentTimeMillis());
            // The entity is rebuilt from the model and reattached, so every mapped column is
            // overwritten from the caller's object, including its create time.
            session.update(componentEntity);
            session.getTransaction().commit();
            return component;
        } catch (Exception e) {
            session.getTransaction().rollback();
            LOGGER.error("BMC_TS-PL000131E", e);
            throw e;
        }
    }

    public void delete(final Integer componentid) {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            // A transaction is begun only when the session is closed or has none active; otherwise
            // the delete joins the running transaction and commits it here.
            if (!session.isOpen() || !session.getTransaction().isActive()) {
                session.beginTransaction();
            }
            // get returns null when no row has this ID.
            final Component componentEntity = (Component) session.get(Component.class, componentid);
            session.delete(componentEntity);
            session.getTransaction().commit();
        } catch (Exception e) {
            session.getTransaction().rollback();
            LOGGER.error("BMC_TS-PL000131E", e);
            throw e;
        }
    }

    public List<ComponentType> getAllComponents() {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        final List<ComponentType> cmList = new ArrayList<>();
        try {
            session.beginTransaction();
            // Selects every Component row; DP is only an alias.
            String hql = "from Component DP ";
            Query query = session.createQuery(hql);
            final List<?> results = query.list();
            for (final Object componentEntity : results) {
                final ComponentType component = ConvertUtil.convertDataProviderToComponentType((Component) componentEntity);
                // Rows the converter turns into null are left out of the result.
                if (component != null) {
                    cmList.add(component);
                }
            }
            session.getTransaction().commit();
            return cmList;
        } catch (Exception e) {
            session.getTransaction().rollback();
            LOGGER.error("BMC_TS-PL000131E", e);
            throw e;
        }
    }

    public ComponentType updateInfo(final ComponentType component) {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        try {
            session.beginTransaction();
            // The new last-modified time is set only on the returned object; the SQL below writes
            // serveros and serverversion and no time column.
            component.setLastModifiedTime(System.currentTimeMillis());
            String hql = "UPDATE component set serveros = :serveros , serverversion = :serverversion " + " WHERE serverid = :serverid";
            // createSQLQuery runs native SQL, so these names are table and column names, not
            // entity properties.
            Query updateInfoQuery = session.createSQLQuery(hql);
            updateInfoQuery.setParameter("serveros", component.getServerOs());
            updateInfoQuery.setParameter("serverversion", component.getServerVersion());
            updateInfoQuery.setParameter("serverid", component.getServerID());
            updateInfoQuery.executeUpdate();
            session.getTransaction().commit();
            return component;
        } catch (Exception e) {
            session.getTransaction().rollback();
            LOGGER.error("BMC_TS-PL000131E", e);
            throw e;
        }
    }
}
