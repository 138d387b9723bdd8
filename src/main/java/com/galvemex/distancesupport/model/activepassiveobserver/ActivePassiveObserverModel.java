package com.galvemex.distancesupport.model.activepassiveobserver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the lifecycle of a starting and stopping "execution unit".
 * Upon binding and unbinding of observers it implicitly starts and stops the unit if necessary.
 * It notifies the unit and observers about changes in the state, and the observers about errors, so that they can properly react.
 */
public class ActivePassiveObserverModel<ActivePassiveObserver> {
    /**
     * Callbacks through which the model drives the unit and reaches observers. The model calls
     * them from update() and from bind()/register().
     */
    public interface Delegate<ActivePassiveObserver> {
        /**
         * Called when a new observer wants to bind or register to the unit.
         * The observer may initialize its state from the given model state.
         *
         * @param modelGeneralState The current generalState of our model.
         * @return True, if all good and the observer can be added, or false if something failed.
         */
        boolean initialize(ActivePassiveObserver observer, GeneralStatus.GeneralState modelGeneralState);

        /**
         * Called while the model's general state is STARTING and the unit has not yet started.
         *
         * @return An error if starting failed, which makes the model go into STOPPING, or null otherwise.
         */
        MyPhonakError starting();

        /**
         * Checks whether the starting phase has completed
         *
         * @return True if all started, false otherwise
         */
        boolean allStarted();

        /**
         * Is called while the model is STOPPING and the unit has not yet stopped.
         */
        void stopping();

        /**
         * Checks whether the stopping phase has completed
         *
         * @return True if all stopped, false otherwise
         */
        boolean allStopped();

        /**
         * Notifies the observer about an error or a changed state
         *
         * @param modelGeneralState The current state of the model.
         * @param error             The error that occurred, or null.
         */
        void notify(ActivePassiveObserver observer, GeneralStatus.GeneralState modelGeneralState, MyPhonakError error);

        /**
         * Notifies the unit about the current model state after it has changed
         *
         * @param modelGeneralState The current state of the model.
         */
        void didChange(GeneralStatus.GeneralState modelGeneralState);

        /**
         * Get the delay time for stopping after the last observer was unbound
         *
         * @return the delay time in milliseconds. Values < 0 only clear the observer flag without an update.
         * Values = 0 result in an instant (posted) transition.
         */
        int getStoppingDelayMs();
    }

    /**
     * Bound observers that joined while STARTING/STARTED, or that were moved here when a start
     * began. They get errors in update().
     */
    private final List<ActivePassiveObserver> passiveObservers;
    /**
     * Bound observers waiting for the model to leave STOPPED. They get a null error in update().
     */
    private final List<ActivePassiveObserver> activeObservers;
    /**
     * Registered observers are notified but never count towards starting or stopping the unit.
     */
    private final List<ActivePassiveObserver> registeredObservers;
    /**
     * Set on every successful bind. Cleared only after the last bound observer left and the
     * stopping delay elapsed. While true, STARTING and STARTED are kept.
     */
    private boolean hasObservers;
    private GeneralStatus.GeneralState generalState;
    private MyPhonakError error;
    /**
     * Ensures the stored error reaches observers only once per start cycle. Reset on STOPPED ->
     * STARTING.
     */
    private boolean didNotifyError;
    private final Handler handler;
    private final Delegate<ActivePassiveObserver> delegate;
    private final String TAG;
    /**
     * Bumped by each successful new bind. A pending stop runnable compares its captured value and
     * does nothing if a bind happened since it was posted.
     */
    private long bindContext; // Only increases; used to detect binds that happened after a delayed stop was posted

    public ActivePassiveObserverModel(Delegate<ActivePassiveObserver> delegate, String observerName) {
        this.delegate = delegate;
        this.TAG = ActivePassiveObserverModel.class.getSimpleName() + "+" + observerName;
        this.handler = new Handler(Looper.getMainLooper());
        this.passiveObservers = new ArrayList<>();
        this.activeObservers = new ArrayList<>();
        this.registeredObservers = new ArrayList<>();
        this.generalState = GeneralStatus.GeneralState.STOPPED;
    }

