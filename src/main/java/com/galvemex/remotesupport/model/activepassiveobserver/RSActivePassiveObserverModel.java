/*
 * Runs a start/stop state machine (STOPPED, STARTING, STARTED, STOPPING) driven by bound
 * observers, leaving the real starting, stopping and notifying to a Delegate. bind and unbind
 * change the observer lists and post update calls to a main-thread Handler. update runs
 * transition, which recurses through states until it settles, then notifies observers if the state
 * changed or a new error appeared. Registered observers only receive notifications. A bind counter
 * lets a delayed stop be abandoned when a new observer binds first.
 */
package com.galvemex.remotesupport.model.activepassiveobserver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.ArrayList;
import java.util.List;

public class RSActivePassiveObserverModel <ActivePassiveObserver>{
    // Observer handling framework:
    //
    // For each observer:
    // 		call Observer.initialize() to check it can be added.
    // 		if added:
    //			if  Observer.starting() returns error: must call Observer.stopping().
    // 			if all observers are started: notify as STARTED.
    //
    // For each observer:
    //		call Observer.stopping()
    //		if all observers are stopped: notify as STOPPED.
    //
    // Do not start stop if error is active.


    public interface Delegate<ActivePassiveObserver> {

        /**
         * called to check if the given observer can be added to the model
         */
        boolean initialize(ActivePassiveObserver observer, GeneralState generalState);

        /**
         *  notifies the given observer about the current state of the observer model
         */
        void notify(ActivePassiveObserver observer, GeneralState generalState, RemoteSupportError error);

        /**
         * called each time the all observers list is valid
         */
        RemoteSupportError starting();

        /**
         * called each time the all observers list is empty
         */
        void stopping();

        /**
         * checks if all observers are correctly started.
         */
        boolean allStarted();

        /**
         * checks if all observers are correctly stopped.
         */
        boolean allStopped();

        /**
         * time which must pass between listener remove and stoping observer
         */
        int getStoppingDelayMs();

        /**
         * notifies the about the state changed
         * @param newState
         */
        void didChange(GeneralState newState);
    }

    /**
     * Bound to the main Looper, so every update and stop that bind and updateUnbind defer runs on
     * the main thread, in posting order.
     */
    private final Handler handler;
    /**
     * Observers in the current or last run: bind adds here directly while STARTING or STARTED, and
     * leaving STOPPED moves all active observers here.
     */
    private final List<ActivePassiveObserver> passiveObservers;
    /**
     * Observers waiting to trigger a start; when transition finds this non-empty in STOPPED it
     * begins STARTING.
     */
    private final List<ActivePassiveObserver> activeObservers;
    /**
     * Notified of every change but ignored by transition, so they neither start nor stop the
     * model.
     */
    private final List<ActivePassiveObserver> registeredObservers;

    private final Delegate<ActivePassiveObserver> delegate;
    private GeneralState generalState;
    /**
     * Holds only the first error since the last start; later ones are logged and dropped, and
     * didNotifyError makes update pass it on once.
     */
    private RemoteSupportError error;
    private boolean didNotifyError;
    /**
     * Set by each successful new bind and cleared once a stop is due after the last unbind; while
     * false, STARTING and STARTED move to STOPPING.
     */
    private boolean hasObservers;
    /**
     * Incremented by each successful new bind; a scheduled stop captures it and does nothing if it
     * changed, e.g. stop posted at 3, a bind makes it 4, stop skipped.
     */
    private long bindContext;
    private final String TAG;

    public RSActivePassiveObserverModel(Delegate<ActivePassiveObserver> delegate, String tag) {
        this.delegate = delegate;
        final String SIMPLE_NAME = RSActivePassiveObserverModel.class.getSimpleName();
        // e.g. a tag of scan gives RSActivePassiveObserverModel+scan.
        this.TAG = SIMPLE_NAME + "+" + tag;
        this.handler = new Handler(Looper.getMainLooper());
        this.passiveObservers = new ArrayList<>();
        this.activeObservers = new ArrayList<>();
        this.registeredObservers = new ArrayList<>();
        this.generalState=GeneralState.STOPPED;
    }

    /**
     * Returns a new list in active, passive, registered order; an observer both bound and
     * registered appears twice.
     */
    public List<ActivePassiveObserver> getObservers() {
        List<ActivePassiveObserver> result = new ArrayList<>();
        result.addAll(this.activeObservers);
        result.addAll(this.passiveObservers);
        result.addAll(this.registeredObservers);
        return result;
    }

    /**
     * Attach a new observer (ViewController) object to the model.
     */

