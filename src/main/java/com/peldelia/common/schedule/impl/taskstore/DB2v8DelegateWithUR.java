package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.DB2v8Delegate;
import org.quartz.impl.jdbcjobstore.Util;

/**
 * for db2v8 ur mode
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

    /**
     *<p>replaceTablePrefix.</p>
     *<pre>
     *    Chinese : 替换表前缀。
     *</pre>
     * @param query the SQL statement; SELECT statements get " WITH UR" appended
     * @return the statement with the table prefix replaced
     */
    protected String rtp(String query) {
        // Only statements whose trimmed text starts with SELECT, in any case, get uncommitted-read
        // isolation. Updates, inserts and deletes keep normal locking. Leading spaces are allowed.
        if (query.toUpperCase().trim().startsWith("SELECT")) {
            query = query + " WITH UR";
        }
        // The suffix is added before the prefix substitution, so the substitution runs over the
        // whole statement, suffix included.
        return Util.rtp(query, tablePrefix);
    }
}
