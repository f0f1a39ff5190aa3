package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.MSSQLDelegate;

/**
 * <p>
 * Sybase jdbcdelegate
 * </p>
 * <pre>
 * Chinese : Sybase的jdbcdelegate
 * </pre>
 */
public class SybaseDelegate extends MSSQLDelegate {

    /**
     * <p>
     * Create an instance of this class.
     * </p>
     * <pre>
     * Chinese : 构造函数
     * </pre>
     *
     * @param log Log
     * @param tablePrefix String
     * @param instanceId String
     * @param useProperties Boolean
     */
    public SybaseDelegate(Log log, String tablePrefix, String instanceId,
            Boolean useProperties) {
        // All SQL comes from MSSQLDelegate unchanged, so Sybase must accept the same statements.
        // useProperties is passed through as given.
        super(log, tablePrefix, instanceId, useProperties);
    }

    /**
     * <p>
     * Create an instance of this class.
     * </p>
     * <pre>
     * Chinese : 构造函数
     * </pre>
     *
     * @param log Log
     * @param tablePrefix String
     * @param instanceId String
     */
    public SybaseDelegate(Log log, String tablePrefix, String instanceId) {
        // useProperties is not passed here, so the superclass constructor's own default applies.
        super(log, tablePrefix, instanceId);
    }

}
