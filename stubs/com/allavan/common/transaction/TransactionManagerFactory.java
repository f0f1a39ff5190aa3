// Stand-in for the platform's transaction manager: one connection a thread, kept in CacheUtil.
package com.allavan.common.transaction;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.common.connection.impl.CacheUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class TransactionManagerFactory {

	private static final ITransactionManager manager = new ITransactionManager() {

		public void begin() {
			if (CacheUtil.getConnection() != null) {
				return;
			}
			Connection conn = ConnectionHelper.getConnection();
			try {
				conn.setAutoCommit(false);
			} catch (SQLException e) {
				throw new EOSRuntimeException(e);
			}
			CacheUtil.putConnection(conn);
		}

		public void commit() {
			end(true);
		}

		public void rollback() {
			end(false);
		}

		/** Ends this thread's transaction; the close also lets go of what a failed commit left. */
		private void end(boolean commit) {
			Connection conn = CacheUtil.removeConnection();
			if (conn == null) {
				return;
			}
			try {
				try {
					if (commit) {
						conn.commit();
					} else {
						conn.rollback();
					}
				} finally {
					conn.close();
				}
			} catch (SQLException e) {
				throw new EOSRuntimeException(e);
			}
		}
	};

	public static ITransactionManager getTransactionManager() {
		return manager;
	}
}
