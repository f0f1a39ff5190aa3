package com.peldelia.common.schedule.impl.taskstore;

import org.apache.commons.logging.Log;
import org.quartz.impl.jdbcjobstore.StdJDBCDelegate;

/**
 * Adds boolean-to-column helpers to the standard Quartz JDBC delegate; all SQL behaviour is
 * inherited unchanged.
 */
public class CommonDelegate extends StdJDBCDelegate {

    /**
     * <p>
     *
     * Create an instance of this class.
     * </p>
     * <p>
     *    Chinese : 构造函数
     * </p>
     *
     * @param logger
     *          the logger to use during execution
     * @param tablePrefix
     *          the prefix of quartz table
     * @param instanceId
     *          the instance Id
     */
    public CommonDelegate(Log logger, String tablePrefix, String instanceId) {
        super(logger, tablePrefix, instanceId);
    }
    
    /**
     * <p>
     * Create an instance of this class.
     * </p>
     * <p>
     *    Chinese : 构造函数
     * </p>
     *
     * @param log
     *          the logger to use during execution
     * @param tablePrefix
     *          the prefix of quartz table
     * @param instanceId
     *          the instance Id
     * @param useProperties
     */
    public CommonDelegate(Log log, String tablePrefix, String instanceId,
            Boolean useProperties) {
        super(log, tablePrefix, instanceId, useProperties);
    }
    
    
    /**
     * Maps true to 1 and false to 0, for integer flag columns. String.valueOf(boolean) only yields
     * "true" or "false", so no other result occurs.
     */
    public static int toBooleanInt(boolean theBoolean) {
        int intValue = 0;
        if (String.valueOf(theBoolean).equals("true")) {
            intValue = 1;
        }
        return intValue;
    }
    
    /**
     * Same mapping as toBooleanInt but as "1" or "0", for character flag columns.
     */
    public static String toBooleanChar(boolean theBoolean) {
        String charValue = "0";
        if (String.valueOf(theBoolean).equals("true")) {
            charValue = "1";
        }
        return charValue;
    }
}
