/*
 * Keeps the latest fitting state, STOPPED at first, and passes it and device-loss events on to
 * SessionObservers. The constructor registers with the mediator and the Fitting, skipping
 * whichever is null. Both notification loops walk a copy of the observer list, so an observer may
 * register or unregister during a callback.
 */
package com.galvemex.remotesupport.model.session;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.fitting.Fitting;
import com.galvemex.remotesupport.model.fitting.FittingMediator;
import com.galvemex.remotesupport.model.fitting.FittingObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Fitting session as the app shows it: the state of the fitting, and a device lost while it runs.
 */
public class Session implements FittingObserver, FittingMediator.Listener {

    private final List<SessionObserver> observers = new ArrayList<>();
    private GeneralState state = GeneralState.STOPPED;

    public Session(FittingMediator fittingMediator, Fitting fitting) {
        if (fittingMediator != null) {
            fittingMediator.setListener(this);
        }
        if (fitting != null) {
            fitting.registerObserver(this);
        }
    }

    public boolean register(SessionObserver observer) {
        // An already registered observer returns true without being initialised again; a new one
        // first receives the current state and is added only if initializeSession returns true.
        if (observers.contains(observer)) {
            return true;
        }
        if (!observer.initializeSession(state)) {
            return false;
        }
        observers.add(observer);
        return true;
    }

    public boolean unregister(SessionObserver observer) {
        observers.remove(observer);
        return false;
    }

    /* FittingObserver */

    @Override
    public boolean initializeFittingState(GeneralState generalState) {
        state = generalState;
        return true;
    }

    @Override
    public void didChangeFittingState(GeneralState generalState, RemoteSupportError error) {
        state = generalState;
        // Observers get the error's message, or null when the change carries no error.
        String message = error != null ? error.getErrorMsg() : null;
        for (SessionObserver observer : new ArrayList<>(observers)) {
            observer.didChangeSession(generalState, message);
        }
    }

    /* FittingMediator.Listener */

    @Override
    public void didDisconnectDevice() {
        for (SessionObserver observer : new ArrayList<>(observers)) {
            observer.didDisconnectDevice();
        }
    }
}
