/*
 * Keeps the controlling scheduler row's heartbeat current by writing the time in epoch millis on
 * each timer run. This is what stops other nodes' control checks from finding the heartbeat older
 * than the dead time line.
 */
package com.peldelia.common.schedule.monitor;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.peldelia.common.schedule.util.ScheduleCommonUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.TimerTask;

public class UpdateHeartBeatTask extends TimerTask {
    
    private static Logger log = TraceLoggerFactory.getLogger(UpdateHeartBeatTask.class);
    
    private static final String UPDATE_HEARTBEATTIME_SQL = "update eos_qrtz_scheduler set heartbeattime=? where validateflag =1";

    @Override
    public void run() {
        ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            txManager.begin();
            conn = ConnectionHelper.getConnection();
            ps = conn.prepareStatement(UPDATE_HEARTBEATTIME_SQL);
            ps.setBigDecimal(1, new BigDecimal(System.currentTimeMillis()));
            // The update hits every row with VALIDATEFLAG = 1, whichever node is named in it. It
            // commits both the connection and the transaction manager.
            ps.executeUpdate();
            conn.commit();
            txManager.commit();
        } catch (SQLException e) {
            // Only SQLException is rolled back and wrapped here; other runtime exceptions pass
            // through without a rollback.
            txManager.rollback();
            throw new EOSRuntimeException(e);
        } finally {
            ScheduleCommonUtil.close(ps);
            ScheduleCommonUtil.close(conn);
        }
    }
}