    public boolean bind(final ActivePassiveObserver observer) {
        Log.i(this.TAG, "bind() observer="+observer);

        if(this.activeObservers.contains(observer)){
            Log.w(this.TAG, "bind() observer="+observer+ " activeObservers.contains=true");
            return true;
        }
        // A passive observer is left alone during STARTING or STARTED; in STOPPED or STOPPING it
        // is made active again so the posted update can restart the model. bindContext is not
        // incremented here.
        if(this.passiveObservers.contains(observer)){
            if(this.generalState==GeneralStatus.GeneralState.STARTED
                    ||this.generalState==GeneralStatus.GeneralState.STARTING
                    ){
                Log.w(this.TAG, "bind() observer="+observer+ " passiveObservers.contains=true");
            }
            else{
                this.passiveObservers.remove(observer);
                this.activeObservers.add(observer);
                this.handler.post(new Runnable() {
                    public void run() {
                        RSActivePassiveObserverModel.this.update(null);
                    }
                });
            }
            return true;
        }

        // Only new observers reach here; a false from the delegate leaves all lists and counters
        // unchanged.
        if(this.delegate.initialize(observer, this.generalState)==false){
            Log.e(this.TAG, "bind() observer="+observer+ " initialize=false");
            return false;
        }
        // Changing the counter invalidates any stop that updateUnbind already scheduled.
        this.bindContext++;
        this.hasObservers=true;
        // Joining a run in progress makes the observer passive; otherwise it becomes active and a
        // posted update tries to start.
        if(this.generalState==GeneralStatus.GeneralState.STARTED
                ||this.generalState==GeneralStatus.GeneralState.STARTING){
            this.passiveObservers.add(observer);
        }
        else{
            this.activeObservers.add(observer);
            this.handler.post(new Runnable() {
                public void run() {
                    RSActivePassiveObserverModel.this.update(null);
                }
            });
        }
        return true;
    }

    /**
     * Detach an observer (mostly ViewController) object from the model
     */
    
    public boolean unbind(final ActivePassiveObserver observer){
        Log.d(this.TAG, "unbind() observer="+observer);
        // Removing from either list may empty both, which updateUnbind turns into a stop;
        // registered observers are not checked.
        if(this.activeObservers.contains(observer)){
            this.activeObservers.remove(observer);
            this.updateUnbind();
        }
        else if(this.passiveObservers.contains(observer)){
            this.passiveObservers.remove(observer);
            this.updateUnbind();
        }
        else{
            Log.w(this.TAG, "unbind() observer="+observer+ " contains=false");
        }
        // Returns false on every path, including a successful removal.
        return false;
    }

    /**
     * Attach a new observer (ViewController) object to this model.
     * This silent observer is notified of state changes but is not included in the active- and passive-observers lists,
     * so it does not start or stop the model.
     **/
    
    public boolean register(ActivePassiveObserver observer){
        Log.i(this.TAG, "register() observer="+observer);
        if(this.registeredObservers.contains(observer)){
            Log.w(this.TAG, "register() observer="+observer+ " registeredObservers.contains=true");
            return true;
        }
        // Same check as bind, but a registered observer never touches bindContext or hasObservers.
        if(this.delegate.initialize(observer, this.generalState)==false){
            Log.e(this.TAG, "register() observer="+observer+ " initialize=false");
            return false;
        }
        this.registeredObservers.add(observer);
        return true;
    }

    /**
     * Detach the observer from the 'registered observers' of this model.
     */
    
    public boolean unregister(ActivePassiveObserver observer){
        Log.i(this.TAG, "unregister() observer="+observer);
        if(this.registeredObservers.contains(observer)){
            this.registeredObservers.remove(observer);
        }
        else{
            Log.w(this.TAG, "unregister() observer="+observer+ " contains=false");
        }
        return false;
    }


