/*
 * Decides which cluster node controls scheduling, using a single controlling row in
 * EOS_QRTZ_SCHEDULER (the one with VALIDATEFLAG = 1). Each timer run first checks control without
 * locking; if that passes, it locks the row, checks again, then claims the row for this node and
 * archives the previous holder. The hr field carries the previous holder's data from the check to
 * the history insert, so the check must run just before the insert. Once control is won, the task
 * cancels itself and hands off to the subclass's doHandle.
 */
package com.peldelia.common.schedule.monitor;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.schedule.util.ScheduleCommonUtil;
import com.peldelia.ext.data.sdo.DataUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimerTask;

/**
 * Subclasses supply doHandle, which runs once, only after this node has won control.
 */
public abstract class CheckHeartBeatTask extends TimerTask {

    private static Logger log = TraceLoggerFactory.getLogger(CheckHeartBeatTask.class);

    private static final String CHECK_CTRL_RIGHT_SQL = "SELECT * FROM EOS_QRTZ_SCHEDULER WHERE VALIDATEFLAG =1";
    private static final String UPDATE_CTRL_RIGHT_SQL = "UPDATE EOS_QRTZ_SCHEDULER SET STATUS=?,NODE=?,HEARTBEATTIME=?,VALIDATETIME=? WHERE VALIDATEFLAG =1";
    private static final String LOCK_RECORD_SQL = "UPDATE EOS_QRTZ_SCHEDULER SET VALIDATEFLAG =1 WHERE UUID='SCHEDULE_CTRL'";
    private static final String INSERT_HISTORYRECORD_SQL = "INSERT INTO EOS_QRTZ_SCHEDULER(UUID,SCHEDULER,NODE,STATUS,HEARTBEATTIME,VALIDATEFLAG,VALIDATETIME,INVALIDATETIME) VALUES(?,?,?,?,?,?,?,?)";

    /**
     * Holds the last controlling row read by checkCtrlRight. It is reused between runs, so if no
     * row matches, it keeps the values from the previous read.
     */
    private HistoryRecord hr = new HistoryRecord();

    protected abstract void doHandle();

    @Override
    public void run() {
        // cancel() runs before doHandle, so the timer schedules no more runs even if doHandle is
        // slow or throws.
        if (grabCtrlRight()) {
            this.cancel();
            doHandle();
        }
    }

    /*
     * A node can control the scheduling in following situations:<br> - itself continues controlling master.<br>
     * - other node do not update heartbeattime in dead time line.<br>
     */
    private boolean checkCtrlRight(String currentServerName) {
        boolean result = false;

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        // If no controlling row exists, hbt stays 0. The elapsed time then equals the current
        // epoch millis, which exceeds any realistic dead time line, so control is granted.
        long hbt = 0L;

        conn = ConnectionHelper.getConnection();
        try {
            stmt = conn.createStatement();
            stmt.execute(CHECK_CTRL_RIGHT_SQL);
            rs = stmt.getResultSet();
            // Only the first matching row is read, and its heartbeat is stored as epoch millis.
            if (rs.next()) {

                hr.setUuid(rs.getString("uuid"));
                hr.setScheduler(rs.getString("scheduler"));
                hr.setNode(rs.getString("node"));
                hr.setHeartBeatTime(rs.getBigDecimal("heartbeattime"));
                hr.setStatus(new BigDecimal(2)); // set delete
                hr.setValidateFlag(new BigDecimal(2));
                hr.setValidateTime(rs.getTimestamp("validatetime"));
                hbt = hr.getHeartBeatTime().longValue();
            }
            long currenttime = System.currentTimeMillis();
            long deadtimeline = SchduleConfigValues.getInstance().getDeadTimeLine();
            // This node keeps control if it already holds the row, or takes it if the holder's
            // heartbeat is stale. For example, with heartbeat 100000, now 140000 and a dead time
            // line of 30000, the gap of 40000 exceeds 30000, so control is granted.
            if (StringUtil.equal(hr.getNode(), currentServerName) || (currenttime - hbt) > deadtimeline) {
                result = true;
            }

        } catch (SQLException e) {
            result = false;
            throw new EOSRuntimeException(e);
        } finally {
            ScheduleCommonUtil.close(rs);
            ScheduleCommonUtil.close(stmt);
            ScheduleCommonUtil.close(conn);
        }
        return result;
    }

