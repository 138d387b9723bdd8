package com.galvemex.phonak.dsapp.views.remotesupport;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.conference.view.ConferenceActivity;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteSupportHomeActivityTest {

    private DistanceSupportFixture fixture;
    private SignalingEndpoints signaling;
    private String subscriptionId;
    private Hcp hcp;
    private volatile RemoteSupportState state;
    private ActivityController<ConferenceActivity> conferenceController;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        signaling = new SignalingEndpoints();
        fixture.backend.add(signaling);
        fixture.configuration.setParameter("DSM_PARAM_PRESENCE_INSTANCE_ID_KEY", "instance-1");
        fixture.backend.state.addAccount("ann@example.com", "secret");
        BackendState.Subscription subscription = fixture.backend.state.addInvite("ABC123", "Dr. Ear");
        subscription.owner = "ann@example.com";
        subscriptionId = subscription.subscriptionId;
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
        // as onboarding leaves it once the invite is accepted
        SetupProgress.setSubscriptionAccountInfo(new SubscriptionAccountInfo(subscriptionId, "ann@example.com"));
        hcp = new Hcp(fixture.backend.baseUrl() + "/signaling", fixture.backend.state.issueToken(SignalingEndpoints.HCP, "eva"));
    }

    @After
    public void tearDown() {
        SetupProgress.setSubscriptionAccountInfo(null);
        hcp.stop();
        fixture.close();
    }

    /** Opens the home without a rendezvous id, waits for the invites, and starts a video call. */
    private ConferenceActivity startCall() {
        RemoteSupportHomeActivity home = Robolectric.buildActivity(RemoteSupportHomeActivity.class).setup().get();
        await(() -> home.findViewById(R.id.btn_start) != null);
        DistanceSupportFixture.pairBoth();
        home.findViewById(R.id.btn_start).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(ConferenceActivity.class.getName(), call.getComponent().getClassName());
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
        await(() -> signaling.members(subscriptionId).containsKey("instance-1"));
        return conference;
    }

    @Test
    public void theCallStopsAtTheConferenceLibrarysLicenceCheckAndTheScreenSaysSo() throws Exception {
        ConferenceActivity conference = startCall();
        hcp.enter(subscriptionId);
        TextView status = conference.findViewById(R.id.session_status);
        await(() -> status.getText().toString().contains("Licence"));
        assertEquals(View.VISIBLE, conference.findViewById(R.id.status_banner).getVisibility());
        assertTrue(status.getText().toString().startsWith("STOPPED"));
    }

    @Test
    public void cancellingTheWaitEndsTheCall() {
        ConferenceActivity conference = startCall();
        conference.findViewById(R.id.cancel_button).performClick();
        assertTrue(conference.isFinishing());
        assertEquals(RemoteSupportState.LOOKING_FOR_HCP, state);
        conferenceController.destroy();
        await(() -> state == RemoteSupportState.STOPPED);
    }
}
