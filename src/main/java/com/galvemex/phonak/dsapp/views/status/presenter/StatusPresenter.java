package com.galvemex.phonak.dsapp.views.status.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.phonak.dsapp.views.status.view.StatusView;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.conference.ConferenceObserver;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.fitting.FittingObserver;
import com.galvemex.remotesupport.model.session.SessionObserver;

/**
 * Decides whether a combined status view is visible, from the conference, fitting and session
 * states. setView registers with all three shared sources, resets each cached state to STOPPED
 * just before registering, and applies visibility at once. A null view unregisters them in reverse
 * order. The initialize callbacks only cache states. The change callbacks cache states and call
 * update, which shows the view immediately but hides it after 2 s, unless hideContext changes
 * first. Two latch flags, read by shouldBeHidden alongside the states, record that fitting was
 * tried and that a device dropped during a session.
 */
public class StatusPresenter implements ConferenceObserver, FittingObserver, SessionObserver {
    private static final String TAG = StatusPresenter.class.getSimpleName();

    /**
     * Posts the delayed hides on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private StatusView view;
    private boolean didRegisterConference;
    private boolean didRegisterFitting;
    private boolean didRegisterSession;

    private boolean hidden;
    private GeneralStatus.GeneralState conferenceState;

    /**
     * Set once fitting is seen STARTED, leaves STARTING, or reports an error while STARTING. It is
     * only reset when the fitting registration is redone.
     */
    private boolean didTryToStartFittingOnce;
    /**
     * Set by didDisconnectDevice and cleared when the session goes to STARTING.
     */
    private boolean didSenseSessionProblem;
    private GeneralStatus.GeneralState fittingState;
    private GeneralStatus.GeneralState sessionState;
    /**
     * Generation counter. Each visibility change bumps it, so delayed hides posted earlier see a
     * different value and do nothing.
     */
    private long hideContext;

    public void setView(StatusView view) {
        this.view = view;

        if (this.view != null) {
            if (!didRegisterConference) {
                // A source that refuses registration keeps this STOPPED value, so it counts as not
                // started.
                conferenceState = GeneralStatus.GeneralState.STOPPED;
                didRegisterConference = Factory.getConference().registerObserver(StatusPresenter.this);
            }
            if (!didRegisterFitting) {
                fittingState = GeneralStatus.GeneralState.STOPPED;
                didTryToStartFittingOnce = false;
                didRegisterFitting = Factory.getFitting().registerObserver(StatusPresenter.this);
            }
            if (!didRegisterSession) {
                sessionState = GeneralStatus.GeneralState.STOPPED;
                didRegisterSession = Factory.getSession().register(StatusPresenter.this);
            }

            // We always start stopped but may become active after we register our observers
            hidden = shouldBeHidden();
            // Invalidates any delayed hide left from an earlier attachment.
            hideContext++;
            // The first visibility is applied immediately, without the 2 s delay that update uses
            // for hiding.
            view.setHidden(hidden);
        } else {
            // Unregisters in the reverse order of registration.
            if (didRegisterSession) {
                didRegisterSession = Factory.getSession().unregister(StatusPresenter.this);
            }
            if (didRegisterFitting) {
                didRegisterFitting = Factory.getFitting().unregisterObserver(StatusPresenter.this);
            }
            if (didRegisterConference) {
                didRegisterConference = Factory.getConference().unregisterObserver(StatusPresenter.this);
            }
        }
    }

    /* ---------------------------- Conferencing ---------------------------- */

    @Override
    public boolean initializeConferenceState(GeneralStatus.GeneralState conferenceState) {
        Log.i(TAG, "initializeConferenceState() conferenceState=" + conferenceState);
        // Only caches the value; the visibility computed in setView, or the next update, reads it.
        this.conferenceState = conferenceState;
        return true;
    }

    @Override
    public void conferenceStateDidChange(GeneralStatus.GeneralState conferenceState, RemoteSupportError error) {
        if (!didRegisterConference) {
            Log.w(TAG, "conferenceStateDidChange() didRegisterConference=false conferenceState=" + conferenceState + " error=" + error);
            return;
        }
        Log.i(TAG, "conferenceStateDidChange() conferenceState=" + conferenceState + " error=" + error);
        this.conferenceState = conferenceState;
        update();
    }

