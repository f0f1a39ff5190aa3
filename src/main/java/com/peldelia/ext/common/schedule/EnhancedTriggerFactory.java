/*
 * Factory methods that build Quartz triggers and wrap each in the Trigger type returned as
 * ITrigger. The second, minute and hour families convert their interval to milliseconds and funnel
 * into getImmediateTrigger, which builds a SimpleTrigger. Daily, weekly and monthly triggers come
 * from TriggerUtils, and getCommonTrigger builds a CronTrigger from an expression. The shorter
 * interval, daily and cron overloads start now with no end time. Every trigger returned carries
 * the caller's misfire instruction, while a zero repeat count or a bad cron expression yields
 * null.
 */
package com.peldelia.ext.common.schedule;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.schedule.impl.Trigger;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerUtils;

public class EnhancedTriggerFactory {
	
	private static Logger log = TraceLoggerFactory.getLogger(EnhancedTriggerFactory.class);
	
	/**
	 * Creates a SimpleTrigger with no repeat for each of the given times.
	 */
	public static ITrigger[] getFixTimeTrigger(Date[] times, int misfireInstruction) {
		ITrigger[] triggers = new Trigger[times.length];
		for(int i = 0; i < times.length; i++) {
			// A repeat count of 1 becomes a Quartz repeat count of 0, so each trigger fires once
			// at its own time and the interval 0 is never used.
			triggers[i] = getImmediateTrigger(0L, 1, times[i], null, misfireInstruction);
		}
		return triggers;
	}
		
	public static ITrigger getImmediateTrigger(long intervalInMillSeconds, int repeatCount, int misfireInstruction) {
		return getImmediateTrigger(intervalInMillSeconds, repeatCount, new Date(), null, misfireInstruction);
	}
	
	public static ITrigger getImmediateTrigger(long intervalInMillSeconds, int repeatCount, Date startTime, Date endTime, int misfireInstruction) {
		SimpleTrigger trig = new SimpleTrigger();
		trig.setStartTime(startTime);
		trig.setEndTime(endTime);
		
		// repeatCount counts total firings, while Quartz counts repeats after the first, hence the
		// minus one: 5 gives setRepeatCount(4), five firings. Negative values pass through, so
		// REPEAT_INDEFINITELY (-1) keeps repeating, and 0 returns null before the misfire
		// instruction is set.
		if(repeatCount < 0){
			trig.setRepeatCount(repeatCount);
		}else if(repeatCount == 0){
			return null;
		}else{//repeatCount > 0
			trig.setRepeatCount(repeatCount - 1);
		}
		
		trig.setRepeatInterval(intervalInMillSeconds);
		setmisfireInstruction(trig,misfireInstruction);
		return new Trigger(trig);
	}
    
