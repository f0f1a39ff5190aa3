/*
 * Tests startup listeners and loaders against files in a temporary folder. It covers the statistic
 * switch, the XML configuration reader, the contribution loader with both configuration
 * registries, and the connection listener's shutdown of pools, cached connections and the cleaner
 * thread. The helpers write configuration files from module snippets and fake the resource model
 * with anonymous classes.
 */
package com.peldelia.ext.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.RuntimeEvent;
import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.peldelia.common.config.impl.ConfigurationHelper;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.common.statistic.impl.StatisticStartUpListener;
import com.peldelia.ext.common.config.startup.ContributionEosinfModelLoader;
import com.peldelia.ext.common.connection.datasource.C3P0DataSourceProvider;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.connection.startup.ConnectionStartupListener;
import com.peldelia.ext.common.statistic.StatisticControl2;
import com.peldelia.ext.infra.connection.DataSourceWrapper;
import com.peldelia.ext.runtime.resource.model.IContribution;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuntimeListenersTest {

	/**
	 * A shared empty array for the change kinds a load leaves out.
	 */
	private static final IModelResource[] NONE = new IModelResource[0];

	/**
	 * JUnit makes a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File file, String modules) throws Exception {
		// Overwrites the whole file, so writing again to the same file replaces its content, which
		// the reload checks rely on.
		Files.write(file.toPath(), ("<configuration>" + modules + "</configuration>").getBytes("UTF-8"));
		return file;
	}

	private Configuration config(String modules) throws Exception {
		// Each call writes a new temporary file, so configurations never share a file.
		return new Configuration(write(tmp.newFile(), modules));
	}

	private static String group(String name, String key, String value) {
		// Builds one group element with the given name, holding one configValue with the given key
		// and text; the attributes use single quotes.
		return "<group name='" + name + "'><configValue key='" + key + "'>" + value + "</configValue></group>";
	}

	@Test
	public void statisticsOpenOnlyForAGroupWithStatusOpen() throws Exception {
		StatisticStartUpListener listener = new StatisticStartUpListener();
		// One open group among closed ones is enough to switch statistics on.
		listener.start(new RuntimeEvent(null, config("<module name='Statistic'>" + group("a", "Status", "close")
				+ group("b", "Status", "open") + "</module>")));
		assertTrue(StatisticControl2.isStatisticOpen());
		// stop switches them off whatever the file said.
		listener.stop(null);
		assertFalse(StatisticControl2.isStatisticOpen());

		// The value is compared case-sensitively, so OPEN does not count.
		listener.start(new RuntimeEvent(null, config("<module name='Statistic'>" + group("a", "Status", "OPEN") + "</module>")));
		// stop left the flag off above, so these checks show only that start did not turn it on.
		assertFalse(StatisticControl2.isStatisticOpen());
		// Groups in any module other than Statistic are ignored.
		listener.start(new RuntimeEvent(null, config("<module name='Other'>" + group("a", "Status", "open") + "</module>")));
		assertFalse(StatisticControl2.isStatisticOpen());
	}

	@Test
	public void configurationReaderKeepsFileOrderAndReloads() throws Exception {
		File file = write(tmp.newFile(), "<module name='M'>" + group("z", "k", "1") + group("a", "k", "2") + "</module>");
		Configuration config = new Configuration(file);
		// Groups come back in file order, z before a, not sorted.
		assertEquals(Arrays.asList("z", "a"), Arrays.asList(config.getModule("M").getGroups().keySet().toArray()));
		// Module names are case-sensitive.
		assertNull(config.getModule("m"));
		write(file, "<module name='M'>" + group("z", "k", "3") + "</module>");
		// reload rereads the file into the same object, so z now holds 3.
		config.reload();
		assertEquals("3", config.getModule("M").getGroups().get("z").getConfigValue("k"));
	}

	private static IModelResource resource(final String name, final File file) {
		// Each resource names its own contribution, and a new IContribution is made on every call.
		return new IModelResource() {
			public IContribution getOwnerContribution() {
				return new IContribution() {
					public String getName() {
						return name;
					}
				};
			}

			public String getPath() {
				return file.getPath();
			}
		};
	}

	private static IResourceCollection resources(final IModelResource[] added, final IModelResource[] modified,
			final IModelResource[] removed) {
		// Returns the arrays as given, so the loader sees exactly what the test passed.
		return new IResourceCollection() {
			public IModelResource[] addedModel() {
				return added;
			}

			public IModelResource[] modifiedModel() {
				return modified;
			}

			public IModelResource[] removedModel() {
				return removed;
			}
		};
	}

	private static String greeting(String contribution) {
		// Walks from the contribution to module Sample, group default and key Greeting; it is used
		// only where all of these exist.
		return ConfigurationFactory.getContributionConfiguration(contribution).getModule("Sample").getGroups()
				.get("default").getConfigValue("Greeting");
	}

	@Test
	public void loaderRegistersReloadsAndRemovesContributions() throws Exception {
		File file = write(tmp.newFile(), "<module name='Sample'>" + group("default", "Greeting", "one") + "</module>");
		IModelResource[] good = { resource("good", file) };
		// Points at a file that does not exist, and comes first in the added list.
		IModelResource bad = resource("bad", new File(tmp.getRoot(), "missing.xml"));
		ContributionEosinfModelLoader loader = new ContributionEosinfModelLoader();

		// The bad resource fails, but the good one after it still loads. Its configuration also
		// shows up under the contribution kind in ConfigurationHelper.
		loader.load(resources(new IModelResource[] { bad, good[0] }, NONE, NONE));
		assertNull(ConfigurationFactory.getContributionConfiguration("bad"));
		assertEquals("one", greeting("good"));
		Configuration config = ConfigurationFactory.getContributionConfiguration("good");
		assertTrue(Arrays.asList(ConfigurationHelper.getConfigurations("contribution")).contains(config));

		// The file changes on disk, and then the same resource comes in as modified.
		write(file, "<module name='Sample'>" + group("default", "Greeting", "two") + "</module>");
		loader.load(resources(NONE, good, NONE));
		assertEquals("two", greeting("good"));

		// As a removed resource, it leaves both the contribution lookup and the helper's list.
		loader.load(resources(NONE, NONE, good));
		assertNull(ConfigurationFactory.getContributionConfiguration("good"));
		assertFalse(Arrays.asList(ConfigurationHelper.getConfigurations("contribution")).contains(config));
	}

	private static Thread clearThread() {
		// Searches the live threads for the name the cleaner thread gives itself; returns null
		// when none runs.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("DuplicatedUncloseClearThread")) {
				return thread;
			}
		}
		return null;
	}

	@Test
	public void connectionListenerStopDestroysPoolsAndEndsTheCache() throws Exception {
		// Three pools on one in-memory database, each reached through getTargetDataSource, which
		// unwraps the proxy.
		ComboPooledDataSource[] pools = new ComboPooledDataSource[3];
		for (int i = 0; i < pools.length; i++) {
			pools[i] = (ComboPooledDataSource) C3P0DataSourceProvider.createDataSource("org.h2.Driver",
					"jdbc:h2:mem:pools", "sa", "").getTargetDataSource();
		}
		// Each pool is cached in a different form (proxy, bare pool, and a wrapper around a
		// proxy), so stop must reach the pool through every one of them.
		DataSourceCache.put("default", new C3P0DataSourceProvider.DataSourceProxy(pools[0]));
		DataSourceCache.put("direct", pools[1]);
		DataSourceCache.put("wrapped", new DataSourceWrapper(new C3P0DataSourceProvider.DataSourceProxy(pools[2])));
		// Beginning a transaction is expected to cache a connection for this thread, and caching
		// it starts the cleaner thread.
		TransactionManagerFactory.getTransactionManager().begin();
		Connection conn = CacheUtil.getConnection();
		Thread clearThread = clearThread();
		assertTrue(clearThread.isAlive());

		new ConnectionStartupListener().stop(null);
		for (ComboPooledDataSource pool : pools) {
			// None of the three pools may still be listed in C3P0Registry.
			assertFalse(C3P0Registry.getPooledDataSources().contains(pool));
		}
		assertEquals(0, DataSourceCache.toDataSourceArray().length);
		assertNull(CacheUtil.getConnection());
		// The transaction's connection was closed, not just forgotten.
		assertTrue(conn.isClosed());
		// Waits up to 5 s for the cleaner thread to end after stop.
		clearThread.join(5000);
		assertFalse(clearThread.isAlive());
	}
}
