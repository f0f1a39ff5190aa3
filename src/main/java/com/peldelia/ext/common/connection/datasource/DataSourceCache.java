/*
 * A registry of data sources by name, shared through static methods under one class lock.
 */
package com.peldelia.ext.common.connection.datasource;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The named data sources.
 */
public class DataSourceCache {

	/**
	 * LinkedHashMap keeps first-put order in toDataSourceArray. Putting an existing name again
	 * replaces its value but keeps its place.
	 */
	private static final Map<String, DataSource> dataSources = new LinkedHashMap<String, DataSource>();

	public static synchronized void put(String name, DataSource dataSource) {
		dataSources.put(name, dataSource);
	}

	public static synchronized DataSource get(String name) {
		return dataSources.get(name);
	}

	public static synchronized DataSource[] toDataSourceArray() {
		return dataSources.values().toArray(new DataSource[0]);
	}

	/**
	 * Only forgets the entries; nothing is closed.
	 */
	public static synchronized void clear() {
		dataSources.clear();
	}
}
