/*
 * Startup task that passes initialization to a PostgreSQL database manager, which is built once
 * together with the single instance and reports success or failure as its return value.
 */
package com.zaldetra.truesight.platform.components.persistence;

import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.platform.components.persistence.pgsql.CPPostgresSqlDBManager;

public class CPPersistenceManager implements StartupTask{
	
	private static CPPersistenceManager INSTANCE = new CPPersistenceManager();
	
	private CPPostgresSqlDBManager mDBManager = null;
	
	private CPPersistenceManager(){
		mDBManager = new CPPostgresSqlDBManager();
	} 
	
	public static CPPersistenceManager getInstance(){
		return INSTANCE;
	}
	
	@Override
	public boolean initialize(){
		return mDBManager.initialize();
		
	}
}
