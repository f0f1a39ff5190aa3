/*
 * Forwards every DataSource call to the target given at construction, so subclasses get a distinct
 * type with the same behaviour.
 */
package com.peldelia.ext.infra.connection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A DataSource that hands every call on to its target.
 */
public class DataSourceWrapper implements DataSource {

	/**
	 * Set once; a null target makes every forwarded call throw NullPointerException.
	 */
	private final DataSource target;

	public DataSourceWrapper(DataSource target) {
		this.target = target;
	}

	/**
	 * Unwraps one level only, so a wrapper around a wrapper gives back the inner wrapper.
	 */
	public DataSource getTargetDataSource() {
		return target;
	}

	public Connection getConnection() throws SQLException {
		return target.getConnection();
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return target.getConnection(username, password);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return target.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		target.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		target.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return target.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return target.getParentLogger();
	}

	/**
	 * unwrap and isWrapperFor answer for the target, so even a question about DataSourceWrapper
	 * itself is decided by the target.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return target.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return target.isWrapperFor(iface);
	}
}
