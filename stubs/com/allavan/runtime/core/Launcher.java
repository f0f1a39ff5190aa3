// Stand-in for the platform's start: plays the platform for an application config dir, for a
// number of seconds. Usage: Launcher <configDir> [seconds]
package com.allavan.runtime.core;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.infra.config.Configuration;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.peldelia.common.config.impl.ConfigurationHelper;
import com.peldelia.common.schedule.monitor.CheckHeartBeatTask;
import com.peldelia.common.schedule.monitor.UpdateHeartBeatTask;
import com.peldelia.common.statistic.impl.StatisticStartUpListener;
import com.peldelia.ext.common.config.startup.ContributionEosinfModelLoader;
import com.peldelia.ext.common.connection.datasource.C3P0DataSourceProvider;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.connection.startup.ConnectionStartupListener;
import com.peldelia.ext.common.logging.startup.AppLoggingStartupRuntimeListener;
import com.peldelia.ext.common.schedule.EnhancedTriggerFactory;
import com.peldelia.ext.common.statistic.StatisticControl2;
import com.peldelia.ext.runtime.resource.model.IContribution;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class Launcher {

	private static final Logger log = TraceLoggerFactory.getLogger(Launcher.class);

	private static volatile Scheduler scheduler;

	public static void main(String[] args) throws Exception {
		final File configDir = new File(args[0]).getAbsoluteFile();
		long seconds = args.length > 1 ? Long.parseLong(args[1]) : 15;

		ApplicationContext context = ApplicationContext.getInstance();
		context.setAppName(configDir.getName());
		context.setApplicationConfigPath(configDir.getPath());
		ServerContext.getInstance().setServerName(System.getProperty("server.name", "server1"));
		File workDir = new File("target", "work");
		workDir.mkdirs();
		EmbeddedSystemCache.getInstance().setServerWorkDir(workDir.getAbsolutePath());

		Configuration userConfig = new Configuration(new File(configDir, "user-config.xml"));
		Configuration.Group ds = userConfig.getModule("DataSource").getGroups().get("default");
		DataSourceCache.put("default", C3P0DataSourceProvider.createDataSource(ds.getConfigValue("Driver"),
				ds.getConfigValue("Url"), ds.getConfigValue("UserName"), ds.getConfigValue("Password")));
		createSchemaIfAbsent();

		RuntimeEvent event = new RuntimeEvent(context, userConfig);
		IRuntimeListener[] listeners = { new AppLoggingStartupRuntimeListener(), new StatisticStartUpListener(),
				new ConnectionStartupListener() };
		for (IRuntimeListener listener : listeners) {
			listener.start(event);
		}
		log.info("Statistics open: {0}", new Object[] { StatisticControl2.isStatisticOpen() });

		ContributionEosinfModelLoader loader = new ContributionEosinfModelLoader();
		IModelResource[] contributions = contributions(new File(configDir, "contributions"));
		loader.load(collection(contributions, new IModelResource[0]));
		log.info("Contribution configurations loaded: {0}",
				new Object[] { ConfigurationHelper.getConfigurations("contribution").length });

		final Timer timer = new Timer("heartbeat", true);
		timer.schedule(new CheckHeartBeatTask() {
			protected void doHandle() {
				log.info("Server {0} takes control of the scheduler.", new Object[] { ServerContext.getInstance().getServerName() });
				timer.schedule(new UpdateHeartBeatTask(), 0, 5000);
				try {
					scheduler = startQuartz(new File(configDir, "quartz.properties"));
				} catch (Throwable e) {
					log.error("Quartz start failed.", e);
				}
			}
		}, 0, 2000);

		Thread.sleep(seconds * 1000);

		log.info("Server stopping.");
		timer.cancel();
		if (scheduler != null) {
			scheduler.shutdown(true);
		}
		loader.load(collection(new IModelResource[0], contributions));
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].stop(event);
		}
		log.info("Server stopped.");
	}

	private static void createSchemaIfAbsent() throws Exception {
		Connection conn = ConnectionHelper.getConnection();
		try {
			if (!conn.getMetaData().getTables(null, null, "EOS_QRTZ_SCHEDULER", null).next()) {
				conn.createStatement().execute("RUNSCRIPT FROM 'classpath:/schedule_h2.sql'");
			}
		} finally {
			conn.close();
		}
	}

	private static Scheduler startQuartz(File properties) throws Exception {
		Scheduler quartz = new StdSchedulerFactory(properties.getPath()).getScheduler();
		JobDetail job = new JobDetail("exampleJob", Scheduler.DEFAULT_GROUP, ExampleJob.class);
		Trigger trigger = EnhancedTriggerFactory.getSecondIntervalTrigger(2,
				SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT).getQuartzTrigger();
		trigger.setName("exampleTrigger");
		trigger.setGroup(Scheduler.DEFAULT_GROUP);
		quartz.deleteJob(job.getName(), job.getGroup());
		quartz.scheduleJob(job, trigger);
		quartz.start();
		return quartz;
	}

	private static IModelResource[] contributions(File dir) {
		List<IModelResource> resources = new ArrayList<IModelResource>();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			final String path = files[i].getPath();
			final String name = files[i].getName().replaceFirst("\\.xml$", "");
			resources.add(new IModelResource() {
				public IContribution getOwnerContribution() {
					return new IContribution() {
						public String getName() {
							return name;
						}
					};
				}

				public String getPath() {
					return path;
				}
			});
		}
		return resources.toArray(new IModelResource[0]);
	}

	private static IResourceCollection collection(final IModelResource[] added, final IModelResource[] removed) {
		return new IResourceCollection() {
			public IModelResource[] addedModel() {
				return added;
			}

			public IModelResource[] modifiedModel() {
				return new IModelResource[0];
			}

			public IModelResource[] removedModel() {
				return removed;
			}
		};
	}

	public static class ExampleJob implements Job {
		public void execute(JobExecutionContext jobContext) {
			log.info("Quartz job {0} fired.", new Object[] { jobContext.getJobDetail().getFullName() });
		}
	}
}
