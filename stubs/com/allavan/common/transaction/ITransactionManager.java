// Stand-in for the platform's transaction manager interface.
package com.allavan.common.transaction;

public interface ITransactionManager {

	void begin();

	void commit();

	void rollback();
}
