/*
 * Test environment builder: starts a backend, resets the device core, fills the remote-support
 * Factory and the distance-support Factory with one shared MobileCoreManager and fresh DS and
 * common managers, loads the default configuration and sends every parameter through the backend's
 * repoint. Within the constructor, pointAt runs after the defaults are loaded, so it rewrites the
 * loaded values rather than being overwritten by them. The static await helpers drive
 * Robolectric's main looper until a condition holds or 30 seconds of wall time pass, and close()
 * stops the backend.
 */
package com.galvemex.distancesupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvemex.distancesupport.manager.common.reachability.BluetoothReachabilityManagerCommon;
import com.galvemex.distancesupport.manager.common.reachability.InternetReachabilityManagerCommon;
import com.galvemex.distancesupport.manager.ds.authentication.AnyAuthenticationManagerDS;
import com.galvemex.distancesupport.manager.ds.authentication.B2cAuthenticationManagerDS;
import com.galvemex.distancesupport.manager.ds.authentication.M2mAuthenticationManagerDS;
import com.galvemex.distancesupport.manager.ds.configuration.ConfigurationManagerDS;
import com.galvemex.distancesupport.manager.ds.emonitor.EMonitorManagerDS;
import com.galvemex.distancesupport.manager.ds.logging.LoggerManagerDS;
import com.galvemex.distancesupport.manager.ds.notification.NotificationManagerDS;
import com.galvemex.distancesupport.manager.ds.onboarding.OnboardingManagerDS;
import com.galvemex.distancesupport.manager.ds.profile.UserProfileManagerDS;
import com.galvemex.distancesupport.manager.ds.rendezvous.RendezvousManagerDS;
import com.galvemex.distancesupport.manager.ds.subscription.SubscriptionManagerDS;
import com.galvemex.distancesupport.manager.upload.EventQueue;
import com.galvemex.distancesupport.manager.upload.UploadManagerDS;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.remotesupport.manager.ds.conference.ConferenceManagerDS;
import com.galvemex.remotesupport.manager.ds.fitting.FittingManagerDS;
import com.galvemex.remotesupport.manager.ds.presence.PresenceManagerDS;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.manager.mobilecore.MobileCoreManager;
import com.galvemex.standin.backend.BackendStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Fills both factories the way ModelManager does, loads res/xml/config_defaults.xml and points its
 * URLs at a fresh backend stand-in.
 */
public final class DistanceSupportFixture {

    public final Context context = RuntimeEnvironment.getApplication();
    public final BackendStandIn backend;
    public final Configuration configuration;

    public DistanceSupportFixture() throws IOException {
        backend = BackendStandIn.start();
        RemoteSupportTestSupport.resetDeviceCore();
        // The (name, bundle) callback does nothing, so whatever the manager reports through it is
        // discarded; the same instance fills four slots of the remote-support Factory and one of
        // the other.
        MobileCoreManager mobileCoreManager = new MobileCoreManager(context, (name, bundle) -> { });
        // Written fully qualified because the imported Factory is the distance-support one.
        com.galvemex.remotesupport.model.factory.Factory.set(context, new ConferenceManagerDS(context),
                mobileCoreManager, new FittingManagerDS(), mobileCoreManager, mobileCoreManager,
                new PresenceManagerDS(), mobileCoreManager);
        Factory.instance.set(new M2mAuthenticationManagerDS(), new B2cAuthenticationManagerDS(),
                new AnyAuthenticationManagerDS(), new BluetoothReachabilityManagerCommon(context),
                new InternetReachabilityManagerCommon(context),
                new LoggerManagerDS(FirebaseAnalytics.getInstance(context), "instance", "1.0", 1, context, "key"),
                new OnboardingManagerDS(context), mobileCoreManager, new SubscriptionManagerDS(context),
                new UserProfileManagerDS(context), new EMonitorManagerDS(context), new NotificationManagerDS(context),
                new ConfigurationManagerDS(context), new UploadManagerDS(context, "session", new EventQueue()),
                new RendezvousManagerDS(context), () -> { });
        configuration = Factory.instance.getConfiguration();
        configuration.setConfiguration(R.xml.config_defaults);
        pointAt(backend, configuration);
    }

    /** Points every URL of the configuration at the backend stand-in. */
    public static void pointAt(BackendStandIn backend, Configuration configuration) {
        // Each value is cast to String, so a parameter of any other type makes this throw
        // ClassCastException.
        for (Map.Entry<String, Object> parameter : configuration.cloneAllParameters().entrySet()) {
            configuration.setParameter(parameter.getKey(), backend.repoint((String) parameter.getValue()));
        }
    }

    /** Runs the main looper, its clock standing, until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        // With a zero step, idleFor runs only tasks already due; anything posted with a delay
        // never runs here.
        await(condition, Duration.ZERO);
    }

    /** Runs the main looper, its clock moving on by the step each round, until the condition holds. */
    public static void await(BooleanSupplier condition, Duration step) {
        // The deadline is measured on the wall clock, independent of the looper clock that idleFor
        // moves.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // E.g. with a 1 s step, a task posted 10 s ahead becomes due on the tenth round.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                // The 5 ms sleep lets wall time pass between rounds for work running off the main
                // looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test as an AssertionError instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Scans for both simulated aids and pairs them through the remote-support Pairing. */
    public static void pairBoth() {
        RemoteSupportTestSupport.pairBoth();
    }

    public void close() {
        backend.stop();
    }
}
