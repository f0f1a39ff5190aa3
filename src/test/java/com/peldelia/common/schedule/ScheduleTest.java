/*
 * Tests the scheduler pieces against an in-memory H2 database: the heartbeat tasks that decide
 * which node controls scheduling, Quartz running jobs through three database delegates, and the
 * values the trigger factory produces. setUp registers a c3p0 pool named default and loads the
 * schema once, and query is the small JDBC helper every test uses to set and read rows. The
 * database outlives each test, so each test first writes the rows it reads.
 */
package com.peldelia.common.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.system.ServerContext;
import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.common.schedule.impl.taskstore.CommonDelegate;
import com.peldelia.common.schedule.impl.taskstore.DMDelegate;
import com.peldelia.common.schedule.impl.taskstore.SybaseDelegate;
import com.peldelia.common.schedule.monitor.CheckHeartBeatTask;
import com.peldelia.common.schedule.monitor.UpdateHeartBeatTask;
import com.peldelia.ext.common.connection.datasource.C3P0DataSourceProvider;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.schedule.EnhancedTriggerFactory;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduleTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database until the JVM ends, so tables and rows carry
	 * over between tests.
	 */
	private static final String URL = "jdbc:h2:mem:schedule;DB_CLOSE_DELAY=-1";

	/**
	 * Static because Quartz creates the CountingJob instances itself; each delegate run sets a
	 * fresh latch before starting.
	 */
	private static CountDownLatch fired;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, and putting the name again replaces the pool registered as
		// default.
		DataSourceCache.put("default", C3P0DataSourceProvider.createDataSource("org.h2.Driver", URL, "sa", ""));
		// H2 returns COUNT(*) as a Long, which is why the result is compared with 0L. The script
		// runs only while the table is missing, so once per JVM. The tests rely on it leaving a
		// row with UUID SCHEDULE_CTRL and one with VALIDATEFLAG=1.
		if (query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME='EOS_QRTZ_SCHEDULER'").equals(0L)) {
			query("RUNSCRIPT FROM 'classpath:/schedule_h2.sql'");
		}
	}

	/** Runs the statement and gives the first column of its first row, if any. */
	private static Object query(String sql, Object... params) throws Exception {
		Connection conn = ConnectionHelper.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			// execute is false when the first result is an update count, as for UPDATE or
			// RUNSCRIPT, so those statements give null.
			if (!ps.execute()) {
				return null;
			}
			ResultSet rs = ps.getResultSet();
			// Only the first column of the first row is read; an empty result gives null.
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			// The finally block closes the connection even when the statement fails.
			conn.close();
		}
	}

	/**
	 * Replaces the real handling with a counter, so handled shows how often run decided that this
	 * node should act.
	 */
	private static class CountingTask extends CheckHeartBeatTask {
		int handled;

		protected void doHandle() {
			handled++;
		}
	}

	@Test
	public void checkTaskTakesControlFromADeadMasterOrItself() throws Exception {
		ServerContext.getInstance().setServerName("nodeA");
		long now = System.currentTimeMillis();
		String setControl = "UPDATE EOS_QRTZ_SCHEDULER SET NODE=?, HEARTBEATTIME=? WHERE UUID='SCHEDULE_CTRL'";
		// A fresh heartbeat from nodeB means another master is alive, so nodeA must not act.
		query(setControl, "nodeB", now);
		CountingTask task = new CountingTask();
		task.run();
		assertEquals(0, task.handled);

		// The heartbeat is now 31000 ms old, past the default dead time line of 30000, so nodeA
		// must take control and act once.
		query(setControl, "nodeB", now - 31000);
		task.run();
		assertEquals(1, task.handled);
		assertEquals("nodeA", query("SELECT NODE FROM EOS_QRTZ_SCHEDULER WHERE UUID='SCHEDULE_CTRL' AND STATUS=1"));
		assertTrue(((Number) query("SELECT HEARTBEATTIME FROM EOS_QRTZ_SCHEDULER WHERE UUID='SCHEDULE_CTRL'")).longValue() >= now);
		// The expired master's heartbeat is kept in a row for nodeB flagged 2, with its value
		// unchanged.
		assertEquals(now - 31000, ((Number) query("SELECT HEARTBEATTIME FROM EOS_QRTZ_SCHEDULER WHERE NODE='nodeB' AND VALIDATEFLAG=2")).longValue());
		Timer timer = new Timer(true);
		try {
			// java.util.Timer throws IllegalStateException for a TimerTask that was cancelled, so
			// this proves the task cancelled itself after taking control.
			timer.schedule(task, 0);
			fail("the task cancels itself");
		} catch (IllegalStateException expected) {
		} finally {
			// Ends the timer thread whether or not schedule threw.
			timer.cancel();
		}

		// A new task on the node that already holds control acts as well.
		CountingTask again = new CountingTask();
		again.run();
		assertEquals(1, again.handled);

		// A name too long for NODE fails the grab after the lock; the other nodes' heartbeat still runs.
		ServerContext.getInstance().setServerName(new String(new char[201]).replace('\0', 'n'));
		// The control row is made to look dead again so the task tries to grab it. The name set
		// just above is 201 NUL characters replaced by n.
		query(setControl, "nodeB", now - 31000);
		try {
			new CountingTask().run();
			fail("the name does not fit");
		} catch (EOSRuntimeException expected) {
		} finally {
			// Restores the name so the rest of this test and later tests run as nodeA.
			ServerContext.getInstance().setServerName("nodeA");
		}
		// The update runs on another thread so it cannot reuse anything the test thread holds. If
		// the failed grab had left the row locked, that thread would stay blocked, join would give
		// up after 5 s, and the assert below would fail instead of the test hanging.
		Thread other = new Thread(new UpdateHeartBeatTask());
		other.setDaemon(true);
		other.start();
		other.join(5000);
		assertTrue(((Number) query("SELECT HEARTBEATTIME FROM EOS_QRTZ_SCHEDULER WHERE UUID='SCHEDULE_CTRL'")).longValue() >= now);
	}

	@Test
	public void updateTaskMovesTheHeartbeatForward() throws Exception {
		// Zero puts the heartbeat before any real time, and now is read afterwards. Any value the
		// task writes therefore passes the check, while the old one fails.
		query("UPDATE EOS_QRTZ_SCHEDULER SET HEARTBEATTIME=0 WHERE VALIDATEFLAG=1");
		long now = System.currentTimeMillis();
		new UpdateHeartBeatTask().run();
		// query reads only the first matching row.
		assertTrue(((Number) query("SELECT HEARTBEATTIME FROM EOS_QRTZ_SCHEDULER WHERE VALIDATEFLAG=1")).longValue() >= now);
	}

	public static class CountingJob implements Job {
		public void execute(JobExecutionContext context) {
			// Two firings bring the latch to zero.
			fired.countDown();
		}
	}

	@Test
	public void quartzRunsJobsThroughEachDelegate() throws Exception {
		for (Class<?> delegate : new Class<?>[] { CommonDelegate.class, DMDelegate.class, SybaseDelegate.class }) {
			Properties properties = new Properties();
			// A relative path, resolved against the working directory.
			properties.load(new FileInputStream("example/quartz.properties"));
			properties.setProperty("org.quartz.scheduler.instanceName", delegate.getSimpleName());
			// The delegate class is what is under test; the URL points the Quartz data source at
			// the same in-memory database.
			properties.setProperty("org.quartz.jobStore.driverDelegateClass", delegate.getName());
			properties.setProperty("org.quartz.dataSource.exampleDS.URL", URL);
			Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
			Trigger trigger = EnhancedTriggerFactory.getImmediateTrigger(100, 2, 0).getQuartzTrigger();
			// Names and groups differ per delegate, so each run adds its own trigger and job to
			// the shared tables instead of clashing with earlier runs.
			trigger.setName(delegate.getSimpleName());
			trigger.setGroup("test");
			// MSSQLDelegate can not read an empty JOB_DATA back, so the trigger carries data.
			trigger.getJobDataMap().put("delegate", delegate.getName());
			fired = new CountDownLatch(2);
			scheduler.scheduleJob(new JobDetail(delegate.getSimpleName(), "test", CountingJob.class), trigger);
			scheduler.start();
			// The delegate's name becomes the failure message, and ten seconds bounds the wait.
			assertTrue(delegate.getName(), fired.await(10, TimeUnit.SECONDS));
			// true waits for running jobs to finish before the next delegate starts.
			scheduler.shutdown(true);
		}
		// The boolean helpers map true and false to 1 and 0, both as numbers and as strings.
		assertEquals(1, CommonDelegate.toBooleanInt(true));
		assertEquals(0, CommonDelegate.toBooleanInt(false));
		assertEquals("1", CommonDelegate.toBooleanChar(true));
		assertEquals("0", CommonDelegate.toBooleanChar(false));
	}

	private static SimpleTrigger simple(com.peldelia.ext.common.schedule.ITrigger trigger) {
		return (SimpleTrigger) trigger.getQuartzTrigger();
	}

	private static String cron(com.peldelia.ext.common.schedule.ITrigger trigger) {
		return ((CronTrigger) trigger.getQuartzTrigger()).getCronExpression();
	}

	@Test
	public void triggerFactoryGivesTheQuartzValues() {
		Date start = new Date(System.currentTimeMillis() + 60000);
		SimpleTrigger fixed = simple(EnhancedTriggerFactory.getFixTimeTrigger(new Date[] { start }, 0)[0]);
		// A repeat count of 0 means the trigger fires once, at the given start.
		assertEquals(0, fixed.getRepeatCount());
		assertEquals(start, fixed.getStartTime());

		SimpleTrigger seconds = simple(EnhancedTriggerFactory.getSecondIntervalTrigger(30, 3, SimpleTrigger.MISFIRE_INSTRUCTION_FIRE_NOW));
		// Three runs are the first firing plus 2 repeats, and 30 seconds becomes 30000 ms. The
		// misfire value is passed through unchanged.
		assertEquals(2, seconds.getRepeatCount());
		assertEquals(30000L, seconds.getRepeatInterval());
		assertEquals(SimpleTrigger.MISFIRE_INSTRUCTION_FIRE_NOW, seconds.getMisfireInstruction());
		// 2 minutes is 120000 ms.
		assertEquals(120000L, simple(EnhancedTriggerFactory.getMinuteIntervalTrigger(2, 0)).getRepeatInterval());
		SimpleTrigger hours = simple(EnhancedTriggerFactory.getHourIntervalTrigger(1000, 0));
		// 1000 hours is 3600000000 ms, above Integer.MAX_VALUE of 2147483647, so the interval must
		// be computed in long to come out right.
		assertEquals(3600000000L, hours.getRepeatInterval());
		// Without a count argument, the trigger repeats without end.
		assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, hours.getRepeatCount());
		// These arguments give null, not an exception.
		assertNull(EnhancedTriggerFactory.getSecondIntervalTrigger(1, 0, 0));

		// Quartz cron fields are seconds, minutes, hours, day of month, month and day of week, and
		// one of the two day fields must be a question mark. For 8:30 daily that gives 0, 30, 8,
		// then a question mark and stars.
		assertEquals("0 30 8 ? * *", cron(EnhancedTriggerFactory.getDailyTrigger(8, 30, 0)));
		// The weekday goes into the last field as given.
		assertEquals("0 30 8 ? * 2", cron(EnhancedTriggerFactory.getWeeklyTrigger(2, 8, 30, 0)));
		// The day of month goes into the fourth field, and the weekday field becomes a question
		// mark.
		assertEquals("0 30 8 15 * ?", cron(EnhancedTriggerFactory.getMonthlyTrigger(15, 8, 30, 0)));
		com.peldelia.ext.common.schedule.ITrigger common = EnhancedTriggerFactory.getCommonTrigger("0 15 10 * * ?", 0);
		assertEquals("0 15 10 * * ?", cron(common));
		// The common trigger gets a start time.
		assertNotNull(common.getQuartzTrigger().getStartTime());
		// An expression Quartz cannot parse gives null rather than throwing.
		assertSame(null, EnhancedTriggerFactory.getCommonTrigger("not a cron", 0));
	}
}
