/*
 * Hibernate data access for UserPreference rows. Every method takes the current session from the
 * PersistenceManager's session factory, begins a transaction, runs one save, update, get, delete
 * or HQL statement, and commits. On any exception it calls rollback, prints the stack trace and
 * rethrows, so callers see the original failure. Names, page id and type are bound as named query
 * parameters rather than joined into the HQL text.
 */
package com.zaldetra.truesight.api.util.userpreference.persistence;

import com.zaldetra.truesight.api.dto.UserPreference;
import com.zaldetra.truesight.api.persistence.PersistenceManager;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class UserPreferenceDao {
	
	public  UserPreference create(UserPreference object){
		try{
			Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			session.beginTransaction();
			// The passed object itself is returned after the save, not a copy.
			session.save(object);
			session.getTransaction().commit();
			return object;	
		}catch(Exception e){
			rollback();
			e.printStackTrace();
			throw e;
		}
	}
	
	public  UserPreference update(UserPreference object){
		try{
			Session session  = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			session.beginTransaction();
			session.update(object);
			session.getTransaction().commit();
			return object;
		}catch(Exception e){
			rollback();
			e.printStackTrace();
			throw e;
	}
	}
	
	public void delete(Long userpreferenceid){
		try{
			Session session  = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			session.beginTransaction();
			// The row is loaded first because Session.delete takes an entity, not an id.
			UserPreference pref = (UserPreference)session.get(UserPreference.class, userpreferenceid);
			session.delete(pref);
			session.getTransaction().commit();
		}catch(Exception e){
			rollback();
			e.printStackTrace();
			throw e;
	}
		}
	
	public List<UserPreference> getPreferencesForUserTenant(String username,String tenantname){
		try{
		Session session  = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		String hql = "FROM UserPreference UP "+
		        "WHERE UP.tenant_name = :tenantName and UP.user_name = :userName";
		
		Query query = session.createQuery(hql);
		query.setParameter("tenantName", tenantname);
		query.setParameter("userName", username);
		List results = query.list();
		
		session.getTransaction().commit();
		return results;
		}catch (Exception e) {
			rollback();
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean deletePreferencesForUserTenant(String username,String tenantname){
		try{
			Session session  = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			session.beginTransaction();
			String hql = "DELETE FROM UserPreference UP "+
			        "WHERE UP.tenant_name = :tenantName and UP.user_name = :userName";
			Query query = session.createQuery(hql);
			query.setParameter("tenantName", tenantname);
			query.setParameter("userName", username);
			// executeUpdate returns the number of rows the statement deleted.
			int result = query.executeUpdate();
			session.getTransaction().commit();
			
			// A row count is never negative, so this returns true whenever the statement commits,
			// even when zero rows matched; failures surface as the rethrown exception instead.
			if(result < 0)
				return false;
			else
				return true;
		}catch (Exception e) {
			rollback();
			e.printStackTrace();
			throw e;
		}
	}
	
	public UserPreference  getPreferencesForUserTenantPageType(String username,String tenantname,String pageID,String type){
		try{
			Session session  = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			session.beginTransaction();
			String hql = "FROM UserPreference UP "+
			        "WHERE UP.tenant_name = :tenantName and UP.user_name = :userName and UP.type = :type and UP.page_id = :pageid";
			Query query = session.createQuery(hql);
			query.setParameter("tenantName", tenantname);
			query.setParameter("userName", username);
			query.setParameter("type", type);
			query.setParameter("pageid", pageID);

			List results = query.list();
			session.getTransaction().commit();
			
			// Several rows may match all four keys; the first one from the unordered query is
			// returned. An empty result falls through to return null after the commit.
			if(results !=null && results.size() > 0){
			UserPreference pref = (UserPreference)results.get(0);
			return pref;}
		}catch (Exception e) {
			rollback();
			e.printStackTrace();
			throw e;
		}
		return null;
		
	}
	
	public List<UserPreference> getAllPreferences(){
		try{
		Session session  = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// No condition, so default rows are listed along with every user's rows.
		String hql = "FROM UserPreference UP ";
		
		Query query = session.createQuery(hql);
		List results = query.list();
		
		session.getTransaction().commit();
		return results;
		}catch (Exception e) {
			rollback();
			e.printStackTrace();
			throw e;
		}
	}
	
	public UserPreference read(Long userpreferenceid){
		try{
			Session session  = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			session.beginTransaction();
			// Session.get returns null for an id with no row, so read yields null rather than
			// throwing.
			UserPreference pref = (UserPreference)session.get(UserPreference.class, userpreferenceid);
			session.getTransaction().commit();
			return pref;
		}catch(Exception e){
			rollback();
			e.printStackTrace();
			throw e;
	}
	}
	
	/**
	 * Called from every catch block. It rolls back only an active transaction, so a failure before
	 * begin or after commit does not cause a second error. Any exception raised here is printed
	 * and swallowed, so the caller's original exception is the one rethrown.
	 */
	private void rollback(){
		try{
			Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
			if(session.getTransaction() != null && session.getTransaction().isActive())
				session.getTransaction().rollback();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
