/*
 * Adapts a Quartz trigger to the ITrigger type that the scheduler code takes, holding the
 * reference it was given.
 */
package com.peldelia.common.schedule.impl;

import com.peldelia.ext.common.schedule.ITrigger;

/**
 * Wraps a Quartz trigger.
 */
public class Trigger implements ITrigger {

	private final org.quartz.Trigger quartzTrigger;

	public Trigger(org.quartz.Trigger quartzTrigger) {
		this.quartzTrigger = quartzTrigger;
	}

	public org.quartz.Trigger getQuartzTrigger() {
		return quartzTrigger;
	}
}
