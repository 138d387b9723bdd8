/*
 * Robolectric tests of the remote-support home screen's video-call flow against an in-process
 * backend with signaling endpoints. setUp registers an account and an invite owned by it, and
 * stores the sign-in credentials and the accepted invite as onboarding leaves them. It also
 * creates an Hcp client for the professional's side. A call begins with the home's start button,
 * which must launch ConferenceActivity. The helper builds that activity from the captured intent,
 * and registers a remote-support observer that copies each status into the volatile state field.
 * It then waits until the app's presence instance shows up in the expected signaling room. The
 * tests cover the licence-check stop, a call after a cancelled one, rooms taken from the user's
 * invites, cleanup when the task is removed, and cancelling the wait.
 */
package com.galvemex.phonak.dsapp.views.remotesupport;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.SplashActivity;
import com.galvemex.phonak.dsapp.views.conference.view.ConferenceActivity;
import com.galvemex.phonak.dsapp.views.helper.CleanupService;
import com.galvemex.remotesupport.Hcp;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportObserver;
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState;
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportStatus;
import com.galvemex.standin.backend.BackendState;
import com.galvemex.standin.backend.SignalingEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteSupportHomeActivityTest {

    private DistanceSupportFixture fixture;
    private SignalingEndpoints signaling;
    private String subscriptionId;
    private Hcp hcp;
    /**
     * Volatile so that status writes from the remote-support observer are seen by the await loops
     * that poll this field.
     */
    private volatile RemoteSupportState state;
    /**
     * Keeps the latest call's controller so tests can pause, stop or destroy that activity.
     */
    private ActivityController<ConferenceActivity> conferenceController;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        signaling = new SignalingEndpoints();
        fixture.backend.add(signaling);
        // The presence instance id set here is the member key the tests look for in signaling
        // rooms.
        fixture.configuration.setParameter("DSM_PARAM_PRESENCE_INSTANCE_ID_KEY", "instance-1");
        fixture.backend.state.addAccount("ann@example.com", "secret");
        // addInvite returns the subscription. Making the account its owner ties the invite to the
        // signed-in user, and its subscription id is the room a call is expected to enter.
        BackendState.Subscription subscription = fixture.backend.state.addInvite("ABC123", "Dr. Ear");
        subscription.owner = "ann@example.com";
        subscriptionId = subscription.subscriptionId;
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
        // as onboarding leaves it once the invite is accepted
        SetupProgress.setSubscriptionAccountInfo(new SubscriptionAccountInfo(subscriptionId, "ann@example.com"));
        // The professional's client joins signaling with a token issued for the HCP role.
        hcp = new Hcp(fixture.backend.baseUrl() + "/signaling", fixture.backend.state.issueToken(SignalingEndpoints.HCP, "eva"));
    }

    @After
    public void tearDown() {
        // The subscription info is held through a static setter, so it is cleared before the HCP
        // client stops and the fixture closes.
        SetupProgress.setSubscriptionAccountInfo(null);
        hcp.stop();
        fixture.close();
    }

    /** Opens the home without a rendezvous id, waits for the invites, and starts a video call. */
    private ConferenceActivity startCall() {
        RemoteSupportHomeActivity home = Robolectric.buildActivity(RemoteSupportHomeActivity.class).setup().get();
        // The start button is awaited because it is present only once the home has finished
        // loading.
        await(() -> home.findViewById(R.id.btn_start) != null);
        DistanceSupportFixture.pairBoth();
        return startCall(home, subscriptionId);
    }

    /** Starts a video call from the home and waits until the app is in the given room. */
    private ConferenceActivity startCall(RemoteSupportHomeActivity home, String room) {
        home.findViewById(R.id.btn_start).performClick();
        // Under Robolectric the click only records the started intent, so the conference activity
        // is built from it by hand below.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(ConferenceActivity.class.getName(), call.getComponent().getClassName());
        // The observer is registered before the conference is set up, so status changes from that
        // call on reach the state field.
        Factory.getRemoteSupportService().registerObserver(new RemoteSupportObserver() {
            @Override
            public boolean initializeRemoteSupportStatus(RemoteSupportStatus status) {
                state = status.getState();
                return true;
            }

            @Override
            public void didChangeRemoteSupportStatus(RemoteSupportStatus status, RemoteSupportError error) {
                state = status.getState();
            }
        });
        conferenceController = Robolectric.buildActivity(ConferenceActivity.class, call).setup();
        ConferenceActivity conference = conferenceController.get();
        // The call counts as started once the app's presence instance is a member of the given
        // room.
        await(() -> signaling.members(room).containsKey("instance-1"));
        return conference;
    }

    @Test
    public void theCallStopsAtTheConferenceLibrarysLicenceCheckAndTheScreenSaysSo() throws Exception {
        ConferenceActivity conference = startCall();
        // The professional enters the app's room. The session then stops at the conference
        // library's licence check, which the status text and the visible banner show.
        hcp.enter(subscriptionId);
        TextView status = conference.findViewById(R.id.session_status);
        await(() -> status.getText().toString().contains("Licence"));
        assertEquals(View.VISIBLE, conference.findViewById(R.id.status_banner).getVisibility());
        assertTrue(status.getText().toString().startsWith("STOPPED"));
    }

    @Test
    public void aCallAfterACancelledOneMeetsTheProfessionalAsTheFirstDoes() throws Exception {
        // signed in, no invite from onboarding: the call enters the rooms of the aids' rendezvous ids
        SetupProgress.setSubscriptionAccountInfo(null);
        DistanceSupportFixture.pairBoth();
        RemoteSupportHomeActivity home = Robolectric.buildActivity(RemoteSupportHomeActivity.class).setup().get();
        // cancelled once the app is in the first room, the second room's enter under way
        startCall(home, "rv-left").findViewById(R.id.cancel_button).performClick();
        // Destroying the cancelled call's activity must leave both rendezvous rooms empty within
        // one second, including the second room that was still being entered.
        conferenceController.destroy();
        await(() -> signaling.members("rv-left").isEmpty() && signaling.members("rv-right").isEmpty(), Duration.ofSeconds(1));

        // The new call from the same home is awaited in the second rendezvous room, where the
        // professional then enters.
        ConferenceActivity conference = startCall(home, "rv-right");
        hcp.enter("rv-right");
        TextView status = conference.findViewById(R.id.session_status);
        await(() -> status.getText().toString().contains("Licence"));
    }

    @Test
    public void aCallThroughTheUsersInvitesEntersTheirSubscriptionRooms() throws Exception {
        // a plain sign-in with two invites at the backend, and no rendezvous id
        SetupProgress.setSubscriptionAccountInfo(null);
        // A second invite owned by the same account gives the user two subscription rooms.
        BackendState.Subscription second = fixture.backend.state.addInvite("DEF456", "Dr. Ear");
        second.owner = "ann@example.com";
        RemoteSupportHomeActivity home = Robolectric.buildActivity(RemoteSupportHomeActivity.class).setup().get();
        await(() -> home.findViewById(R.id.btn_start) != null);

        ConferenceActivity conference = startCall(home, second.subscriptionId);
        // Once the call is in the second invite's room, the first invite's room must hold the
        // instance too, so the call has entered both.
        assertTrue(signaling.members(subscriptionId).containsKey("instance-1"));
        hcp.enter(second.subscriptionId);
        TextView status = conference.findViewById(R.id.session_status);
        await(() -> status.getText().toString().contains("Licence"));
    }

    @Test
    public void removingTheTaskDuringACallRunsTheCleanUpTheAppStarted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The splash starts CleanupService, and its intent is kept to start that same service
        // later.
        Intent cleanup = shadowOf(app).getNextStartedService();
        assertEquals(CleanupService.class.getName(), cleanup.getComponent().getClassName());
        startCall();
        // the call goes to the background: its notification shows
        conferenceController.pause().stop();
        NotificationManager notifications = (NotificationManager) fixture.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // The service is created and started with flags 0 and start id 1, then told the task was
        // removed. This must cancel the notification and bring the remote-support state to
        // STOPPED.
        Robolectric.buildService(CleanupService.class, cleanup).create().startCommand(0, 1).get().onTaskRemoved(new Intent());
        assertEquals(0, shadowOf(notifications).size());
        await(() -> state == RemoteSupportState.STOPPED);
    }

    @Test
    public void cancellingTheWaitEndsTheCall() {
        ConferenceActivity conference = startCall();
        conference.findViewById(R.id.cancel_button).performClick();
        // Cancel finishes the activity at once, while the state is still LOOKING_FOR_HCP.
        assertTrue(conference.isFinishing());
        assertEquals(RemoteSupportState.LOOKING_FOR_HCP, state);
        conferenceController.destroy();
        // STOPPED is reached after the activity is destroyed.
        await(() -> state == RemoteSupportState.STOPPED);
    }
}
