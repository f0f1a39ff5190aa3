/*
 * Carries the cache's cluster calls over JMX. Outgoing calls become notifications sent by one
 * shared broadcaster MBean on the platform MBeanServer. Every started service in the JVM listens
 * on that MBean and passes what the others sent to the local registry. start registers the MBean
 * once and adds this listener; stop only removes the listener.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.common.cache.CacheProperty;
import com.peldelia.ext.common.cache.cluster.IClusterCaller;
import com.peldelia.ext.common.cache.cluster.IClusterService;
import com.peldelia.ext.common.cache.cluster.LocalClusterTargetRegistry;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * While started, listens to the cluster notification MBean on the platform MBeanServer and runs
 * the calls that the other services send through it.
 */
public class MBeanClusterService implements IClusterService, NotificationListener {

	private static final String NOTIFICATION_TYPE = "com.peldelia.cluster.call";
	private static final String NOTIFIER_NAME = "com.peldelia.cluster:type=ClusterNotifier";
	/**
	 * Static, so every service in the JVM sends through and listens on this same broadcaster.
	 */
	private static final ClusterNotifier notifier = new ClusterNotifier();
	/**
	 * Shared across all services, so sequence numbers start at 1 and keep rising whichever service
	 * sends.
	 */
	private static final AtomicLong sequence = new AtomicLong();

	/**
	 * Read and written only under this object's lock, which makes start and stop safe to repeat.
	 */
	private boolean started;

	public synchronized void start() {
		if (started) {
			return;
		}
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName name = new ObjectName(NOTIFIER_NAME);
			// Locking the shared notifier makes the check and the registration one step. Two
			// services starting together therefore cannot both register it, which would make the
			// second fail with a JMException.
			synchronized (notifier) {
				if (!server.isRegistered(name)) {
					server.registerMBean(notifier, name);
				}
			}
			// Runs for every service that starts, so each gets its own subscription even when the
			// MBean is already registered.
			server.addNotificationListener(name, this, null, null);
		} catch (JMException e) {
			// Any JMX failure leaves started false, so a later start tries again.
			throw new IllegalStateException(e);
		}
		started = true;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * The MBean stays registered for the other services. A JMException while removing the listener
	 * is ignored, and the service is marked stopped anyway.
	 */
	public synchronized void stop() {
		if (!started) {
			return;
		}
		try {
			ManagementFactory.getPlatformMBeanServer().removeNotificationListener(new ObjectName(NOTIFIER_NAME), this);
		} catch (JMException ignore) {
		}
		started = false;
	}

	/**
	 * The property is not read; each call gives a new caller bound to this service.
	 */
	public IClusterCaller getClusterCaller(CacheProperty property) {
		IClusterCaller caller = new MBeanClusterCaller();
		caller.setClusterService(this);
		return caller;
	}

	void send(ClusterMessage message) {
		// The source is this service rather than the MBean, which lets handleNotification tell its
		// own sends apart.
		Notification notification = new Notification(NOTIFICATION_TYPE, this, sequence.incrementAndGet());
		notification.setUserData(message);
		notifier.sendNotification(notification);
	}

	public void handleNotification(Notification notification, Object handback) {
		// Every listening service gets every notification, including services for other cache
		// names in this JVM. All of them except the sender pass the message on.
		if (notification.getSource() != this) {
			LocalClusterTargetRegistry.getInstance().CallMethodBlockInClusterAsync(
					new ClusterMessage[] { (ClusterMessage) notification.getUserData() }, false);
		}
	}

	public interface ClusterNotifierMBean {
	}

	public static class ClusterNotifier extends NotificationBroadcasterSupport implements ClusterNotifierMBean {
	}
}
