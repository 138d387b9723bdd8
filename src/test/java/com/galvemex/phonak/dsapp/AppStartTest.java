package com.galvemex.phonak.dsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.phonak.dsapp.views.bluetoothclassicpairing.BluetoothClassicPairingSettingsActivity;
import com.galvemex.phonak.dsapp.views.coachmarks.CoachMarksDiscoverActivity;
import com.galvemex.phonak.dsapp.views.datacollection.LegalAnalyticsActivity;
import com.galvemex.phonak.dsapp.views.discoverpair.DiscoveryThenPairingActivity;
import com.galvemex.phonak.dsapp.views.introduction.IntroductionActivity;
import com.galvemex.phonak.dsapp.views.privacypolicy.PrivacyPolicyActivity;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlActivity;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.simdevice.SimRemoteControlCore;
import com.galvemex.standin.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * The app from its launcher intent, with the model that App builds, on the simulated pair and the
 * backend stand-in. The walk through onboarding leaves a picture of the Home screen in
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStartTest.ShadowTaskStackStarts.class)
public class AppStartTest {

    /** Records the screens the navigator starts through TaskStackBuilder, as single starts are. */
    @Implements(Instrumentation.class)
    public static class ShadowTaskStackStarts extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws IOException {
        backend = BackendStandIn.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The model is built once a process: build it afresh, over factory-new aids, at this start.
        RemoteSupportTestSupport.resetDeviceCore();
        ReflectionHelpers.setStaticField(ModelManager.class, "manager", null);
        RemoteControlConnectionManager.Companion.setRcConnectionManager(null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Starts the launcher activity; the model it builds is pointed at the backend stand-in. */
    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Configuration configuration = Factory.instance.getConfiguration();
        for (Map.Entry<String, Object> parameter : configuration.cloneAllParameters().entrySet()) {
            configuration.setParameter(parameter.getKey(), backend.repoint((String) parameter.getValue()));
        }
        return next(splash, MainActivity.class);
    }

    /** The screen the activity started, which must be of the expected class. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static <T extends Activity> T click(T activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void awaitBothSidesConnected(Activity home) {
        String connected = home.getString(R.string.rc_connectionstate_connected);
        RemoteSupportTestSupport.await(() -> {
            if (SimRemoteControlCore.latest() != null) {
                SimRemoteControlCore.latest().waitUntilIdle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return connected.equals(((TextView) home.findViewById(R.id.tv_connection_status_description_left)).getText().toString())
                    && connected.equals(((TextView) home.findViewById(R.id.tv_connection_status_description_right)).getText().toString());
        });
    }

    @Test
    public void theLauncherLeadsThroughOnboardingToHomeOnTheAids() throws IOException {
        Activity screen = next(launch(), IntroductionActivity.class);
        screen = next(click(screen, R.id.introduction_button), CoachMarksDiscoverActivity.class);
        for (int slide = 0; slide < 3; slide++) {
            click(screen, R.id.next);
        }
        screen = next(screen, PrivacyPolicyActivity.class);
        screen = next(click(screen, R.id.privacy_accept_button), LegalAnalyticsActivity.class);
        screen = next(click(screen, R.id.analytics_continue_button), BluetoothClassicPairingSettingsActivity.class);
        DiscoveryThenPairingActivity pairing = next(click(screen, R.id.bt_classic_next_button), DiscoveryThenPairingActivity.class);

        click(pairing, R.id.btn_Search_HI);
        LinearLayout found = pairing.findViewById(R.id.discovery_list);
        RemoteSupportTestSupport.await(() -> found.getChildCount() == 1
                && ((Button) found.getChildAt(0)).getText().toString().endsWith("(2)"));
        found.getChildAt(0).performClick();
        RemoteSupportTestSupport.await(() -> pairing.findViewById(R.id.btn_pairing_complete_ok) != null);
        click(pairing, R.id.btn_pairing_complete_ok);
        RemoteSupportTestSupport.await(() -> pairing.findViewById(R.id.btn_remote_support_enabled_ok) != null);
        Activity home = next(click(pairing, R.id.btn_remote_support_enabled_ok), RemoteControlActivity.class);
        awaitBothSidesConnected(home);

        View content = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