    /* ---------------------------- Fitting ---------------------------- */

    @Override
    public boolean initializeFittingState(GeneralStatus.GeneralState fittingState) {
        Log.i(TAG, "initializeFittingState() fittingState=" + fittingState);
        this.fittingState = fittingState;
        // At initialization only STARTED sets the latch, so a fitting that is STARTING or STOPPED
        // then does not count as tried.
        if (this.fittingState == GeneralStatus.GeneralState.STARTED) {
            didTryToStartFittingOnce = true;
        }
        return true;
    }

    @Override
    public void didChangeFittingState(GeneralStatus.GeneralState fittingState, RemoteSupportError error) {
        if (!didRegisterFitting) {
            Log.w(TAG, "didChangeFittingState() didRegisterFitting=false fittingState=" + fittingState + " error=" + "'" + error + "'");
            return;
        }
        Log.i(TAG, "didChangeFittingState() fittingState=" + fittingState + " error=" + "'" + error + "'");
        this.fittingState = fittingState;
        // Example: STARTING with a null error leaves the latch unchanged, while STARTING with an
        // error, or STOPPED, sets it.
        if (this.fittingState != GeneralStatus.GeneralState.STARTING) {
            didTryToStartFittingOnce = true;
        } else if (error != null) {
            didTryToStartFittingOnce = true;
        }
        update();
    }

    /* ---------------------------- Session ---------------------------- */

    @Override
    public boolean initializeSession(GeneralStatus.GeneralState sessionState) {
        Log.i(TAG, "initializeSession() sessionState=" + sessionState);
        this.sessionState = sessionState;
        return true;
    }

    @Override
    public void didChangeSession(GeneralStatus.GeneralState sessionState, String error) {
        if (!didRegisterSession) {
            Log.w(TAG, "didChangeSession() didRegisterSession=false sessionState=" + sessionState + " error=" + "'" + error + "'");
            return;
        }
        Log.i(TAG, "didChangeSession() sessionState=" + sessionState + " error=" + "'" + error + "'");
        this.sessionState = sessionState;
        // A new session attempt clears an earlier disconnect problem.
        if (this.sessionState == GeneralStatus.GeneralState.STARTING) {
            didSenseSessionProblem = false;
        }
        update();
    }

    @Override
    public void didDisconnectDevice() {
        if (!didRegisterSession) {
            Log.w(TAG, "didDisconnectDevice()");
            return;
        }
        Log.i(TAG, "didDisconnectDevice()");
        // Marks a problem, so a STARTED session shows the view instead of hiding it.
        didSenseSessionProblem = true;
        update();
    }

    /* ---------------------------- Helpers ---------------------------- */

    private void update() {
        final boolean shouldBeHidden = shouldBeHidden();
        // Hiding waits 2000 ms and showing is immediate, so a short drop out of the problem state
        // does not flicker the view.
        if (shouldBeHidden) {
            if (!hidden) {
                hidden = true;
                hideContext++;
                final long thisHideContext = hideContext;
                handler.postDelayed(() -> {
                    // Example: a hide captured at 7 is skipped if a show bumped the counter to 8
                    // before the delay ended.
                    if (thisHideContext == hideContext) {
                        if (view != null) {
                            view.setHidden(true);
                        }
                    }
                }, 2000);
            }
        } else {
            if (hidden) {
                hidden = false;
                hideContext++;
                view.setHidden(false);
            }
        }
    }

    private boolean shouldBeHidden() {
        // The checks run in order, and the first match decides. Example: with the conference
        // STARTED, the latch set and fitting STOPPED, the view shows even if the session is
        // STOPPED.
        if(conferenceState != GeneralStatus.GeneralState.STARTED) {
            return true;
        }

        if(didTryToStartFittingOnce && fittingState != GeneralStatus.GeneralState.STARTED) {
            return false; // When conference is started, and fitting has not started, show.
        }

        if(sessionState == GeneralStatus.GeneralState.STOPPED) {
            return true; // Hide session when not in session.
        }

        if(sessionState == GeneralStatus.GeneralState.STARTED && !didSenseSessionProblem) {
            return true; // Hide session when there are no problems.
        }
        // Shown for every other session state, such as STARTING, or STARTED after a device
        // disconnect.
        return false;
    }
}
