/*
 * Builds a c3p0 ComboPooledDataSource from a driver class, JDBC URL, user and password, and
 * returns it wrapped in DataSourceProxy.
 */
package com.peldelia.ext.common.connection.datasource;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

import java.beans.PropertyVetoException;

import javax.sql.DataSource;

/**
 * Makes c3p0 pooled data sources.
 */
public class C3P0DataSourceProvider {

	public static DataSourceProxy createDataSource(String driver, String url, String user, String password)
			throws PropertyVetoException {
		// Only these four settings are made; everything else keeps c3p0's defaults.
		ComboPooledDataSource ds = new ComboPooledDataSource();
		ds.setDriverClass(driver);
		ds.setJdbcUrl(url);
		ds.setUser(user);
		ds.setPassword(password);
		return new DataSourceProxy(ds);
	}

	/**
	 * The pool as handed out.
	 */
	public static class DataSourceProxy extends DataSourceWrapper {

		/**
		 * Adds nothing to DataSourceWrapper; getTargetDataSource gives back the pool.
		 */
		public DataSourceProxy(DataSource target) {
			super(target);
		}
	}
}
