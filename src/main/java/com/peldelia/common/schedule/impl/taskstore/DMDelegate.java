package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.MSSQLDelegate;

/**
 * <p>
 *  Dm jdbcdelegate.
 * <p>
 * <pre>
 *    Chinese : 达梦数据的jdbcdelegate
 * </pre>
 */
public class DMDelegate extends MSSQLDelegate{

    /**
     * <p>
     *  Create an instance of this class.
     *</p>
     * <pre>
     *  Chinese : 构造函数
     * </pre>
     *
     * @param log Log
     * @param tablePrefix String
     * @param instanceId String
     * @param useProperties Boolean
     */
    public DMDelegate(Log log, String tablePrefix, String instanceId,
            Boolean useProperties) {
        // All SQL comes from MSSQLDelegate unchanged, so DM must accept the same statements.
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
    public DMDelegate(Log log, String tablePrefix, String instanceId) {
        // useProperties is not passed here, so the superclass constructor's own default applies.
        super(log, tablePrefix, instanceId);
    }

}
