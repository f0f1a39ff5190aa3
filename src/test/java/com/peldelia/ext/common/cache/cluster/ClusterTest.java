/*
 * Exercises the cluster call layer inside one JVM. Target objects join the singleton
 * LocalClusterTargetRegistry when they are built, and calls made through the registry, through an
 * MBeanServiceFactory service or through the manager's default factory come back as Response
 * lists. Each test uses its own cluster name because the registry and the manager are static and
 * keep their state across tests, and targets left registered stay there. Target.calls records
 * every argument a target received, so a test checks which targets a call reached by comparing
 * that list, in order, with the expected one.
 */
package com.peldelia.ext.common.cache.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allavan.common.cache.CacheProperty;
import com.allavan.system.ServerContext;
import com.peldelia.common.cache.impl.cluster.mbeannotify.ClusterMessage;
import com.peldelia.common.cache.impl.cluster.mbeannotify.ClusterMethod;
import com.peldelia.common.cache.impl.cluster.mbeannotify.MBeanServiceFactory;
import com.peldelia.ext.system.cluster.Response;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ClusterTest {

	/**
	 * Shared by the reflective lookup in echo() and by the calls that name the method as a string,
	 * so both pick the same echo(String) method.
	 */
	private static final Class<?>[] ECHO_TYPES = { String.class };

	public static class Target implements IClusterTarget {
		private final String clusterName;
		private final String name;
		/**
		 * Every argument echo received, in call order; it is filled before the "bad" check, so a
		 * failing target still records the call.
		 */
		final List<String> calls = new ArrayList<String>();

		/**
		 * Registration is the constructor's last step, so building a Target is enough to make it
		 * callable in its cluster.
		 */
		Target(String clusterName, String name) {
			this.clusterName = clusterName;
			this.name = name;
			LocalClusterTargetRegistry.getInstance().register(this);
		}

		public String getClusterName() {
			return clusterName;
		}

		public String getName() {
			return name;
		}

		public String echo(String text) {
			calls.add(text);
			// A new target is built here, so the cluster grows while a call over it is running;
			// the last registry test relies on this.
			if (text.equals("grow")) {
				new Target(clusterName, name + "+");
			}
			// A target named "bad" throws after recording the call, so tests can see where the
			// exception ends up in its Response.
			if (name.equals("bad")) {
				throw new IllegalStateException(text);
			}
			// For example, name "a" and text "x" give "a:x".
			return name + ":" + text;
		}
	}

	private static Method echo() throws Exception {
		return Target.class.getMethod("echo", ECHO_TYPES);
	}

	@Test
	public void managerServesTheMBeanFactoryWhoseServicesCallTheTargets() throws Exception {
		IClusterServiceFactory factory = ClusterServiceFactoryManager.getDefaultClusterServiceFactory();
		assertTrue(factory instanceof MBeanServiceFactory);
		assertEquals(2, factory.getType());
		// Type 7 has no factory of its own, yet the default factory comes back, so an unknown type
		// falls back to the default.
		assertSame(factory, ClusterServiceFactoryManager.getClusterServiceFactory(7));

		CacheProperty cache = new CacheProperty("managerCache");
		String key = factory.getServiceKey(cache);
		IClusterService service = factory.getClusterService(key);
		assertTrue(service.isStarted());
		assertSame(service, factory.getExistedClusterService(key));
		new Target("managerCluster", "a");
		// With a null target name the one target in the cluster is reached, and its return value
		// becomes the response value.
		List<Response> responses = service.getClusterCaller(cache).callRemoteMethod("managerCluster", null, echo(),
				new Object[] { "x" });
		assertEquals(1, responses.size());
		assertEquals("a:x", responses.get(0).getValue());

		// The manager's state is static; destroyAll stops the services its factories made,
		// including the one obtained above.
		ClusterServiceFactoryManager.destroyAll();
		assertFalse(service.isStarted());
		ClusterServiceFactoryManager.unregisterClusterServiceFactory(2);
		assertNull(ClusterServiceFactoryManager.getClusterServiceFactory(2));
		ClusterServiceFactoryManager.registerClusterServiceFactory(5, factory);
		ClusterServiceFactoryManager.clear();
		assertNull(ClusterServiceFactoryManager.getClusterServiceFactory(5));
		// Puts the default factory back under type 2, which unregister and clear() removed, so
		// later tests still find it.
		ClusterServiceFactoryManager.registerClusterServiceFactory(2, factory);
	}

	@Test
	public void registryCallsTheTargetsButSelfAndKeepsGoingAfterAFailure() throws Exception {
		LocalClusterTargetRegistry registry = LocalClusterTargetRegistry.getInstance();
		Target self = new Target("registryCluster", "self");
		Target bad = new Target("registryCluster", "bad");
		assertTrue(registry.hasClusterTarget("registryCluster"));

		// With true, "self" is not invoked but still gets a response marked isSelf. The exception
		// from "bad" is kept in its response instead of stopping the loop, so two responses come
		// back.
		List<Response> responses = registry.callMethodInCluster("registryCluster", "self", "echo", ECHO_TYPES,
				new Object[] { "x" }, true);
		assertEquals(2, responses.size());
		for (Response response : responses) {
			assertEquals(response.getTargetName().equals("self"), response.isSelf());
			assertEquals(response.getTargetName().equals("bad"), response.getThrowable() instanceof IllegalStateException);
		}
		assertEquals(0, self.calls.size());
		assertEquals(Arrays.asList("x"), bad.calls);

		// With false the named target is called too, so self now records "y".
		registry.callMethodInCluster("registryCluster", "self", "echo", ECHO_TYPES, new Object[] { "y" }, false);
		assertEquals(Arrays.asList("y"), self.calls);

		Response has = registry.callMethodInCluster("registryCluster", null, "hasClusterTarget", null, null, false).get(0);
		assertEquals(Boolean.TRUE, has.getValue());
		// Each response carries this server's address and admin port, taken from ServerContext.
		assertEquals(ServerContext.getInstance().getLocalIP(), has.getIp());
		assertEquals(ServerContext.getInstance().getAdminPort(), has.getPort());
		// An unknown cluster yields an empty list rather than an error.
		assertEquals(0, registry.callMethodInCluster("unknown", null, "echo", ECHO_TYPES, new Object[] { "z" }, false).size());

		// Both messages have a null target name. Because self has already run "a" and then "b"
		// when this returns, the messages run in array order and are finished before the call
		// ends.
		registry.CallMethodBlockInClusterAsync(new ClusterMessage[] {
				new ClusterMessage("registryCluster", null, new ClusterMethod("echo", ECHO_TYPES), new Object[] { "a" }),
				new ClusterMessage("registryCluster", null, new ClusterMethod("echo", ECHO_TYPES), new Object[] { "b" }) },
				true);
		assertEquals(Arrays.asList("y", "a", "b"), self.calls);

		registry.unRegister(self);
		registry.unRegister(bad);
		// The cluster counts as present only while it has registered targets.
		assertFalse(registry.hasClusterTarget("registryCluster"));

		// Targets registered while a call runs do not break it.
		new Target("growCluster", "a");
		new Target("growCluster", "b");
		// Each of the two calls registers a "+" target, yet only two responses come back, so
		// targets added during a call are not called by that call.
		assertEquals(2, registry.callMethodInCluster("growCluster", null, "echo", ECHO_TYPES, new Object[] { "grow" }, false).size());
	}

	@Test
	public void aCallThroughOneServiceRunsInTheOtherStartedServices() throws Exception {
		MBeanServiceFactory factory = new MBeanServiceFactory();
		IClusterService sender = factory.getClusterService("sender");
		IClusterService receiver = factory.getClusterService("receiver");
		Target self = new Target("notifyCluster", "self");
		IClusterCaller caller = sender.getClusterCaller(new CacheProperty("sender"));

		// Sent through sender while receiver is started, and self records the call.
		caller.callRemoteMethod("notifyCluster", "self", echo(), new Object[] { "x" });
		assertEquals(Arrays.asList("x"), self.calls);

		receiver.stop();
		caller.callRemoteMethod("notifyCluster", "self", echo(), new Object[] { "y" });
		// With receiver stopped the call reaches no target, so sender does not run the call
		// itself; only the other started services do.
		assertEquals(Arrays.asList("x"), self.calls);
		factory.destroyAll();
	}
}
