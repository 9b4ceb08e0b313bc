/*
 * Holds one process-wide Hibernate SessionFactory: the single instance is built in the static
 * initializer, and getSessionFactory returns null until setHibernateSessionManager has stored a
 * factory.
 */
package com.zaldetra.truesight.api.persistence;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.hibernate.SessionFactory;

public class PersistenceManager {
	
	private static PersistenceManager 	INSTANCE; 
	private SessionFactory 				mSessionFactory;
	
	static {
		INSTANCE = new PersistenceManager();
	}
	
	private PersistenceManager() {
		mSessionFactory = null;
	}

	public static PersistenceManager getInstance() {
		return INSTANCE;
	}
	
	public void setHibernateSessionManager(@NonNull final SessionFactory ssnFactory) {
		this.mSessionFactory = ssnFactory;
	}
	
	public SessionFactory getSessionFactory() {
		return this.mSessionFactory;
	}
}
