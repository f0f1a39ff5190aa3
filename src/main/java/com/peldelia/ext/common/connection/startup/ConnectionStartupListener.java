/*
 * On application stop, tears down each cached c3p0 pool, then clears the data source cache and
 * connection caches and stops DuplicatedUncloseClearThread; start does nothing.
 */
package com.peldelia.ext.common.connection.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.common.connection.impl.DuplicatedUncloseClearThread;
import com.peldelia.ext.common.connection.datasource.C3P0DataSourceProvider;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

import javax.sql.DataSource;

/**
 * 连接池启动监听类，在应用停止时销毁已缓存的DataSource连接池。
 * 
 */
public class ConnectionStartupListener implements IRuntimeListener {
	private static final Logger logger = TraceLoggerFactory.getLogger(ConnectionStartupListener.class);

	public void start(RuntimeEvent envent) {	
	}

	public void stop(RuntimeEvent envent) {
		logger.info("destory datasource resource.");
		DataSource[] dses = DataSourceCache.toDataSourceArray();
		for(DataSource ds:dses) {
			// Up to two wrapper layers are peeled off, DataSourceWrapper first and then the c3p0
			// proxy, to reach the pool underneath.
			if(ds instanceof DataSourceWrapper) {
				ds = ((DataSourceWrapper) ds).getTargetDataSource();
			}
			if(ds instanceof C3P0DataSourceProvider.DataSourceProxy) {
				ds = ((C3P0DataSourceProvider.DataSourceProxy) ds).getTargetDataSource();
			}
			
			try {
				// Only c3p0 pools are destroyed; other kinds are left as they are but are still
				// dropped from the cache below. Errors are logged per source, so the loop reaches
				// the rest.
				if(ds instanceof ComboPooledDataSource) {
					logger.info("destory c3p0 datasource.");
					DataSources.destroy(ds);
				} 
			} catch (Throwable e) {
				logger.error("destroy datasource. ", e);
			}
		}
		
		DataSourceCache.clear();
		CacheUtil.clearAllCache();
		DuplicatedUncloseClearThread.stopThis();
	}
}