    /**
     * Returns a new list. An observer that is both bound and registered appears twice.
     */
    public List<ActivePassiveObserver> getObservers() {
        List<ActivePassiveObserver> allObservers = new ArrayList<>();
        allObservers.addAll(this.activeObservers);
        allObservers.addAll(this.passiveObservers);
        allObservers.addAll(this.registeredObservers);
        return allObservers;
    }

    public boolean bind(ActivePassiveObserver o) {
        Log.i(TAG, "bind() observer=" + o);
        // Binding an already active observer is a no-op and does not call initialize() again.
        if (activeObservers.contains(o)) {
            Log.w(TAG, "bind() observer=" + o + " activeObservers.contains=true");
            return true;
        }
        if (passiveObservers.contains(o)) {
            // A passive observer left over from a stopped or stopping cycle is made active again,
            // so the next update starts the unit.
            if (generalState != GeneralStatus.GeneralState.STARTING && generalState != GeneralStatus.GeneralState.STARTED) {
                // Make it active again
                passiveObservers.remove(o);
                activeObservers.add(o);
                // Posted rather than called inline, so bind() returns before the state machine
                // runs and the update runs on the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        update(null);
                    }
                });
            } else {
                Log.w(TAG, "bind() observer=" + o + " passiveObservers.contains=true");
            }
            return true;
        }
        boolean initialize = delegate.initialize(o, this.generalState);
        if (initialize) {
            bindContext++;
            hasObservers = true;
            // The unit is already starting or running, so the observer joins directly as passive
            // and no update is posted.
            if (generalState == GeneralStatus.GeneralState.STARTING || generalState == GeneralStatus.GeneralState.STARTED) {
                passiveObservers.add(o);
            } else {
                this.activeObservers.add(o);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        update(null);
                    }
                });
            }
            return true;
        } else {
            Log.e(TAG, "bind() observer=" + o + " initialize=" + initialize);
            return false; // do not add the observer, hence the unbind call must not follow
        }
    }

    /**
     * Always returns false, whether or not the observer was bound.
     */
    public boolean unbind(ActivePassiveObserver o) {
        Log.d(TAG, "unbind() observer=" + o);
        if (activeObservers.contains(o)) {
            activeObservers.remove(o);
            updateUnbind();
            return false;
        } else if (passiveObservers.contains(o)) {
            passiveObservers.remove(o);
            updateUnbind();
            return false;
        } else {
            Log.w(TAG, "unbind() observer=" + o + " contains=false");
        }
        return false;
    }

    /**
     * Registering is idempotent. A repeat call returns true without calling initialize() again.
     */
    public boolean register(ActivePassiveObserver o) {
        Log.i(TAG, "register() observer=" + o);
        if (registeredObservers.contains(o)) {
            Log.w(TAG, "register() observer=" + o + " registeredObservers.contains=true");
            return true;
        }
        boolean initialize = delegate.initialize(o, this.generalState);
        if (initialize) {
            this.registeredObservers.add(o);
            return true;
        } else {
            Log.e(TAG, "register() observer=" + o + " initialize=" + initialize);
            return false; // do not add the observer, hence the unregister call must not follow
        }
    }

    /**
     * Always returns false.
     */
    public boolean unregister(ActivePassiveObserver o) {
        Log.i(TAG, "unregister() observer=" + o);
        if (registeredObservers.contains(o)) {
            registeredObservers.remove(o);
        } else {
            Log.w(TAG, "unregister() observer=" + o + " contains=false");
        }
        return false;
    }

    /**
     * Acts only when the last bound observer has left. A delay below zero only clears
     * hasObservers, and the next update() stops the unit. Example with a 200 ms delay: unbind at 0
     * ms, bind again at 100 ms; bindContext changed, so the runnable at 200 ms is ignored and the
     * unit keeps running.
     */
    private void updateUnbind() {
        if (hasObservers && activeObservers.isEmpty() && passiveObservers.isEmpty()) {
            int stoppingDelay = this.delegate.getStoppingDelayMs();
            if (stoppingDelay < 0) {
                hasObservers = false;
            } else if(stoppingDelay == 0) {
                // Skip the stop if another bind happened in the meantime
                final long oldBindingContext = bindContext;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (oldBindingContext == bindContext) {
                            hasObservers = false;
                            update(null);
                        }
                    }
                });
            } else {
                final long oldBindingContext = bindContext;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (oldBindingContext == bindContext) {
                            hasObservers = false;
                            update(null);
                        }
                    }
                }, stoppingDelay);
            }
        }
    }

    /**
     * Recursive state machine. Each state change re-runs it until a state holds. Only the first
     * error of a cycle is stored; later ones are logged and dropped. The stored error is cleared
     * only on STOPPED -> STARTING.
     */
    private void transition(MyPhonakError error) {
        Log.d(TAG, "transition() generalState=" + generalState + " error='" + error + "'");

        // Only consider first error
        if (error != null) {
            if (this.error != null) {
                Log.e(TAG, "error='" + error + "'");
                error = null;
            } else {
                this.error = error;
            }
        }

        // Transition state
        switch (generalState) {
            case STOPPED:
                // STOPPED is left only when active observers wait. All of them become passive for
                // the new cycle.
                if (!activeObservers.isEmpty()) {
                    this.error = null;
                    didNotifyError = false;
                    this.passiveObservers.addAll(activeObservers);
                    this.activeObservers.clear();
                    generalState = GeneralStatus.GeneralState.STARTING;
                    transition(null); // Re-run state machine
                }
                break;
            case STARTING:
                // allStarted() is checked first, so starting() is not called once the unit reports
                // started. It is checked again after starting() for a unit that starts
                // synchronously. Otherwise the model stays STARTING until the next update().
                if (hasObservers && this.error == null) {
                    boolean allStarted = delegate.allStarted();
                    if (allStarted) {
                        generalState = GeneralStatus.GeneralState.STARTED;
                    } else {
                        MyPhonakError newError = delegate.starting();
                        if (newError != null) {
                            generalState = GeneralStatus.GeneralState.STOPPING;
                            transition(newError); // Re-run state machine
                        } else {
                            allStarted = delegate.allStarted();
                            if (allStarted) {
                                generalState = GeneralStatus.GeneralState.STARTED;
                            }
                        }
                    }
                } else {
                    generalState = GeneralStatus.GeneralState.STOPPING;
                    transition(error); // Re-run state machine
                }
                break;
            case STARTED:
                // STARTED is left when observers are gone, an error is stored, or the unit no
                // longer reports started.
                if (!(hasObservers && this.error == null && delegate.allStarted())) {
                    generalState = GeneralStatus.GeneralState.STOPPING;
                    transition(error); // Re-run state machine
                }
                break;
            // stopping() is called only if the unit is not yet stopped. Reaching STOPPED re-runs
            // the machine, which restarts at once if active observers were bound during the stop.
            default: // STOPPING:
                if (delegate.allStopped()) {
                    generalState = GeneralStatus.GeneralState.STOPPED;
                    transition(error); // Re-run state machine
                } else {
                    delegate.stopping();
                    if (delegate.allStopped()) {
                        generalState = GeneralStatus.GeneralState.STOPPED;
                        transition(error); // Re-run state machine
                    }
                }
                break;
        }
    }

    /**
     * Observers are notified only on a state change or an error not yet delivered. didChange() is
     * called after the observers.
     */
    public void update(MyPhonakError error) {
        GeneralStatus.GeneralState oldState = this.generalState;
        transition(error);
        // The stored error is passed on only the first time. Later updates in the same cycle pass
        // null.
        if (this.error != null && !didNotifyError) {
            error = this.error;
            didNotifyError = true;
        } else {
            error = null;
        }
        if (error != null || oldState != this.generalState) {
            // Copies, because an observer may unbind itself while it is notified.
            for (ActivePassiveObserver o : new ArrayList<>(passiveObservers)) {
                this.delegate.notify(o, this.generalState, error);
            }
            for (ActivePassiveObserver o : new ArrayList<>(activeObservers)) {
                this.delegate.notify(o, this.generalState, null);
            }
            for (ActivePassiveObserver o : new ArrayList<>(registeredObservers)) {
                this.delegate.notify(o, this.generalState, error);
            }
        }
        if (oldState != generalState) {
            this.delegate.didChange(generalState);
        }
    }
}
