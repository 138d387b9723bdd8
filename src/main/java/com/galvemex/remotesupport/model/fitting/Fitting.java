/*
 * Runs the fitting link for a Room the way Conference runs a conference: starting() binds to the
 * room and, once the room is STARTED with a payload, starts the FittingManager with that payload
 * and room type, while stopping() stops it and unbinds the room. Manager state reports and room
 * changes are posted to the main looper and record the latest states before the active/passive
 * model is told. Each STARTED report starts the optional FittingMediator, and a stop from
 * stopping() stops the mediator before the manager. Observers go to the model as they are, with no
 * adapter.
 */
package com.galvemex.remotesupport.model.fitting;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.fitting.FittingListener;
import com.galvemex.remotesupport.manager.fitting.FittingManager;
import com.galvemex.remotesupport.model.activepassiveobserver.RSActivePassiveObserverModel;
import com.galvemex.remotesupport.model.room.Room;
import com.galvemex.remotesupport.model.room.RoomObserver;

import java.util.HashMap;

/**
 * Fitting model: while bound, holds the room and runs the fitting link of its call invitation;
 * once the link is STARTED the mediator joins the fitting software to the devices.
 */
public class Fitting implements FittingListener, RoomObserver, RSActivePassiveObserverModel.Delegate<FittingObserver> {

    private static final String TAG = Fitting.class.getSimpleName();
    /**
     * Milliseconds returned from getStoppingDelayMs() to the model.
     */
    private static final int DELAY = 200;

    private final FittingManager fittingManager;
    /**
     * May be null; each use checks it.
     */
    private final FittingMediator fittingMediator;
    private final Room room;
    private final RSActivePassiveObserverModel<FittingObserver> model;
    private final Handler handler;

    private GeneralState managerState = GeneralState.STOPPED;
    private GeneralState roomState = GeneralState.STOPPED;
    private Object payload;
    private RoomType roomType;
    /**
     * True while bound as a room observer; room changes are ignored while it is false.
     */
    private boolean didBindRoom;
    /**
     * Set when starting() starts the manager, cleared on a STOPPED report.
     */
    private boolean didStartManager;
    /**
     * Set when stopping() stops the manager, cleared on STOPPED; while set, starting() will not
     * start it again.
     */
    private boolean didStopManager;

    public Fitting(FittingManager fittingManager, FittingMediator fittingMediator, Room room) {
        this.fittingManager = fittingManager;
        this.fittingMediator = fittingMediator;
        this.room = room;
        this.model = new RSActivePassiveObserverModel<>(this, "Fitting");
        this.handler = new Handler(Looper.getMainLooper());
        // Listens to the manager for the life of this object.
        this.fittingManager.addListener(this);
    }

    public boolean bindObserver(FittingObserver observer) {
        // No single-binder check here, unlike Conference; the model alone decides.
        return model.bind(observer);
    }

    public boolean unbindObserver(FittingObserver observer) {
        return model.unbind(observer);
    }

    public boolean registerObserver(FittingObserver observer) {
        return model.register(observer);
    }

    public boolean unregisterObserver(FittingObserver observer) {
        return model.unregister(observer);
    }

    /* FittingListener: only the state; the commands go to the FittingClient */

    @Override
    public void didChangeState(GeneralStatus generalStatus) {
        // Posted to the main looper; the status is read inside the task.
        handler.post(() -> {
            Log.i(TAG, "didChangeState " + generalStatus);
            managerState = generalStatus.getState();
            // The mediator is started on every STARTED report, not only the first, and before the
            // model is told.
            if (managerState == GeneralState.STARTED && fittingMediator != null) {
                fittingMediator.start();
            }
            // STOPPED ends the cycle so a later starting() may start the manager again.
            if (managerState == GeneralState.STOPPED) {
                didStartManager = false;
                didStopManager = false;
            }
            model.update(generalStatus.getError());
        });
    }

    @Override
    public void connect(int deviceHandle, String pairedDeviceHandle) {
    }

    @Override
    public void send(int deviceHandle, byte[] data) {
    }

    @Override
    public void rebootHd(int deviceHandle) {
    }

    @Override
    public void disconnect(int deviceHandle) {
    }

    /* RoomObserver */

    @Override
    public boolean initializeRoomState(GeneralState generalState, String authToken, String roomId, RoomType roomType, Object payload, HashMap<String, String> info) {
        // Takes the room's initial state without posting and always accepts.
        setRoom(generalState, roomType, payload);
        return true;
    }

    @Override
    public void didChangeRoomState(GeneralState roomState, String authenticationToken, String roomId, RoomType roomType, Object payload, HashMap<String, String> info, RemoteSupportError remoteSupportError) {
        handler.post(() -> {
            // Changes that arrive after stopping() unbound the room, including ones queued before
            // the unbind, are dropped.
            if (didBindRoom) {
                setRoom(roomState, roomType, payload);
                model.update(remoteSupportError);
            }
        });
    }

    private void setRoom(GeneralState roomState, RoomType roomType, Object payload) {
        this.roomState = roomState;
        this.roomType = roomType;
        this.payload = payload;
    }

    /* RSActivePassiveObserverModel.Delegate */

    @Override
    public boolean initialize(FittingObserver observer, GeneralState generalState) {
        return observer.initializeFittingState(generalState);
    }

    @Override
    public void notify(FittingObserver observer, GeneralState generalState, RemoteSupportError error) {
        observer.didChangeFittingState(generalState, error);
    }

    @Override
    public RemoteSupportError starting() {
        // Without a room the model gets an error and nothing is bound or started.
        if (room == null) {
            return new RemoteSupportError("no room");
        }
        // The room is bound once per cycle; a failed bind leaves the flag false, so the next
        // starting() tries again.
        if (!didBindRoom) {
            didBindRoom = room.bindObserver(this);
            if (!didBindRoom) {
                return new RemoteSupportError("didBindRoom failed");
            }
        }
        // The manager starts only when the room is STARTED with a payload and no start or stop of
        // this cycle is outstanding; payload and roomType are the last values setRoom recorded.
        if (roomState == GeneralState.STARTED && payload != null && !didStartManager && !didStopManager) {
            fittingManager.start(payload, roomType);
            didStartManager = true;
        }
        return null;
    }

    @Override
    public void stopping() {
        // The mediator stops first, and only in the cases where the manager is stopped: started
        // here, not yet stopped, and not already reporting STOPPED.
        if (didStartManager && !didStopManager && managerState != GeneralState.STOPPED) {
            if (fittingMediator != null) {
                fittingMediator.stop();
            }
            fittingManager.stop();
            didStopManager = true;
        }
        if (didBindRoom) {
            didBindRoom = room.unbindObserver(this);
        }
    }

    @Override
    public boolean allStarted() {
        // Started needs the room bound, the room STARTED and the manager STARTED.
        return didBindRoom && roomState == GeneralState.STARTED && managerState == GeneralState.STARTED;
    }

    @Override
    public boolean allStopped() {
        // Stopped needs only the room unbound and the manager STOPPED; the room's own state is not
        // checked.
        return !didBindRoom && managerState == GeneralState.STOPPED;
    }

    @Override
    public int getStoppingDelayMs() {
        return DELAY;
    }

    /**
     * No action on changes of the model's state.
     */
    @Override
    public void didChange(GeneralState newState) {
    }
}