	/**
	 * This is the single point where the misfire value is applied. It reaches Quartz as given,
	 * with no range check here.
	 */
	private static void setmisfireInstruction(org.quartz.Trigger trigger,int misfireInstruction){
		trigger.setMisfireInstruction(misfireInstruction);
	}
    /**
	 * Creates a SimpleTrigger that starts now and repeats indefinitely.
	 */
	public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int misfireInstruction) {
		// Repeats without limit because REPEAT_INDEFINITELY is negative and passes through
		// getImmediateTrigger unchanged.
		return getSecondIntervalTrigger(intervalInSeconds, SimpleTrigger.REPEAT_INDEFINITELY, misfireInstruction);
	}
	
	public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int repeatCount, int misfireInstruction) {
		return getSecondIntervalTrigger(intervalInSeconds, repeatCount, new Date(), null, misfireInstruction);
	}
	
	public static ITrigger getSecondIntervalTrigger(int intervalInSeconds, int repeatCount, Date startTime, Date endTime, int misfireInstruction) {
		// The 1000L factor makes the product a long, so 30 seconds gives 30000 ms and large second
		// counts do not overflow int.
		return getImmediateTrigger((1000L * intervalInSeconds), repeatCount, startTime, endTime, misfireInstruction);
	}
	
	/**
	 * 以分钟为单位，定时执行
	 * 
	 * @param intervalInMinutes
	 * @param misfireInstruction
	 * @return
	 */
	public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int misfireInstruction) {
		return getMinuteIntervalTrigger(intervalInMinutes, SimpleTrigger.REPEAT_INDEFINITELY, misfireInstruction);
	}
	
	public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int repeatCount, int misfireInstruction) {
		return getMinuteIntervalTrigger(intervalInMinutes, repeatCount, new Date(), null, misfireInstruction);
	}
	
	public static ITrigger getMinuteIntervalTrigger(int intervalInMinutes, int repeatCount, Date startTime, Date endTime, int misfireInstruction) {
		// For example, 5 minutes gives 5 × 60000 = 300000 ms between firings.
		return getImmediateTrigger((TriggerUtils.MILLISECONDS_IN_MINUTE * intervalInMinutes), repeatCount, startTime, endTime, misfireInstruction);
	}
	
	public static ITrigger getHourIntervalTrigger(int intervalInHours, int misfireInstruction) {
		return getHourIntervalTrigger(intervalInHours, SimpleTrigger.REPEAT_INDEFINITELY, misfireInstruction);
	}
	
	public static ITrigger getHourIntervalTrigger(int intervalInHours, int repeatCount, int misfireInstruction) {
		return getHourIntervalTrigger(intervalInHours, repeatCount, new Date(), null, misfireInstruction);
	}
	
	public static ITrigger getHourIntervalTrigger(int intervalInHours, int repeatCount, Date startTime, Date endTime, int misfireInstruction) {
		// For example, 2 hours gives 2 × 3600000 = 7200000 ms between firings.
		return getImmediateTrigger((TriggerUtils.MILLISECONDS_IN_HOUR * intervalInHours), repeatCount, startTime, endTime, misfireInstruction);
	}
	
	// 天[周]月[类]触发器

	public static ITrigger getDailyTrigger(int hour, int minute, int misfireInstruction) {
		return getDailyTrigger(hour, minute, new Date(), null, misfireInstruction);
	}
	
	public static ITrigger getDailyTrigger(int hour, int minute, Date startTime, Date endTime, int misfireInstruction) {
		// TriggerUtils builds a trigger that fires every day at hour:minute. The start and end set
		// here bound that schedule.
		org.quartz.Trigger trig = TriggerUtils.makeDailyTrigger(hour, minute);
		trig.setStartTime(startTime);
		trig.setEndTime(endTime);
		setmisfireInstruction(trig,misfireInstruction);
		return new Trigger(trig);
	}
	public static ITrigger getWeeklyTrigger(int dayOfWeek, int hour, int minute, int misfireInstruction) {
		// Unlike the daily builder, the weekly and monthly builders keep whatever start and end
		// times TriggerUtils sets.
		org.quartz.Trigger trig = TriggerUtils.makeWeeklyTrigger(dayOfWeek, hour, minute);
		setmisfireInstruction(trig,misfireInstruction);
		return new Trigger(trig);
	}
	
	//Make a Trigger that fires at the specified time each month, on the specified day of the month.
	public static ITrigger getMonthlyTrigger(int dayOfMonth, int hour, int minute, int misfireInstruction) {
		org.quartz.Trigger trig = TriggerUtils.makeMonthlyTrigger(dayOfMonth, hour, minute);
		setmisfireInstruction(trig,misfireInstruction);
		return new Trigger(trig);
	}
	
	/**
	 * 灵活框架，通过通用 CronExpression 描述式，进行灵活封装
	 * <p/>
	 * Examples:
     * <pre>
     * 0 0 12 * * ?          -- 每天12点运行
     * 0 15 10 * * ? *       -- 每天10:15运行
     * 0 0/5 14,18 * * ?     -- 在每天的14点到14点55分钟和18点到18点55分钟, 每隔5分钟触发一次 
     * 0 0/5 14 * * ?		 -- 在每天的14点到14点55分钟, 每隔5分钟触发一次
     * 0 0-5 14 * * ?        -- 在每天的14点到14点5分钟, 每分钟触发一次 (当秒为0的情况)
     * 0 10,44 14 ? 3 WED    -- 每年三月的星期三的下午2:10和2:44触发 
     * 0 15 10 ? * MON-FRI   -- 星期一到星期五的10点15分触发 
     * 0 15 10 15 * ?        -- 每月第15天的10点15分触发
     * 0 15 10 L * ?         -- 每个月最后一天的10点15分触发 
     * 0 15 10 ? * 6L 2002-2005 -- 2002年至2005年的每月的最后一个星期五的10点15分触发 
     * 10 * * * * ?          -- 10秒钟的时候触发
     * </pre>
	 * 
	 * @param cronExpression
	 * @param misfireInstruction
	 * @return
	 */
	public static ITrigger getCommonTrigger(String cronExpression, int misfireInstruction) {
		return getCommonTrigger(cronExpression, null, null, misfireInstruction);
	}
	
	public static ITrigger getCommonTrigger(String cronExpression, Date startTime, Date endTime, int misfireInstruction) {
		CronTrigger trig = new CronTrigger();
		try {
			// An invalid expression is logged as a warning and returns null instead of throwing,
			// so callers must check the result.
			trig.setCronExpression(cronExpression);
		} catch (ParseException e) {
			log.warn("CronTrigger parse [cronExpression={0}] error!", new Object[]{cronExpression}, e);
			return null;
		}
		// A missing start time means now, so both the two-argument overload and an explicit null
		// start begin at the moment of the call.
		if(startTime == null) {
			startTime = new Date();
		}
		trig.setStartTime(startTime);
		trig.setEndTime(endTime);
		setmisfireInstruction(trig,misfireInstruction);
		return new Trigger(trig);
	}
	
}
