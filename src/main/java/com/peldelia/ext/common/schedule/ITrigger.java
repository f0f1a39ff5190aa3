/*
 * What the scheduler code needs from a trigger: its Quartz trigger.
 */
package com.peldelia.ext.common.schedule;

/**
 * A trigger as the scheduler takes it.
 */
public interface ITrigger {

	org.quartz.Trigger getQuartzTrigger();
}