    private boolean isSelf(String currentServerName) {
        return false;
    }

    /*
     * grab node's control access to master.
     */
    private boolean grabCtrlRight() {
        // Stays false when either check fails, so run() neither cancels nor calls doHandle, and
        // the next timer run tries again.
        boolean result = false;
        // check database's heartbeattime.
        if (checkCtrlRight(ScheduleCommonUtil.getServerName())) {
            // lock the information row to avoid the concurrency grab control.
            ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();

            Connection conn = null;
            PreparedStatement ps = null;
            Statement lockstmt = null;
            try {
                // The lock, recheck, update and history insert all run between begin and commit, and
                // a failure rolls them back.
                txManager.begin();
                conn = ConnectionHelper.getConnection();
                lockstmt = conn.createStatement();
                // This also sets VALIDATEFLAG to 1 on the SCHEDULE_CTRL row, so it is the row that
                // the recheck and the claim update both match.
                lockstmt.executeUpdate(LOCK_RECORD_SQL);

                // after lock,then check control if successful.
                if (checkCtrlRight(ScheduleCommonUtil.getServerName())) {

                    ps = conn.prepareStatement(UPDATE_CTRL_RIGHT_SQL);

                    // Marks the row active (STATUS 1) under this node's name, with a fresh
                    // heartbeat in millis and a validation time.
                    ps.setBigDecimal(1, new BigDecimal(1));
                    ps.setString(2, ScheduleCommonUtil.getServerName());
                    ps.setBigDecimal(3, new BigDecimal(System.currentTimeMillis()));
                    ps.setTimestamp(4, new Timestamp(new Date().getTime()));
                    ps.executeUpdate();
                    result = true; // grab control successfully.
                    // This must follow the recheck, because the history row is built from the hr
                    // values that the recheck just loaded.
                    insertHistoryRecord();
                }
                txManager.commit();
            } catch (SQLException e) {
                result = false;
                txManager.rollback();
                throw new EOSRuntimeException(e);

            } catch (RuntimeException e) {
                txManager.rollback();
                throw e;
            } finally {
                ScheduleCommonUtil.close(ps);
                ScheduleCommonUtil.close(lockstmt);
                ScheduleCommonUtil.close(conn);
            }
        }
        return result;
    }

    /**
     * Writes the previous holder as an archived row under a new id, with status and flag 2, its
     * last heartbeat, and the current time as its invalidation time.
     */
    private void insertHistoryRecord() {

        Connection conn = null;
        PreparedStatement ps = null;

        conn = ConnectionHelper.getConnection();
        try {
            ps = conn.prepareStatement(INSERT_HISTORYRECORD_SQL);
            ps.setString(1, DataUtil.createID());
            ps.setString(2, hr.getScheduler());
            ps.setString(3, hr.getNode());
            ps.setBigDecimal(4, hr.getStatus());
            ps.setBigDecimal(5, hr.getHeartBeatTime());
            ps.setBigDecimal(6, hr.getValidateFlag());
            ps.setTimestamp(7, hr.getValidateTime());
            ps.setTimestamp(8, new Timestamp(new Date().getTime()));
            ps.execute();
            log.info("Old master " + hr.getNode() + " has exited.");
        } catch (SQLException e) {
            throw new EOSRuntimeException(e);
        } finally {
            ScheduleCommonUtil.close(ps);
            ScheduleCommonUtil.close(conn);
        }
    }
}
