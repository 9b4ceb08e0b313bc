/*
 * Elects one active node of a two-node pair by holding the JGroups distributed lock HA-LeaderLock.
 * The constructor connects a channel to the pair's cluster and installs a view listener that
 * raises events and sends mail as the peer joins or leaves. checkIfLeader tries the lock once with
 * a timeout. startLeaderContention starts a daemon thread that blocks on the lock until it wins,
 * then calls HighAvailabilityManager.onLeaderElect. close stops that thread and closes the
 * channel, so close must follow a successful construction.
 */
package com.zaldetra.truesight.platform.highavailability;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.monitoring.MonitoringUtil;
import com.zaldetra.truesight.platform.monitoring.SHMHAEventProcessor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.jgroups.blocks.locking.LockService;

public class LeaderElection {

    private static final Log mLogger = LogManager.getInstance().getLogger(LeaderElection.class);
    private volatile AtomicBoolean mIsLeaderNode = new AtomicBoolean(false);

    private static final String HA_LOCK_NAME = "HA-LeaderLock";
    private JChannel mChannel = null;
    private LockService mLockService = null;
    private Thread mLockAcquiringThread = null;
    /**
     * Checked by the contention loop, and cleared after a win or by close. It is volatile so the
     * thread sees close's write.
     */
    private volatile boolean mContinueRunning = true;

