/*
 * Acts as the ActivePassiveObserverModel delegate for an AuthenticationManager, turning the
 * model's start and stop phases into manager start() and stop() calls. Manager callbacks are
 * posted to the main looper, where they update the stored state and token, and are then fed back
 * through model.update. The model then reports the state, the token and any error to observers
 * through notify. When the first observer binds, the model moves from STOPPED to STARTING and
 * calls starting(). When the manager later reports STARTED, allStarted() becomes true and
 * observers receive the token. Unbinding the last observer schedules the stop DELAY ms later.
 */
package com.galvemex.distancesupport.model.authentication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.AuthenticationInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.common.error.PrivacyPolicyNotAcceptedError;
import com.galvemex.distancesupport.manager.authentication.AuthenticationListener;
import com.galvemex.distancesupport.manager.authentication.AuthenticationManager;
import com.galvemex.distancesupport.model.activepassiveobserver.ActivePassiveObserverModel;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

public class Authentication
        implements AuthenticationListener,
        ActivePassiveObserverModel.Delegate<AuthenticationObserver> {

    private static final String TAG = Authentication.class.getSimpleName();

    /**
     * This is the stop delay in milliseconds. The model skips the delayed stop if another observer
     * binds before it fires.
     */
    private static final int DELAY = 200;

    private final AuthenticationManager authenticationManager;
    private final ActivePassiveObserverModel<AuthenticationObserver> model;
    private final Configuration configuration;
    private final Handler handler;
    /**
     * Holds a value only while the manager reports STARTED, and is set to null in every other
     * reported state.
     */
    private String authenticationToken;
    /**
     * Starts as STOPPED so that allStopped() is true before the manager is ever started.
     */
    private AuthenticationInfo.AuthenticationState managerAuthenticationState;
    /**
     * These two flags keep start() and stop() to at most one call each per cycle. Only a STOPPED
     * report from the manager resets them.
     */
    private boolean didStartManager;
    private boolean didStopManager;

    public Authentication(AuthenticationManager authenticationManager, Configuration configuration) {
        Log.d(TAG, "Authentication constructed.");
        this.authenticationManager = authenticationManager;
        authenticationManager.addListener(this);
        this.configuration = configuration;
        // The model is given this object as its delegate, and "Authentication" is added to its log
        // tag.
        this.model = new ActivePassiveObserverModel<>(this, "Authentication");
        this.managerAuthenticationState = AuthenticationInfo.AuthenticationState.STOPPED;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Bind (add) an observer to the list of observers for authentication information.
     * Binding the first observer starts the authentication.
     *
     * @param observer
     */
    public boolean bindObserver(AuthenticationObserver observer) {
        // Returns false when initialize() rejects the observer; in that case the observer is not
        // added and unbindObserver must not follow.
        return this.model.bind(observer);
    }

    /**
     * Unbind (remove) an observer from the list of observers for authentication information.
     * Unbinding the last observer stops the authentication after a delay.
     *
     * @param observer
     */
    public boolean unbindObserver(AuthenticationObserver observer) {
        return this.model.unbind(observer);
    }

    /**
     * Is the privacy notice outdated?
     */
    public boolean isPrivacyNoticeOutdated() {
        // receivedAuthenticationInfo sets this parameter when a PrivacyPolicyNotAcceptedError
        // arrives. Any non-null value counts as outdated.
        return this.configuration.getParameter("DSM_PARAM_AUTHENTICATION_B2C_TO_ACCEPT_PRIVACY_VERSION") != null;
    }

    @Override
    public void receivedAuthenticationInfo(final AuthenticationInfo authenticationInfo) {
        // Runs on the main looper, the same thread where the model runs its posted updates.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AuthenticationInfo.AuthenticationState authenticationState = authenticationInfo.getManagerAuthenticationState();
                Log.i(TAG, "receivedAuthenticationInfo() state=" + authenticationState);
                MyPhonakError error = authenticationInfo.getError();
                if (error instanceof PrivacyPolicyNotAcceptedError) {
                    // Records the privacy version that must be accepted. The error is still passed
                    // on to the model below.
                    configuration.setParameter("DSM_PARAM_AUTHENTICATION_B2C_TO_ACCEPT_PRIVACY_VERSION", ((PrivacyPolicyNotAcceptedError) error).getPrivacyVersionToAccept());
                }
                switch (authenticationState) {
                    // Clearing both flags lets the next starting() call manager.start() again, and
                    // the case then falls through to clear the token.
                    case STOPPED:
                        didStartManager = false;
                        didStopManager = false;
                        // fall through
                    case STARTING:
                    case STOPPING:
                        managerAuthenticationState = authenticationState;
                        authenticationToken = null;
                        // A token reported outside STARTED is treated as an error unless the
                        // manager already sent one.
                        if (authenticationInfo.getToken() != null && error == null) {
                            error = new MyPhonakError("AuthenticationToken not valid in this state");
                        }
                        break;
                    case STARTED:
                        managerAuthenticationState = authenticationState;
                        authenticationToken = authenticationInfo.getToken();
                        // STARTED without a token becomes an error. The model keeps only its first
                        // error and moves from STARTING or STARTED to STOPPING.
                        if (authenticationInfo.getToken() == null && error == null) {
                            error = new MyPhonakError("authenticationToken=null");
                        }
                        break;
                    // For any other state, managerAuthenticationState is left unchanged, so
                    // allStarted() and allStopped() keep their previous answers.
                    default:
                        authenticationToken = null;
                        error = new MyPhonakError("state=" + authenticationState);
                        break;
                }
                // The model re-runs its state machine. It notifies observers only when the state
                // changed or a first error has not been reported yet.
                model.update(error);
            }
        });
    }

    @Override
    public boolean allStarted() {
        // The model polls this in STARTING and STARTED. If it turns false while STARTED, the model
        // moves to STOPPING.
        return this.managerAuthenticationState == AuthenticationInfo.AuthenticationState.STARTED;
    }

    @Override
    public boolean allStopped() {
        return this.managerAuthenticationState == AuthenticationInfo.AuthenticationState.STOPPED;
    }

    @Override
    public MyPhonakError starting() {
        // Always returns null, so a failure to start reaches the model only later, as an error
        // from receivedAuthenticationInfo.
        Log.d(TAG, "starting: " +
                "didStartManager:" + didStartManager + " " +
                "didStopManager:" + didStopManager);
        if (!didStartManager) {
            // Once stop() was called in this cycle, the manager is not started again until it
            // reports STOPPED and the flags reset.
            if (!didStopManager) {
                authenticationManager.start(configuration.cloneAllParameters());
                didStartManager = true;
            }
        }
        return null;
    }

    @Override
    public void stopping() {
        Log.d(TAG, "stopping()" +
                " authenticationState:" + managerAuthenticationState +
                " didStartManager:" + didStartManager +
                " didStopManager:" + didStopManager);
        // Calls stop() only if this class started the manager, the manager has not reported
        // STOPPED, and stop() has not already been called.
        if (managerAuthenticationState != AuthenticationInfo.AuthenticationState.STOPPED) {
            if (didStartManager) {
                if (!didStopManager) {
                    authenticationManager.stop();
                    didStopManager = true;
                }
            }
        }
    }

    @Override
    public boolean initialize(AuthenticationObserver observer, GeneralStatus.GeneralState modelGeneralState) {
        // Only STARTED hands the current token to the observer. An unexpected state, or a false
        // result from the observer, makes bind or register reject it.
        GeneralStatus.GeneralState observerGeneralState;
        String token = null;
        switch (modelGeneralState) {
            case STARTED:
                observerGeneralState = GeneralStatus.GeneralState.STARTED;
                token = authenticationToken;
                break;
            case STOPPED:
                observerGeneralState = GeneralStatus.GeneralState.STOPPED;
                break;
            case STARTING:
                observerGeneralState = GeneralStatus.GeneralState.STARTING;
                break;
            case STOPPING:
                observerGeneralState = GeneralStatus.GeneralState.STOPPING;
                break;
            default:
                Log.e(TAG, "initialize() modelGeneralState=" + modelGeneralState);
                return false;
        }
        return observer.initializeAuthenticationState(observerGeneralState, token);
    }

    @Override
    public void notify(AuthenticationObserver observer, GeneralStatus.GeneralState modelGeneralState, MyPhonakError error) {
        String token = null;
        GeneralStatus.GeneralState observerGeneralState;
        switch (modelGeneralState) {
            case STARTED:
                observerGeneralState = GeneralStatus.GeneralState.STARTED;
                token = authenticationToken;
                break;
            case STOPPED:
                observerGeneralState = GeneralStatus.GeneralState.STOPPED;
                break;
            case STARTING:
                observerGeneralState = GeneralStatus.GeneralState.STARTING;
                break;
            case STOPPING:
                observerGeneralState = GeneralStatus.GeneralState.STOPPING;
                break;
            default:
                Log.e(TAG, "notify() modelGeneralState=" + modelGeneralState);
                return;
        }
        observer.didChangeAuthenticationState(observerGeneralState, token, error);
    }

    @Override
    public void didChange(GeneralStatus.GeneralState state) {
        // nothing to be notified on
    }

    @Override
    public int getStoppingDelayMs() {
        return DELAY;
    }
}
