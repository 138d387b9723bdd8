/*
 * Runs the app from its launcher intent through SplashActivity and the screens that follow. The
 * helpers start each next screen from the intent the previous one started, and they idle the main
 * looper after every action so posted work has run. setUp clears the process-wide model and
 * connection manager, so every test builds them anew. One test walks the whole onboarding,
 * including discovery and pairing, to the Home screen and its menu and coach mark. The others
 * start with onboarding preferences already set, or navigate directly with the shared
 * ActivityNavigator.
 */
package com.galvemex.phonak.dsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.distancesupport.common.preferences.IntroductionPreferences;
import com.galvemex.distancesupport.common.preferences.PrivacyPolicyPreferences;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.setup.CoachMarksPreferences;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.commonui.coachmarks.CoachMarkPopup;
import com.galvemex.phonak.dsapp.views.bluetoothclassicpairing.BluetoothClassicPairingSettingsActivity;
import com.galvemex.phonak.dsapp.views.coachmarks.CoachMarksDiscoverActivity;
import com.galvemex.phonak.dsapp.views.datacollection.LegalAnalyticsActivity;
import com.galvemex.phonak.dsapp.views.discoverpair.DiscoveryThenPairingActivity;
import com.galvemex.phonak.dsapp.views.introduction.IntroductionActivity;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;
import com.galvemex.phonak.dsapp.views.privacypolicy.PrivacyPolicyActivity;
import com.galvemex.phonak.dsapp.views.profile.ProfileActivity;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlActivity;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app from its launcher intent, with the model that App builds, on the simulated pair and the
 * backend stand-in. The walk through onboarding leaves a picture of the Home screen in
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowTaskStackStarts.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws IOException {
        // A BackendStandIn is started for each test and stopped in tearDown; the first test swaps
        // it for one on a fixed port.
        backend = BackendStandIn.start();
        // These permissions are granted in the shadow application before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The model is built once a process: build it afresh, over factory-new aids, at this start.
        RemoteSupportTestSupport.resetDeviceCore();
        // Reflection clears the static `manager` field, so the next start builds a new
        // ModelManager instead of reusing the previous test's. The companion's connection manager
        // is cleared for the same reason.
        ReflectionHelpers.setStaticField(ModelManager.class, "manager", null);
        RemoteControlConnectionManager.Companion.setRcConnectionManager(null);
    }

    @After
    public void tearDown() {
        // Stops whichever instance the field holds at the end, including the one the first test
        // started on port 8480.
        backend.stop();
    }

    /** Starts the launcher activity with the app's settings as they are; gives the screen it starts. */
    private Intent start() {
        // The intent comes from the package manager, so it is whatever the manifest declares as
        // the launcher entry. setup() takes SplashActivity through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // If the splash screen started nothing, this is null, and open() fails on it.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the launcher activity; the model it builds is pointed at the backend stand-in. */
    private Intent launch() {
        Intent main = start();
        // This must come after start(), since the configuration it re-points belongs to the model
        // that start() builds through Factory.instance.
        DistanceSupportFixture.pointAt(backend, Factory.instance.getConfiguration());
        return main;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Checking the component first makes a wrong screen fail with both class names shown,
        // rather than building the wrong activity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The screen that was started last, which must be of the expected class. */
    private <T extends Activity> T next(Class<T> expected) {
        // Activity starts may be posted to the main looper, so it is idled before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return open(shadowOf(app).getNextStartedActivity(), expected);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the window at the middle of the view's place, as a finger would. */
    private static void tapAt(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view placed at (100, 400) in the window, 200 wide and 80 high, is tapped at (200,
        // 440).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Dispatching down and then up 50 ms later through the decor view runs normal hit testing
        // and touch listeners, unlike performClick on the view itself.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitBothSidesConnected(Activity home) {
        // The localized "connected" text is compared with both status labels; awaitOnTheAids keeps
        // waiting until left and right both show it.
        String connected = home.getString(R.string.rc_connectionstate_connected);
        RemoteSupportTestSupport.awaitOnTheAids(() ->
                connected.equals(((TextView) home.findViewById(R.id.tv_connection_status_description_left)).getText().toString())
                && connected.equals(((TextView) home.findViewById(R.id.tv_connection_status_description_right)).getText().toString()));
    }

    @Test
    public void theLauncherLeadsThroughOnboardingToHomeOnTheAids() throws IOException {
        // The stand-in at the address that the app's settings name: nothing is re-pointed.
        backend.stop();
        backend = BackendStandIn.start(8480);
        open(start(), MainActivity.class);
        click(next(IntroductionActivity.class), R.id.introduction_button);
        Activity coachMarks = next(CoachMarksDiscoverActivity.class);
        // The discovery coach marks take three presses of next before they move on.
        for (int slide = 0; slide < 3; slide++) {
            click(coachMarks, R.id.next);
        }
        click(next(PrivacyPolicyActivity.class), R.id.privacy_accept_button);
        click(next(LegalAnalyticsActivity.class), R.id.analytics_continue_button);
        click(next(BluetoothClassicPairingSettingsActivity.class), R.id.bt_classic_next_button);
        DiscoveryThenPairingActivity pairing = next(DiscoveryThenPairingActivity.class);

        click(pairing, R.id.btn_Search_HI);
        LinearLayout found = pairing.findViewById(R.id.discovery_list);
        // Discovery must settle on exactly one entry, a Button whose label ends in "(2)"; clicking
        // it starts pairing.
        RemoteSupportTestSupport.await(() -> found.getChildCount() == 1
                && ((Button) found.getChildAt(0)).getText().toString().endsWith("(2)"));
        found.getChildAt(0).performClick();
        // The confirmation buttons are looked up until they exist, because each is added only once
        // the pairing step has finished.
        RemoteSupportTestSupport.await(() -> pairing.findViewById(R.id.btn_pairing_complete_ok) != null);
        click(pairing, R.id.btn_pairing_complete_ok);
        RemoteSupportTestSupport.await(() -> pairing.findViewById(R.id.btn_remote_support_enabled_ok) != null);
        click(pairing, R.id.btn_remote_support_enabled_ok);
        Activity home = next(RemoteControlActivity.class);
        awaitBothSidesConnected(home);
        // The app reached the stand-in through its settings as they are.
        assertFalse(backend.state.tokens.isEmpty());

        View content = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size. The class's native graphics mode makes draw()
        // produce real pixels, and the target directory must already exist or FileOutputStream
        // throws.
        Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A tap on the home button must open a popup window holding the menuHome entry.
        tapAt(home, home.findViewById(R.id.home_button));
        assertNotNull(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menuHome));
        // Before the info tap, the remote-control fragment has no child fragments. After it, the
        // first child must be a CoachMarkPopup.
        Fragment remoteControl = ((RemoteControlActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(remoteControl.getChildFragmentManager().getFragments().isEmpty());
        tapAt(home, home.findViewById(R.id.info_icon_overlay));
        assertTrue(remoteControl.getChildFragmentManager().getFragments().get(0) instanceof CoachMarkPopup);
    }

    @Test
    public void aSecondStartWithOnboardingDoneGoesStraightToHome() {
        // launch() returns MainActivity's intent without opening it. Pairing and the four
        // preferences are set first, so MainActivity reads them as done when it opens.
        Intent main = launch();
        // what the first start left behind
        RemoteSupportTestSupport.pairBoth();
        IntroductionPreferences.setIntroductionAlreadyShown(app);
        CoachMarksPreferences.setCoachMarksDone(app);
        PrivacyPolicyPreferences.setPrivacyAcceptanceDone(app);
        AnalyticsPreferences.setAnalyticsDecisionDone(app);

        open(main, MainActivity.class);
        awaitBothSidesConnected(next(RemoteControlActivity.class));
    }

    @Test
    public void classicBluetoothRepeatsUntilAcceptedAndAnInviteWithoutSignInLeadsToProfile() {
        Activity main = open(launch(), MainActivity.class);
        // Intents started while opening MainActivity are dropped, so next() sees only what the
        // navigator starts.
        shadowOf(app).clearNextStartedActivities();
        ActivityNavigator navigator = ActivityNavigator.sharedInstance;

        // Coming from BluetoothClassic leads to the Bluetooth classic settings screen once more.
        navigator.navigateFrom(ActivityNavigatorName.BluetoothClassic, main, 0);
        next(BluetoothClassicPairingSettingsActivity.class);

        RemoteSupportTestSupport.pairBoth();
        // A subscription with no second value and no sign-in must route DataCollection to the
        // profile screen.
        SetupProgress.setSubscriptionAccountInfo(new SubscriptionAccountInfo("sub-1", null));
        try {
            navigator.navigateFrom(ActivityNavigatorName.DataCollection, main, 0);
            next(ProfileActivity.class);
        } finally {
            // SetupProgress holds this statically, so it is cleared even if the assertion fails,
            // keeping other tests unaffected.
            SetupProgress.setSubscriptionAccountInfo(null);
        }
    }
}
