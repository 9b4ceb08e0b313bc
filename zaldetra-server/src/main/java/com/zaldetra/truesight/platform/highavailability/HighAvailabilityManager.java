/*
 * Decides at startup whether this node is the active member of an HA server pair, and reacts when
 * it becomes leader. initialize runs the check once: when HA is enabled, a standby node waits 60 s
 * first, then a LeaderElection tries the leader lock. A node that fails starts background
 * contention, which later calls onLeaderElect. onLeaderElect also runs directly from checkIfLeader
 * on an immediate win. It records ha.active.node, raises an event, creates the failover trigger
 * file, and notifies the registered listeners. stop closes the elector.
 */
package com.zaldetra.truesight.platform.highavailability;

import com.zaldetra.truesight.api.highavailability.HighAvailabilityChangeListener;
import com.zaldetra.truesight.api.highavailability.HighAvailabilityListenerRegistry;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.api.util.DatabaseUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.view.CPViewController;
import com.zaldetra.truesight.platform.monitoring.SHMHAEventProcessor;

import java.util.Set;

public class HighAvailabilityManager implements StartupTask {

	private static final Log mLogger = LogManager.getInstance()
			.getLogger(HighAvailabilityManager.class);

	/**
	 * Created eagerly; the private constructor makes this the only instance.
	 */
	private static final HighAvailabilityManager INSTANCE = new HighAvailabilityManager();

	/**
	 * Stays null when HA is disabled or the LeaderElection constructor throws, which is why stop
	 * checks it.
	 */
	private LeaderElection mLeaderElector = null;

	private HighAvailabilityManager() {

	}

	public static HighAvailabilityManager getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean initialize() {
		checkLeaderStatusInCluster();
		// Returns true whatever the HA outcome; failures are only logged.
		return true;
	}

	/**
	 * Checks for leadership in the cluster and creates the LeaderElection
	 * object if needed
	 */
	private void checkLeaderStatusInCluster() {
		if (AppProperties.getInstance().isHAEnabled()) {
			mLogger.info("TrueSight HighAvailability is ENABLED with role :> ["
					+ (AppProperties.getInstance().isHAMasterNode() ? "Master"
							: "Standby") + "]");
			// Just to avoid a self contention graciously. If this node is
			// marked as secondary.
			if (!AppProperties.getInstance().isHAMasterNode()) {
				// 1000 * 60 = 60000 ms, which gives the master node first claim on the lock. An
				// interrupt ends the wait early and election proceeds.
				int sleepTimeInSec = 60;
				try {
					mLogger.info("Standby node is sleeping for "
							+ sleepTimeInSec + " secs to skip contention.");
					Thread.sleep(1000 * sleepTimeInSec);
				} catch (InterruptedException intrEx) {
					// left blank
				}
			}

			try {
				mLeaderElector = new LeaderElection();
				boolean isLeader = mLeaderElector.checkIfLeader();
				// Stored as the string "true" or "false". On a win, checkIfLeader has already run
				// onLeaderElect, which set the same value.
				AppProperties.getInstance().setProperty("ha.active.node",
						isLeader + "");

				if (!isLeader) {
					mLogger.info("This host is the DORMANT node of the server pair.");
					// Returns at once; the wait for the lock happens on a daemon thread.
					mLeaderElector.startLeaderContention();
				} else {
					// Generate event
					if (AppProperties.getInstance().isHAMasterNode()) {
						// Only the master raises this extra event, in addition to the leader event
						// onLeaderElect already raised.
						SHMHAEventProcessor
								.getInstance()
								.addEventObj(
										"Self-Monitoring: Primary Node "
												+ AppProperties.getInstance()
														.getServerFQDN().get()
												+ " is the Active node of the server pair",
										"OPEN", "INFO", "HA",
										AppProperties.getInstance()
												.getServerFQDN().get()
												+ "_HA");
					}

					mLogger.info("This host is the ACTIVE node of the server pair.");

				}
			} catch (Exception ex) {
				// Includes channel setup failures from the LeaderElection constructor; startup
				// continues without HA.
				mLogger.error("BMC_TS-PL000105E", ex);
			}
		} else {
			mLogger.info("TrueSight HighAvailability is DISABLED.");
		}
	}

	/**
	 * Leaves the HA cluster at shutdown; does nothing when this node never joined one.
	 */
	public void stop() {
		if (mLeaderElector != null) {
			mLeaderElector.close();
		}
	}

	public void reportComponentError() {
		// Check whether HA is ENABLED. If yes, fail over to standby.
		if (AppProperties
				.getInstance()
				.getPropertyAsBoolean("ha.enabled", false)) {
			mLogger.info("Reportedly, a server component is down. Requesting HA failover....");
			CPViewController.getInstance().stopServletContainer();
		}
	}

	/**
	 * Event method called on leader election node
	 */
	public void onLeaderElect() {
		// Runs on the startup thread via checkIfLeader or on the contention thread, at most once
		// per LeaderElection.
		mLogger.info("Now, This node is the LEADER aka Active in the pair.");
		AppProperties.getInstance().setProperty("ha.active.node", "true");
		String msg = "";
		// Generate event
		if (AppProperties.getInstance().isHAMasterNode()) {
			msg = "Self-Monitoring: Primary Node "
					+ AppProperties.getInstance().getServerFQDN().get();
		} else {
			msg = "Self-Monitoring: Secondary Node "
					+ AppProperties.getInstance().getServerFQDN().get();
		}
		SHMHAEventProcessor
				.getInstance()
				.addEventObj(
						msg + " is the Leader in the server pair",
						"OPEN",
						"INFO",
						"HA",
						AppProperties.getInstance().getServerFQDN().get()
								+ "_HA");

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Invoking all HA change listeners ....");
		}

		// Create the database failover trigger file
		try {
			mLogger.info("Creating DBFailoverTriggerFile ...");
			// The boolean result is ignored, so a file that could not be created shows only in the
			// log.
			HighAvailabilityUtil.createDBFailoverTriggerFile();
		} catch (Exception ex) {
			mLogger.error("BMC_TS-PL000110E", ex);
		}

		// When the database stays unreachable, no listener is notified.
		if (DatabaseUtil.isDatabaseReachableWithRetry()) {
			// Invoke the registered high availability listeners for execution of
			// post master election action
			Set<HighAvailabilityChangeListener> hclSet = HighAvailabilityListenerRegistry
					.getInstance().getRegisteredListeners();
			if (hclSet != null) {

				// Listeners run concurrently in no fixed order. Each exception is logged on its
				// own, so one failing listener does not stop the others, and forEach returns only
				// after all have run.
				hclSet.parallelStream().forEach(hcl -> {
					try {
						hcl.onActivate();
					} catch (Exception ex) {
						mLogger.error("BMC_TS-PL000111E", ex);
					}
				});

			}
		}

	}

}
