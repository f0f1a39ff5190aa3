// Stand-in for the platform's connection helper over the "default" data source.
package com.allavan.common.connection;

import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionHelper {

	/**
	 * Inside a transaction of this thread, its cached connection, whose close() is left to the
	 * transaction's end; else a new connection.
	 */
	public static Connection getConnection() {
		final Connection conn = CacheUtil.getConnection();
		if (conn == null) {
			try {
				return DataSourceCache.get("default").getConnection();
			} catch (SQLException e) {
				throw new EOSRuntimeException(e);
			}
		}
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("close".equals(method.getName())) {
							return null;
						}
						try {
							return method.invoke(conn, args);
						} catch (InvocationTargetException e) {
							throw e.getTargetException();
						}
					}
				});
	}
}
