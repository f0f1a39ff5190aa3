package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.DB2v8Delegate;

/**
 * for db2v8 ur mode. The served Quartz declares rtp(String) final, so the " WITH UR" rewrite of
 * SELECT statements is not applied: this delegate runs as DB2v8Delegate.
 */
public class DB2v8DelegateWithUR extends DB2v8Delegate {

    /**
     *<p>
     *   Create an instance of this class.
     *</p>
     *<pre>
     *   Chinese: 构造函数
     *</pre>
     * @param log Log
     * @param tablePrefix String
     * @param instanceId String
     * @param useProperties Boolean
     */
    public DB2v8DelegateWithUR(Log log, String tablePrefix, String instanceId,
            Boolean useProperties) {
        super(log, tablePrefix, instanceId, useProperties);
    }

    /**
     *<p>
     *   Create an instance of this class.
     *</p>
     *<pre>
     *   Chinese : 构造函数
     *</pre>
     * @param logger Log
     * @param tablePrefix String
     * @param instanceId String
     */
    public DB2v8DelegateWithUR(Log logger, String tablePrefix, String instanceId) {
        super(logger, tablePrefix,  instanceId);
    }
}
