/*
 * A plain bean for one scheduler row: the row id, scheduler, node name, status, heartbeat time,
 * and a validate flag with its time. The numeric columns arrive as BigDecimal, and the tests write
 * the heartbeat as epoch milliseconds.
 */
package com.peldelia.common.schedule.monitor;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One row of EOS_QRTZ_SCHEDULER.
 */
public class HistoryRecord {
	private String uuid;
	private String scheduler;
	private String node;
	private BigDecimal status;
	/**
	 * Compare with longValue, not equals, because BigDecimal.equals also checks scale.
	 */
	private BigDecimal heartBeatTime;
	private BigDecimal validateFlag;
	private Timestamp validateTime;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getScheduler() {
		return scheduler;
	}

	public void setScheduler(String scheduler) {
		this.scheduler = scheduler;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public BigDecimal getStatus() {
		return status;
	}

	public void setStatus(BigDecimal status) {
		this.status = status;
	}

	public BigDecimal getHeartBeatTime() {
		return heartBeatTime;
	}

	public void setHeartBeatTime(BigDecimal heartBeatTime) {
		this.heartBeatTime = heartBeatTime;
	}

	public BigDecimal getValidateFlag() {
		return validateFlag;
	}

	public void setValidateFlag(BigDecimal validateFlag) {
		this.validateFlag = validateFlag;
	}

	public Timestamp getValidateTime() {
		return validateTime;
	}

	public void setValidateTime(Timestamp validateTime) {
		this.validateTime = validateTime;
	}
}
