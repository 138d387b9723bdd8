/*
 * Runs a video conference for the one bound delegate in its view, on top of a Room. starting()
 * binds this object to the room, and once the room is STARTED with a call invitation payload it
 * starts the ConferenceManager with the configuration parameters, the payload and the view size.
 * Manager callbacks and room changes are posted to the main looper, where they record the latest
 * room and manager state and pass any error to the active/passive model through update(). The
 * model drives starting(), stopping(), allStarted() and allStopped(), and two flags keep the
 * manager to one start and one stop per cycle. Mute changes are handled apart and fanned out to
 * the audio/video observers.
 */
package com.galvemex.remotesupport.model.conference;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.conference.ConferenceListener;
import com.galvemex.remotesupport.manager.conference.ConferenceManager;
import com.galvemex.remotesupport.model.activepassiveobserver.RSActivePassiveObserverModel;
import com.galvemex.remotesupport.model.configuration.RSConfiguration;
import com.galvemex.remotesupport.model.room.Room;
import com.galvemex.remotesupport.model.room.RoomObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conference model: the delegate bound with a view holds the room and starts the conference of
 * its call invitation in that view. The conference stops when the delegate unbinds or the room is
 * lost. Observers only watch the state; audio/video observers watch the local mute state.
 */
public class Conference implements ConferenceListener, RoomObserver, RSActivePassiveObserverModel.Delegate<ConferenceDelegate> {

    private static final String TAG = Conference.class.getSimpleName();
    /**
     * Milliseconds returned from getStoppingDelayMs() to the model.
     */
    private static final int DELAY = 200;

    private final ConferenceManager conferenceManager;
    private final Room room;
    private final RSConfiguration configuration;
    /**
     * Holds the bound delegate and the registered adapters; state and errors reach them through
     * initialize() and notify() below.
     */
    private final RSActivePassiveObserverModel<ConferenceDelegate> model;
    /**
     * Handler on the main looper: each manager callback and each didChangeRoomState is posted
     * here, so the field changes they make run on the main thread.
     */
    private final Handler handler;
    /**
     * Maps each ConferenceObserver to the adapter registered for it with the model, so
     * unregisterObserver can hand the same adapter back.
     */
    private final Map<ConferenceObserver, ConferenceDelegate> observers = new HashMap<>();
    private final List<ConferenceAudioVideoObserver> audioVideoObservers = new ArrayList<>();

    /**
     * Mirror of the delegate the model accepted; bindDelegate uses it to refuse a second one.
     */
    private ConferenceDelegate delegate;
    private ViewGroup view;
    /**
     * Latest states reported by the manager and the room; both start STOPPED.
     */
    private GeneralState managerState = GeneralState.STOPPED;
    private GeneralState roomState = GeneralState.STOPPED;
    private Object payload;
    private RoomType roomType;
    /**
     * True while this object is bound as a room observer; room changes are ignored while it is
     * false.
     */
    private boolean didBindRoom;
    /**
     * Set when starting() calls start on the manager, cleared when the manager reports STOPPED.
     */
    private boolean didStartManager;
    /**
     * Set when stopping() calls stop, cleared on STOPPED; while set, starting() will not start the
     * manager, so a stop still in flight is not overtaken by a new start.
     */
    private boolean didStopManager;
    private ConferenceAudioVideoObserver.State audioState = ConferenceAudioVideoObserver.State.UNMUTED;
    private ConferenceAudioVideoObserver.State videoState = ConferenceAudioVideoObserver.State.UNMUTED;
    /**
     * Last bounds passed with either mute callback; null until the first one.
     */
    private Rect localVideoViewRect;

    public Conference(ConferenceManager conferenceManager, Room room, RSConfiguration configuration) {
        this.conferenceManager = conferenceManager;
        this.room = room;
        this.configuration = configuration;
        this.model = new RSActivePassiveObserverModel<>(this, "Conference");
        this.handler = new Handler(Looper.getMainLooper());
        // Registers for manager callbacks for the whole life of this object.
        this.conferenceManager.addListener(this);
    }

    /**
     * Binds the one delegate; the conference is shown in view. Another delegate is refused while
     * one is bound.
     */
    public boolean bindDelegate(ConferenceDelegate delegate, ViewGroup view) {
        // Rebinding the delegate already bound passes this check and only replaces the view; with
        // no delegate held, any delegate may try.
        if (this.delegate != null && this.delegate != delegate) {
            Log.e(TAG, "bindDelegate() another delegate is bound");
            return false;
        }
        // The view is stored before the model binds, so it is in place if starting() runs during
        // the bind; it is kept even when the bind fails.
        this.view = view;
        boolean didBind = model.bind(delegate);
        if (didBind) {
            this.delegate = delegate;
        }
        return didBind;
    }