    /**
     * The cluster name comes from ha.server.pair.uniquename, with "truesight" passed as the
     * default; an empty result throws a bare Exception before any channel exists.
     */
    public LeaderElection() throws Exception {
        // Read the configuration from properties and instantiate
        String haClusterName = AppProperties.getInstance().getPropertyOrDefault("ha.server.pair.uniquename",
                "truesight").orElseThrow(Exception::new);
        String confgFilePath = AppProperties.getInstance().getHighAvailabilityLeaderElectConfigurationFile();
        mLogger
                .info("Configuring [" + haClusterName + "] for leader election with configuration at :>[" + confgFilePath
                        + "]");
        // The channel's protocol stack is read from the configured file path.
        mChannel = new JChannel(confgFilePath);
        mChannel.setReceiver(new ReceiverAdapter() {
            // JGroups calls this on every membership change, including the first view after
            // connect.
            public void viewAccepted(View view) {
                List<Address> members = view.getMembers();
                mLogger.info("Identified new host in the pair. Members:>" + members);

                // Two members mean the pair is complete; only the node currently marked active
                // reports the peer as dormant. Views of any other size except one are ignored.
                if (members != null && members.size() == 2) { // Node is
                                                              // available
                    if (AppProperties.getInstance().isHANodeActive()) {
                        StringBuilder msg = new StringBuilder("Self-Monitoring : ");
                        // The master names the standby host and the standby names the primary. The
                        // event key is the peer's FQDN plus "_HA".
                        if (AppProperties.getInstance().isHAMasterNode()) {
                            msg.append("Secondary Node ").append(AppProperties.getInstance().getHAStandbyServerFQDN()
                                    .get()
                                    + " is the Dormant of the server pair");
                            SHMHAEventProcessor
                                    .getInstance()
                                    .addEventObj(
                                            msg.toString(),
                                            "OPEN",
                                            "INFO",
                                            "HA",
                                            AppProperties.getInstance().getHAStandbyServerFQDN().get() + "_HA");
                        } else {
                            msg.append("Primary Node ").append(AppProperties.getInstance().getHAPrimaryServerFQDN()
                                    .get()
                                    + " is the Dormant of the server pair");
                            SHMHAEventProcessor
                                    .getInstance()
                                    .addEventObj(
                                            msg.toString(),
                                            "OPEN",
                                            "INFO",
                                            "HA",
                                            AppProperties.getInstance().getHAPrimaryServerFQDN().get() + "_HA");

                        }
                    }
                } else if (members != null && members.size() == 1) {
                    // The other node is unavailable.
                    // Raise the replication failure
                    // Generate event
                    StringBuilder msg = new StringBuilder("Self-Monitoring : ");

                    // One member means the peer left. Each node raises a CRITICAL event naming the
                    // other host, whether active or not, then sends mail. A node that connects
                    // alone also gets a one-member first view, so it raises the same event and
                    // mail.
                    if (!AppProperties.getInstance().isHAMasterNode())
                    {
                        msg.append("Replication failure in server pair, "
                                + AppProperties.getInstance().getHAPrimaryServerFQDN().get());
                        mLogger.info("Generating event : " + msg);
                        SHMHAEventProcessor
                                .getInstance()
                                .addEventObj(
                                        msg + " is unavailable",
                                        "OPEN",
                                        "CRITICAL",
                                        "HA",
                                        AppProperties.getInstance().getHAPrimaryServerFQDN().get()
                                                + "_HA");
                    } else {
                        msg.append("Replication failure in server pair, "
                                + AppProperties.getInstance().getHAStandbyServerFQDN().get());
                        mLogger.info("Generating event : " + msg);
                        SHMHAEventProcessor
                                .getInstance()
                                .addEventObj(
                                        msg + " is unavailable",
                                        "OPEN",
                                        "CRITICAL",
                                        "HA",
                                        AppProperties.getInstance().getHAStandbyServerFQDN().get()
                                                + "_HA");
                    }

                    // Builds the HTML mail body naming both nodes, this node, and the unavailable
                    // peer, with the local time and its GMT offset.
                    StringBuilder sb = new StringBuilder(100);
                    // Mail Content
                    String rep_msg = "";
                    sb.append("<html>"
                            + "<br/>The TrueSight Presentation Server is configured with <b>High Availability"
                            + "</b>.<br> Primary node is <b><i>"
                            + AppProperties.getInstance().getHAPrimaryServerFQDN().get()
                            + "</i> </b>. "
                            + "<br> Secondary node is <b><i>"
                            + AppProperties.getInstance().getHAStandbyServerFQDN().get()
                            + "</i> </b>. ");
                    if (AppProperties.getInstance().isHAMasterNode())
                    {
                        sb.append("<br><br> The Primary Node <b><i>"
                                + AppProperties.getInstance().getServerFQDN().get());
                        // rep_msg names the peer; its open tags are closed when it is appended
                        // below.
                        rep_msg = "<br>Replication failure in server pair, "
                                + "<b><i>"
                                + AppProperties.getInstance().getHAStandbyServerFQDN().get();

                    } else {
                        sb.append("<br><br> The Secondary Node <b><i>"
                                + AppProperties.getInstance().getServerFQDN().get());
                        rep_msg = "<br>Replication failure in server pair, "
                                + "<b><i>"
                                + AppProperties.getInstance().getHAPrimaryServerFQDN().get();
                    }

                    TimeZone tz = TimeZone.getDefault();
                    Calendar cal = GregorianCalendar.getInstance(tz);
                    // The offset is taken at the current instant, so daylight saving time is
                    // included.
                    int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

                    // Java division and remainder keep the sign of the dividend, so both parts go
                    // through Math.abs and the sign is added separately. For 19800000 ms: 5 hours
                    // and 330 % 60 = 30 minutes give "+05:30". For -12600000 ms: abs(-3) and
                    // abs(-210 % 60) give "-03:30".
                    String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000),
                            Math.abs((offsetInMillis / 60000) % 60));
                    offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

                    // hh with a gives a 12-hour clock in the default time zone, matching the
                    // offset above.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
                    sb.append("</i></b> is the Leader in the server pair.");
                    sb
                            .append(rep_msg)
                            .append(
                                    "</b></i> is unavailable from <b>"
                                            + sdf.format(new Date()) + " (GMT" + offset + ")</b>.");
                    sb
                            .append("<br><br>Check the TrueSight Presentation Server <a href=\"https://docs.example/docs/display/TSPS101/Troubleshooting\">"
                                    + "documentation</a> for troubleshooting or contact Acme Support."
                                    + "<br/>");
                    mLogger.info("Triggering mail , mail enabled - " + AppProperties.getInstance()
                            .getPropertyAsBoolean("mailer.enabled", false));
                    // The subject is the same text as the CRITICAL event.
                    MonitoringUtil.sendEmail(msg + " is unavailable", sb.toString(), "1");
                }
            }
        });
        try {
            // The lock service is created only after the group is joined. On failure the channel
            // is closed before rethrowing, so no connected channel is left behind.
            mChannel.connect(haClusterName);
            mLockService = new LockService(mChannel);
        } catch (Exception e) {
            mChannel.close();
            throw e;
        }
    }

    /**
     * A second call only logs a warning; the thread is never restarted, even after it has
     * finished.
     */
    public void startLeaderContention() {
        if (mLockAcquiringThread == null) {
            startLockAcquiringThread();
        } else {
            mLogger.warn("BMC_TS-PL000107W");
        }
    }

    public boolean checkIfLeader() {
        boolean retValue = false;
        mLogger.info("Acquiring leader lock ...");

        try {
            Lock lock = mLockService.getLock(HA_LOCK_NAME);
            // Waits at most 30000 ms. On success, onLeaderElect runs synchronously on the caller's
            // thread before this method returns. Any exception is logged and yields false.
            retValue = lock.tryLock(30000, TimeUnit.MILLISECONDS);
            mIsLeaderNode.set(retValue);

            if (retValue) {
                // Yes, this node is the leader. Invoke onLeaderElect and return
                // true.
                HighAvailabilityManager.getInstance().onLeaderElect();
            }

        } catch (Exception ex) {
            mLogger.error("BMC_TS-PL000108E", ex);
        }

        return retValue;
    }

    private void startLockAcquiringThread() {
        mLockAcquiringThread = new Thread("HA-LockAcquiringThread") {
            public void run() {
                // Each pass blocks until the lock is held. A win triggers onLeaderElect and ends
                // the loop. Other exceptions are logged and the loop goes straight back to the
                // lock with no delay.
                while (mContinueRunning) {
                    try {
                        boolean isLeader = tryAcquiringLeaderLock();

                        if (isLeader) {
                            HighAvailabilityManager.getInstance().onLeaderElect();
                            mContinueRunning = false;
                        }

                    } catch (InterruptedException usEx) {
                        // Stop contending when interrupted
                        break;
                    } catch (Exception ex) {
                        mLogger.error("BMC_TS-PL000109E", ex);
                    }
                }
            }
        };

        // Daemon, so a node still waiting for leadership does not keep the JVM alive.
        mLockAcquiringThread.setDaemon(true);
        mLockAcquiringThread.start();
    }

    private boolean tryAcquiringLeaderLock() throws Exception {
        boolean retValue = false;
        mLogger.info("Acquiring leader lock ...");
        Lock lock = mLockService.getLock(HA_LOCK_NAME);
        // Blocks with no timeout until the current holder releases the lock.
        lock.lock();
        mIsLeaderNode.set(true);
        retValue = true;
        return retValue;
    }

    /**
     * Leaves the cluster: the contention thread ends and closing the channel frees the lock.
     */
    public void close() {
        // The flag is cleared before the interrupt so the loop does not retry after being woken.
        mContinueRunning = false;
        if (mLockAcquiringThread != null) {
            mLockAcquiringThread.interrupt();
        }
        mChannel.close();
    }
}