    /**
     * Acts only when the last bound observer is gone and hasObservers is still set; the delegate's
     * delay picks how the stop is requested.
     */
    private void updateUnbind() {
        if(this.hasObservers==true
                && this.activeObservers.isEmpty()
                && this.passiveObservers.isEmpty()
                ){
            int stoppingDelayMs = this.delegate.getStoppingDelayMs();
            // hasObservers is cleared but no update is posted, so the stop happens on the next
            // update call.
            if(stoppingDelayMs<0){
                // no stop is scheduled
                this.hasObservers = false;
            }
            else if(stoppingDelayMs==0){
                // The stop is posted to the main thread; a bind before it runs changes bindContext
                // and cancels it.
                final long oldBindingContext=this.bindContext;
                this.handler.post(new Runnable() {
                    public void run() {
                        if(oldBindingContext==RSActivePassiveObserverModel.this.bindContext) {
                            RSActivePassiveObserverModel.this.hasObservers = false;
                            RSActivePassiveObserverModel.this.update(null);
                        }
                    }
                });
            }
            else{
                // e.g. delay 500 with bindContext 2: with no bind in 500 ms the runnable clears
                // hasObservers and updates, driving STARTED to STOPPING.
                final long oldBindingContext=this.bindContext;
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if(oldBindingContext==RSActivePassiveObserverModel.this.bindContext) {
                            RSActivePassiveObserverModel.this.hasObservers = false;
                            RSActivePassiveObserverModel.this.update(null);
                        }
                    }
                }, stoppingDelayMs);
            }
        }
    }

    // process observers according to state machine
    private void transition(RemoteSupportError newError){
        Log.d(this.TAG, "transition() generalState="+this.generalState+" error='"+newError+"'");
        // With an error already stored, the new one is logged and nulled, so recursive calls carry
        // only the stored error.
        if(newError!=null){
            if(this.error!=null){
                Log.e(this.TAG, "error='"+newError+"'");
                newError=null;
            } else {
                this.error=newError;
            }
        }
        switch(this.generalState){
            case STOPPED:
                // A new start clears error and didNotifyError, so a stored error not yet passed on
                // by update is no longer reported.
                if(this.activeObservers.isEmpty()==false){
                    this.error=null;
                    this.didNotifyError=false;
                    this.passiveObservers.addAll(this.activeObservers);
                    this.activeObservers.clear();
                    this.generalState=GeneralStatus.GeneralState.STARTING;
                    this.transition(null);
                }
                break;
            case STARTING:
                if(this.hasObservers==false||this.error!=null){
                    this.generalState = GeneralStatus.GeneralState.STOPPING;
                    this.transition(newError);
                }
                else if(this.delegate.allStarted()==true){
                    this.generalState = GeneralStatus.GeneralState.STARTED;
                }
                else {
                    // starting() is called once per update while not all started; an error it
                    // returns is stored by the recursive call and the model stops. If allStarted
                    // stays false the state remains STARTING until a later update.
                    newError = this.delegate.starting();
                    if(newError!=null){
                        this.generalState = GeneralStatus.GeneralState.STOPPING;
                        this.transition(newError);
                        break;
                    }
                    if(this.delegate.allStarted()==true){
                        this.generalState = GeneralStatus.GeneralState.STARTED;
                    }
                }
                break;
            case STARTED:
                // A running model stops when observers are gone, an error is stored, or the
                // delegate no longer reports all started.
                if(this.hasObservers==false||this.error!=null){
                    this.generalState = GeneralStatus.GeneralState.STOPPING;
                    this.transition(newError);
                }
                else if(this.delegate.allStarted()==false) {
                    this.generalState = GeneralStatus.GeneralState.STOPPING;
                    this.transition(newError);
                }
                break;
            default:
                // STOPPING: calls stopping() once per update until allStopped is true; reaching
                // STOPPED re-enters the switch, which restarts at once if active observers wait.
                if(this.delegate.allStopped()==true){
                    this.generalState = GeneralStatus.GeneralState.STOPPED;
                    this.transition(newError);
                }
                else{
                    this.delegate.stopping();
                    if(this.delegate.allStopped()==true){
                        this.generalState = GeneralStatus.GeneralState.STOPPED;
                        this.transition(newError);
                    }
                }
                break;
        }
    }

    /**
     * Update the observers
     */
    public void update(RemoteSupportError newError) {

        // Taken before transition so one notification covers several steps, e.g. STOPPED to
        // STARTING to STARTED yields a single STARTED notification.
        GeneralState oldGeneralState = this.generalState;

        // update error state and check if should inform active, passive observers
        this.transition(newError);

        // Later updates pass null until a new start resets didNotifyError.
        if(this.error!=null&&this.didNotifyError==false){
            newError=this.error;
            this.didNotifyError=true;
        }
        else{
            newError=null;
        }
        if (newError != null || oldGeneralState != this.generalState) {

            for(ActivePassiveObserver observer : this.passiveObservers){
                this.delegate.notify(observer, this.generalState, newError);
            }

            // Active observers get the new state but never the error.
            for(ActivePassiveObserver observer : this.activeObservers){
                this.delegate.notify(observer, this.generalState, null);
            }

            for(ActivePassiveObserver observer : this.registeredObservers){
                this.delegate.notify(observer, this.generalState, newError);
            }

        }

        // The delegate hears the final state once per update in which it changed.
        if (oldGeneralState != this.generalState) {
            this.delegate.didChange(this.generalState);
        }
    }

}