    public boolean unbindDelegate(ConferenceDelegate delegate) {
        // The mirror is cleared only for the delegate it holds; the model alone gives the result.
        if (this.delegate == delegate) {
            this.delegate = null;
        }
        return model.unbind(delegate);
    }

    public boolean registerObserver(ConferenceObserver observer) {
        // An adapter already registered for this observer is reused, so the model sees the same
        // instance again.
        ConferenceDelegate adapter = observers.get(observer);
        if (adapter == null) {
            // Wraps the observer as a ConferenceDelegate so the model can hold it next to the
            // bound delegate.
            adapter = new ConferenceDelegate() {
                @Override
                public boolean initializeConferenceState(GeneralState generalState) {
                    return observer.initializeConferenceState(generalState);
                }

                @Override
                public void conferenceStateDidChange(GeneralState generalState, RemoteSupportError error) {
                    observer.conferenceStateDidChange(generalState, error);
                }
            };
        }
        boolean didRegister = model.register(adapter);
        if (didRegister) {
            observers.put(observer, adapter);
        }
        return didRegister;
    }

    public boolean unregisterObserver(ConferenceObserver observer) {
        ConferenceDelegate adapter = observers.remove(observer);
        return adapter != null && model.unregister(adapter);
    }

    public boolean registerAudioVideoObserver(ConferenceAudioVideoObserver observer) {
        if (audioVideoObservers.contains(observer)) {
            return true;
        }
        // A new observer first gets the current audio and video state and rect; returning false
        // refuses it and it is not added. One already present returns true without being
        // initialized again.
        if (!observer.initialize(audioState, videoState, localVideoViewRect)) {
            return false;
        }
        audioVideoObservers.add(observer);
        return true;
    }

    public boolean unregisterAudioVideoObserver(ConferenceAudioVideoObserver observer) {
        audioVideoObservers.remove(observer);
        return false;
    }

    /* ConferenceListener */

    @Override
    public void setSpeakerAsOutput() {
        Log.i(TAG, "setSpeakerAsOutput()");
    }

    @Override
    public void didChangeState(GeneralStatus state) {
        // Posted to the main looper; the status is read inside the task.
        handler.post(() -> {
            Log.i(TAG, "didChangeState " + state);
            managerState = state.getState();
            // A STOPPED report ends the cycle: both flags clear so a later starting() may start
            // the manager again.
            if (managerState == GeneralState.STOPPED) {
                didStartManager = false;
                didStopManager = false;
            }
            // Lets the model react to the new manager state, passing on the manager's error.
            model.update(state.getError());
        });
    }

    @Override
    public void didMuteAudio(boolean isMuted, Rect finalMutedBounds) {
        handler.post(() -> {
            // Audio and video share localVideoViewRect, so whichever mute callback came last sets
            // it. The loop walks a copy so an observer may unregister from inside its callback.
            audioState = isMuted ? ConferenceAudioVideoObserver.State.MUTED : ConferenceAudioVideoObserver.State.UNMUTED;
            localVideoViewRect = finalMutedBounds;
            for (ConferenceAudioVideoObserver observer : new ArrayList<>(audioVideoObservers)) {
                observer.didChangeAudioState(audioState, finalMutedBounds);
            }
        });
    }

    @Override
    public void didMuteVideo(boolean isMuted, Rect finalMutedBounds) {
        handler.post(() -> {
            videoState = isMuted ? ConferenceAudioVideoObserver.State.MUTED : ConferenceAudioVideoObserver.State.UNMUTED;
            localVideoViewRect = finalMutedBounds;
            for (ConferenceAudioVideoObserver observer : new ArrayList<>(audioVideoObservers)) {
                observer.didChangeVideoState(videoState, finalMutedBounds);
            }
        });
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
            // the unbind, are dropped here.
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
    public boolean initialize(ConferenceDelegate observer, GeneralState generalState) {
        return observer.initializeConferenceState(generalState);
    }

    @Override
    public void notify(ConferenceDelegate observer, GeneralState generalState, RemoteSupportError error) {
        observer.conferenceStateDidChange(generalState, error);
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
        // this cycle is outstanding; otherwise starting() returns null with nothing started.
        if (roomState == GeneralState.STARTED && payload != null && !didStartManager && !didStopManager) {
            // A missing view gives "0" for both sizes; a 1080x1920 view gives height "1920" and
            // width "1080".
            String height = view != null ? String.valueOf(view.getHeight()) : "0";
            String width = view != null ? String.valueOf(view.getWidth()) : "0";
            conferenceManager.start(configuration.getParameters(), payload, height, width, roomType, view);
            didStartManager = true;
        }
        return null;
    }

    @Override
    public void stopping() {
        // Only a manager this object started and has not yet stopped is stopped, and not when it
        // already reports STOPPED.
        if (didStartManager && !didStopManager && managerState != GeneralState.STOPPED) {
            conferenceManager.stop();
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
