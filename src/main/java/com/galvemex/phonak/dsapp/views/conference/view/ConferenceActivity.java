/*
 * Shows WaitFragment, registers as an observer of the remote support service, and starts that
 * service with the rendezvous and subscription ids. Each status passes through show. CALLING_HCP
 * hands the conference_view container to acceptHcpWithView. The first CONFERENCE hides the wait
 * container and attaches both presenters to this activity. An error reveals the status banner with
 * the message. STOPPED after a call has started closes the screen. onStart and onStop toggle the
 * background notification, and onDestroy tears everything down.
 */
package com.galvemex.phonak.dsapp.views.conference.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.preferences.RendezvousIdPreferences;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.conference.ConferenceContract;
import com.galvemex.phonak.dsapp.views.conference.NotificationHandler;
import com.galvemex.phonak.dsapp.views.connectioninformation.ConnectionInfoListener;
import com.galvemex.phonak.dsapp.views.status.presenter.SessionStatusPresenter;
import com.galvemex.phonak.dsapp.views.status.presenter.StatusPresenter;
import com.galvemex.phonak.dsapp.views.status.view.SessionStatusView;
import com.galvemex.phonak.dsapp.views.status.view.StatusView;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportObserver;
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState;
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportStatus;

import java.util.Collections;
import java.util.List;

/**
 * The video call with a care professional: waits (WaitFragment) while the professional is looked
 * up and called, accepts the call into the video container, then shows the session status. Cancel,
 * or the professional leaving, ends the call and the screen.
 */
public class ConferenceActivity extends AppCompatActivity implements
        ConferenceContract.Activity.WaitFragmentCallback, RemoteSupportObserver, StatusView, SessionStatusView {

    /** The user's subscription ids (a String ArrayList), whose rooms the call enters. */
    public static final String EXTRA_SUBSCRIPTION_IDS = "SUBSCRIPTION_IDS";

    /**
     * The listener is started in onCreate and stopped in onDestroy.
     */
    private final ConnectionInfoListener connectionInfoListener = new ConnectionInfoListener();
    private final StatusPresenter statusPresenter = new StatusPresenter();
    private final SessionStatusPresenter sessionStatusPresenter = new SessionStatusPresenter();
    /**
     * didRegister records whether registerObserver succeeded, so onDestroy unregisters only an
     * observer that is in place.
     */
    private boolean didRegister;
    /**
     * inConference ensures that repeated CONFERENCE statuses do not hide the wait view or attach
     * the presenters again.
     */
    private boolean inConference;
    /**
     * calledHcp is set at the first CALLING_HCP. Only after that does STOPPED close the screen; a
     * STOPPED before it is passed to show, which ignores it.
     */
    private boolean calledHcp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new WaitFragment())
                .commit();
        connectionInfoListener.startListening(this);
        // The observer is registered before startWithIds, so it is in place when the service
        // starts.
        didRegister = Factory.getRemoteSupportService().registerObserver(this);
        // The user's subscriptions as the home loaded them, else the invite accepted at onboarding.
        List<String> subscriptionIds = getIntent().getStringArrayListExtra(EXTRA_SUBSCRIPTION_IDS);
        // A missing or empty extra falls back to the single id of the setup account, or to an
        // empty list when there is no account.
        if (subscriptionIds == null || subscriptionIds.isEmpty()) {
            SubscriptionAccountInfo account = SetupProgress.getSubscriptionAccountInfo();
            subscriptionIds = account == null
                    ? Collections.<String>emptyList() : Collections.singletonList(account.getSubscriptionId());
        }
        Factory.getRemoteSupportService().startWithIds(RendezvousIdPreferences.getRendezvousIds(this), subscriptionIds);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming to the foreground cancels the notification and tells the listeners the screen is
        // no longer in the background.
        NotificationHandler.setInBackground(this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen stops because finish was called, no notification is posted, and
        // onDestroy cancels any notification left over.
        if (!isFinishing()) {
            NotificationHandler.setInBackground(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statusPresenter.setView(null);
        sessionStatusPresenter.setView(null);
        if (didRegister) {
            // The flag clears only when unregisterObserver returns true.
            didRegister = !Factory.getRemoteSupportService().unregisterObserver(this);
        }
        // The service is stopped whether or not the observer was registered.
        Factory.getRemoteSupportService().stop();
        connectionInfoListener.stopListening();
        NotificationHandler.removeNotification(this);
    }

    @Override
    public void onCancelButtonClicked() {
        // Cancelling only finishes the activity; onDestroy ends the call.
        finish();
    }

    /* ---------------------------- RemoteSupportObserver ---------------------------- */

    @Override
    public boolean initializeRemoteSupportStatus(RemoteSupportStatus status) {
        show(status);
        return true;
    }

    @Override
    public void didChangeRemoteSupportStatus(RemoteSupportStatus status, RemoteSupportError error) {
        // The error branch returns before the STOPPED check, so a failed call leaves the screen
        // open with the reason shown instead of closing it.
        if (error != null) {
            // a failed call (such as the conference library refusing its licence) shows why it stopped
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
            setHidden(false);
            setState(GeneralStatus.GeneralState.STOPPED, error.getErrorMsg());
            return;
        }
        if (calledHcp && status.getState() == RemoteSupportState.STOPPED) {
            finish();
            return;
        }
        show(status);
    }

    private void show(RemoteSupportStatus status) {
        switch (status.getState()) {
            case CALLING_HCP:
                calledHcp = true;
                // The call is accepted into the conference_view container in the layout.
                Factory.getRemoteSupportService().acceptHcpWithView((ViewGroup) findViewById(R.id.conference_view));
                break;
            case CONFERENCE:
                if (!inConference) {
                    inConference = true;
                    View wait = findViewById(R.id.fragment_container);
                    wait.setVisibility(View.GONE);
                    // The presenters get this view only once the conference is running; onDestroy
                    // detaches them by passing null.
                    statusPresenter.setView(this);
                    sessionStatusPresenter.setView(this);
                }
                break;
            // All other states leave the screen unchanged.
            default:
                break;
        }
    }

    /* ---------------------------- Status views ---------------------------- */

    @Override
    public void setHidden(boolean hidden) {
        findViewById(R.id.status_banner).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * STOPPED with error "x" shows "STOPPED: x"; with no error it shows just "STOPPED".
     */
    @Override
    public void setState(GeneralStatus.GeneralState state, String error) {
        ((TextView) findViewById(R.id.session_status)).setText(error == null ? state.name() : state.name() + ": " + error);
    }
}
