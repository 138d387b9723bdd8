/*
 * Base for models that drive a token-holding manager through ActivePassiveObserverModel.
 * starting() binds this object to the authentication, then starts the manager with cloned
 * configuration parameters and the current token. stopping() stops the manager and unbinds.
 * Authentication and manager changes are posted to the main-thread handler, stored, and passed to
 * model.update. Two flags keep the manager to one start and one stop per cycle, until the manager
 * reports STOPPED.
 */
package com.galvemex.distancesupport.model.authentication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.activepassiveobserver.ActivePassiveObserverModel;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.Map;

import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STARTED;
import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STOPPED;

/**
 * Runs a manager that needs a token, in the same cycle as Subscription: binding the first observer
 * binds the authentication and starts the manager with its token once that has STARTED; unbinding
 * the last observer stops the manager and unbinds the authentication.
 */
public abstract class AuthenticatedManagerModel<O>
        implements AuthenticationObserver, ActivePassiveObserverModel.Delegate<O> {

    /**
     * Delay in milliseconds reported to the observer model through getStoppingDelayMs.
     */
    private static final int DELAY = 200;

    private final String tag;
    protected final Handler handler;
    protected final Configuration configuration;
    protected final ActivePassiveObserverModel<O> model;
    private final Authentication authentication;

    /**
     * True while this object is bound to the authentication; allStopped needs it false.
     */
    private boolean didBindAuthentication;
    /**
     * Guards against a second startManager or stopManager call. Both flags reset only when the
     * manager reports STOPPED, so a stop still in flight blocks a new start.
     */
    private boolean didStartManager;
    private boolean didStopManager;
    private GeneralStatus.GeneralState authenticationState;
    /**
     * Held only while authenticationState is STARTED, null otherwise.
     */
    private String authenticationToken;
    protected GeneralStatus.GeneralState managerState;

    protected AuthenticatedManagerModel(Authentication authentication, Configuration configuration, String name) {
        this.tag = name;
        this.authentication = authentication;
        this.configuration = configuration;
        this.model = new ActivePassiveObserverModel<>(this, name);
        this.handler = new Handler(Looper.getMainLooper());
        authenticationState = STOPPED;
        managerState = STOPPED;
    }

    protected abstract void startManager(Map<String, Object> settings, String authenticationToken);

    protected abstract void stopManager();

    public boolean bindObserver(O observer) {
        return model.bind(observer);
    }

    public boolean unbindObserver(O observer) {
        return model.unbind(observer);
    }

    @Override
    public boolean allStarted() {
        // All started only when bound, authenticated and the manager itself reports STARTED.
        return didBindAuthentication && authenticationState == STARTED && managerState == STARTED;
    }

    @Override
    public boolean allStopped() {
        return !didBindAuthentication && managerState == STOPPED;
    }

    @Override
    public int getStoppingDelayMs() {
        return DELAY;
    }

    @Override
    public MyPhonakError starting() {
        // Bound and authenticated: start the manager, unless a start or stop is pending. For
        // example, after stopping() both flags stay set until the manager reports STOPPED.
        if (didBindAuthentication && authenticationState == STARTED) {
            if (!didStartManager && !didStopManager) {
                startManager(configuration.cloneAllParameters(), authenticationToken);
                didStartManager = true;
            }
        } else if (!didBindAuthentication) {
            // Not bound yet: bind first. authenticationState may already be STARTED right after
            // binding; then the recursion takes the first branch once and starts the manager.
            // Otherwise null is returned and the start waits for didChangeAuthenticationState.
            didBindAuthentication = authentication.bindObserver(this);
            if (!didBindAuthentication) {
                return new MyPhonakError("didBindAuthentication failed");
            }
            if (authenticationState == STARTED) {
                return starting();
            }
        }
        return null;
    }

    @Override
    public void stopping() {
        // Stops only a manager this cycle started and not yet stopped, and not one already
        // STOPPED.
        if (managerState != STOPPED && didStartManager && !didStopManager) {
            stopManager();
            didStopManager = true;
        }
        if (didBindAuthentication) {
            didBindAuthentication = authentication.unbindObserver(this);
        }
    }

    @Override
    public void didChange(GeneralStatus.GeneralState state) {
        // nothing to be notified on
    }

    @Override
    public boolean initializeAuthenticationState(GeneralStatus.GeneralState state, String token) {
        // Sets the state directly without posting, and keeps no token unless STARTED.
        authenticationState = state;
        authenticationToken = state == STARTED ? token : null;
        return true;
    }

    @Override
    public void didChangeAuthenticationState(final GeneralStatus.GeneralState state, final String token,
                                             final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A change posted before stopping() unbound is dropped, so model.update is not
                // called for it.
                if (!didBindAuthentication) {
                    return; // state no longer valid
                }
                authenticationState = state;
                authenticationToken = state == STARTED ? token : null;
                model.update(error);
            }
        });
    }

    /**
     * Called by the manager's listener when the manager changed its state.
     */
    protected void managerStateChanged(final GeneralStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(tag, "managerStateChanged " + status.getState());
                // Clearing both flags on STOPPED lets the next starting() call start the manager
                // again.
                if (status.getState() == STOPPED) {
                    didStartManager = false;
                    didStopManager = false;
                }
                managerState = status.getState();
                // A status error is wrapped in MyPhonakError; no error gives null.
                model.update(status.getError() == null ? null : new MyPhonakError(status.getError()));
            }
        });
    }

    protected MyPhonakError notStartedError() {
        return new MyPhonakError("model state not started exception, current state is " + managerState);
    }
}
