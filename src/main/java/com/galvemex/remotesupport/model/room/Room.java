/*
 * Tracks one presence-backed room for a set of observers: it registers itself with a Presence
 * instance, asks it to enter the configured subscription and rendezvous rooms, and adopts the
 * first room that both the local and the remote side have entered, with its payload, info and
 * type. Presence change callbacks are replayed on the main thread through a Handler, update the
 * stored fields, and then pass any error to the RSActivePassiveObserverModel through update(). As
 * that model's delegate, the class reports readiness through allStarted() and allStopped(), does
 * the start and stop steps in starting() and stopping(), and builds the arguments for each
 * RoomObserver in initialize() and notify().
 */
package com.galvemex.remotesupport.model.room;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.ConnectionInfo;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.activepassiveobserver.RSActivePassiveObserverModel;
import com.galvemex.remotesupport.model.presence.Presence;
import com.galvemex.remotesupport.model.presence.PresenceObserver;
import com.galvemex.remotesupport.model.presence.PresenceRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Model to enter a room via a presence instance.
 */
public class Room implements PresenceObserver, RSActivePassiveObserverModel.Delegate<RoomObserver>{
    private static final String TAG = Room.class.getSimpleName();
    /**
     * Returned by getStoppingDelayMs() as the stopping delay in milliseconds.
     */
    private static final int DELAY = 200;
    /**
     * Holds the bound RoomObservers; it is created with this instance as its delegate and receives
     * an error, or null, through update() after each handled presence callback.
     */
    private final RSActivePassiveObserverModel<RoomObserver> model;

    // Dependencies
    private Presence presence;

    // Presence info
    private List<String> rendezvousIds = new ArrayList<>();
    /**
     * Ids entered as SUBSCRIPTION rooms on the next starting() pass that enters rooms; resetIds()
     * replaces the list instead of clearing it.
     */
    private List<String> subscritpionIds = new ArrayList<>();

    /**
     * Last state reported by the presence, STOPPED at construction; only STARTED lets starting()
     * enter rooms or allStarted() return true.
     */
    private GeneralState generalState;
    private String authenticationToken;
    private Object payload;
    private RoomType roomType;
    private String roomId;
    /**
     * Set when rooms are requested or a fully entered room is adopted, and cleared only by
     * stopping(), so starting() requests rooms at most once per start and allStopped() waits for
     * it to drop.
     */
    private boolean didEnterRoom;
    /**
     * True while this instance is registered as an observer on the presence; both posted presence
     * callbacks are dropped while it is false.
     */
    private boolean didBindPresence;
    private HashMap<String,String> info;

    /**
     * Whether starting() had subscription ids to enter; lets didChangePresenceRoom skip a failing
     * rendezvous room.
     */
    boolean subscriptionAvailable;
    /**
     * Whether starting() had rendezvous ids to enter; read only within starting().
     */
    boolean rendendezvousIdAvailable;



    /**
     * Handler to run logic on main thread.
     */
    private final Handler handler;

    /**
     * Set once the presence reached the STARTED state; reset when binding to the presence again.
     * While set, a change to a non-started state is reported as an error.
     */
    private boolean presenceStateLocked;


    /**
     * Starts STOPPED and unbound; binding to the presence happens later in starting(), not here.
     */
    public Room(Presence presence) {
        this.presence = presence;
        this.generalState = GeneralState.STOPPED;
        this.handler = new Handler(Looper.getMainLooper());
        this.model = new RSActivePassiveObserverModel<>(this,"Room");
    }

    //region Public

    /**
     * Set the list of rendezvous room ids to enter.
     * @param ids ids
     */
    public void setRendezvousIds(List<String> ids) {
        // The list is stored by reference; resetIds() replaces it and leaves the caller's list as
        // it is.
        this.rendezvousIds = ids;
    }

    /**
     * Set the list of subscription room ids to enter.
     * @param ids ids
     */
    public void setSubscriptionIds(List<String> ids) {
        // Stored by reference like the rendezvous list and read as an array only when starting()
        // enters rooms.
        this.subscritpionIds = ids;
    }


    /**
     * Clear Ids
     */
    public void resetIds() {
        // Fresh empty lists, so a later starting() finds no ids and returns the "no rooms set"
        // error.
        this.subscritpionIds = new ArrayList<>();
        this.rendezvousIds = new ArrayList<>();
    }

    /**
     * Bind an {@link RoomObserver observer}.
     * @param observer Observer instance
     * @return Flag  indicating whether a new observer could be added.
     */
    public boolean bindObserver(RoomObserver observer){
        return this.model.bind(observer);
    }


    /**
     * Unbind an {@link RoomObserver observer}.
     * @param observer Observer instance
     * @return Flag indicating whether the observer was unbound.
     */
    public boolean unbindObserver(RoomObserver observer) {
        return this.model.unbind(observer);
    }


    /**
     * Send a {@link ConnectionInfo} on {@link Presence Presence service}
     * @param info ConnectionInfo
     */
    public void sendConnectionInfo(ConnectionInfo info) {
        // Sends only once a room with a payload has been adopted, so the info always targets that
        // room id; otherwise the call does nothing.
        if(allStarted()){
            this.presence.sendConnectionInfo(info,this.roomId);
        }
    }

    //endregion

    //region PresenceObserver

    @Override
    public boolean initializePresenceState(GeneralState presState, String authToken, Map<String,PresenceRoom> initialPresenceRooms) {
        // Runs on the caller's thread, unlike the posted callbacks below. Non-started states clear
        // the room data and reject any token; STARTED requires a token and adopts the first room
        // both sides have entered.
        switch (presState) {
            case STOPPING:
            case STARTING:
            case STOPPED:
                generalState = presState;
                authenticationToken = null;
                roomId = null;
                payload = null;
                info = null;
                // A token in a non-started state is rejected with false, although the fields above
                // were already reset.
                if (authToken != null) {
                    return false;
                }
                break;
            case STARTED:
                if (authToken == null) {
                    Log.e(TAG, "authenticationToken=null");
                    return false;
                }

                String subscriptionRoomId = null;
                Object subscriptionRoomPayload = null;
                HashMap<String,String> initialPresenceInfo = null;
                RoomType subscriptionRoomType = null;
                // The first room entered by both sides wins; when several qualify, the map's
                // iteration order decides which.
                for (String key : initialPresenceRooms.keySet()) {
                    PresenceRoom initialPresenceRoom = initialPresenceRooms.get(key);
                    if (initialPresenceRoom.hasLocalEntered() && initialPresenceRoom.hasRemoteEntered()){
                        // A room entered by both sides but without payload aborts with false
                        // before any field in this case is changed.
                        if (initialPresenceRoom.getPayload()==null){
                            // Note: Do not change if active
                            return false;
                        }
                        subscriptionRoomId = key;
                        subscriptionRoomPayload = initialPresenceRoom.getPayload();
                        initialPresenceInfo = initialPresenceRoom.getInfo();
                        subscriptionRoomType = initialPresenceRoom.getRoomType();
                        break;
                    }
                }

                // With no qualifying room the room fields are cleared but the token and STARTED
                // state are still taken, so allStarted() stays false until a room is entered.
                if (subscriptionRoomId != null && subscriptionRoomPayload != null) {
                    roomId = subscriptionRoomId;
                    payload = subscriptionRoomPayload;
                    info = initialPresenceInfo;
                    roomType = subscriptionRoomType;
                    didEnterRoom = true;
                } else {
                    roomId = null;
                    payload = null;
                    info = null;
                }

                authenticationToken = authToken;
                generalState = presState;
                // Once locked, a later drop to a non-started state is reported as an error by
                // didChangePresenceState.
                presenceStateLocked = true;

                break;

            default:
                Log.e(TAG,"Invalid case reached for GeneralStatus: " + this.generalState);
                return false;
        }

        return true;
    }

    @Override
    public void didChangePresenceState(final GeneralState presState, final String authToken, final RemoteSupportError error) {
        // Posted to the main looper so state changes and model updates run on the same thread as
        // the room callbacks; the final parameters are captured by the Runnable.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the Runnable runs, not when it is posted, so a callback queued
                // before the presence was unbound is dropped.
                if (!didBindPresence) {
                    Log.w(TAG, "Presence not bound");
                    return;
                }

                RemoteSupportError remoteSupportError = error;
                Log.i(TAG, "didChangePresenceState " + presState);

                switch (presState) {
                    case STOPPING:
                    case STARTING:
                    case STOPPED:
                        generalState = presState;
                        authenticationToken = null;
                        roomId = null;
                        payload = null;
                        info = null;
                        // A drop after STARTED was seen becomes an error only when the presence
                        // supplied none; a given error always takes precedence.
                        if (presenceStateLocked && remoteSupportError == null) {
                            remoteSupportError = new RemoteSupportError("invalid GeneralState because state is locked");
                        }

                        if (authToken!=null && remoteSupportError == null) {
                            remoteSupportError = new RemoteSupportError("AuthenticationToken not valid in this state");
                        }
                        break;
                    case STARTED:
                        generalState = presState;
                        authenticationToken = authToken;

                        // When no error was given, a missing token becomes an error and the lock
                        // is left as it was, so the state is recorded but not locked.
                        if (remoteSupportError == null && authenticationToken == null) {
                            remoteSupportError = new RemoteSupportError("authenticationToken=null");
                            break;
                        }

                        presenceStateLocked = true;
                        break;
                    default:
                        remoteSupportError = new RemoteSupportError("Invalid case reached for GeneralStatus: " + generalState);
                        break;
                }
                
                // Every case of the switch reaches this call, passing the error, which may be
                // null, to the model.
                model.update(remoteSupportError);
            }
        });
    }


    @Override
    public void didChangePresenceRoom(final String roomId, final PresenceRoom presRoom, final RemoteSupportError error) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!didBindPresence) {
                    Log.w(TAG, "Presence not bound");
                    return;
                }

                Log.i(TAG, "didChangePresenceRoom Id:" + roomId + " hasLocalEntered:" + presRoom.hasLocalEntered() + " hasRemoteEntered:" + presRoom.hasRemoteEntered());
                RemoteSupportError remoteSupportError = error;

                // With a room already adopted, only callbacks for that same id matter; others
                // return without updating the model.
                if(Room.this.roomId!=null) {

                    if (!Objects.equals(Room.this.roomId, roomId)) {
                        return;
                    }

                    // Either side leaving clears the room data, so allStarted() turns false;
                    // didEnterRoom stays set, so starting() does not request rooms again.
                    if (!presRoom.hasLocalEntered() || !presRoom.hasRemoteEntered()) {
                        Log.i(TAG, "Room was left " + Room.this.roomId);
                        Room.this.roomId = null;
                        Room.this.payload = null;
                        Room.this.info = null;
                    }

                } else if(presRoom.hasLocalEntered() && presRoom.hasRemoteEntered()){
                    // Entered by both sides but missing the payload or id: reported as an error
                    // and nothing is stored.
                    if(presRoom.getPayload()==null || roomId == null) {
                        remoteSupportError = new RemoteSupportError("Payload or room is null").log(TAG);
                    } else {
                        Log.i(TAG, "Room has successfully entered");
                        // Adopts this room; later rooms are then filtered out by the id check
                        // above until this one is left.
                        Room.this.roomId = roomId;
                        Room.this.roomType = presRoom.getRoomType();
                        Room.this.payload = presRoom.getPayload();
                        Room.this.info = presRoom.getInfo();
                        Room.this.didEnterRoom = true;
                    }

                } else if (presRoom.getRoomType()==RoomType.RENDEZVOUS && error !=null && subscriptionAvailable) {
                    // A failing rendezvous room is ignored while a subscription room is available
                    return;
                }

                // Reached by each case not returned above, including rooms entered by only one
                // side, which update the model with the given error.
                model.update(remoteSupportError);
            }
        });
    }

    @Override
    public boolean allStarted() {
        // Needs a bound presence, a STARTED state and an adopted room with payload; a STARTED
        // presence with no room entered yet gives false.
        return didBindPresence && generalState == GeneralState.STARTED && this.roomId != null && this.payload != null;
    }

    @Override
    public boolean allStopped() {
        // Needs both the unbinding from the presence and the reset done at the start of
        // stopping().
        return !didBindPresence && !didEnterRoom;
    }

    @Override
    public RemoteSupportError starting() {
        Log.d(TAG, "starting()");
        RemoteSupportError remoteSupportError = null;
        // Second phase: bound, presence STARTED and rooms not yet requested, so every configured
        // id of both kinds is entered.
        if (didBindPresence && this.generalState == GeneralState.STARTED && !didEnterRoom) {
            subscriptionAvailable = enterRooms(subscritpionIds.toArray(new String[0]), RoomType.SUBSCRIPTION);
            rendendezvousIdAvailable = enterRooms(rendezvousIds.toArray(new String[0]), RoomType.RENDEZVOUS);
            // Example: an empty subscription list and an empty rendezvous list make both calls
            // false, so "no rooms set" is returned and didEnterRoom stays false.
            if (!(subscriptionAvailable || rendendezvousIdAvailable)) {
                remoteSupportError = new RemoteSupportError("no rooms set");
                return remoteSupportError;
            }
            didEnterRoom = true;
        } else if (!didBindPresence){
            // First phase: clear the lock and register with the presence; entering rooms waits
            // until the state is STARTED.
            this.presenceStateLocked = false;
            this.didBindPresence = this.presence.bindObserver(this);
            if (!this.didBindPresence) {
                remoteSupportError = new RemoteSupportError("didBindPresence failed");
            } else {
                //if observer is bound check if generalState is started
                if(this.generalState== GeneralState.STARTED) {
                    // The presence is bound now, so the recursive call can only run the first
                    // branch or do nothing and cannot return here again.
                    remoteSupportError = this.starting();
                }
            }
        }
        // Null when nothing failed, including when neither branch applied.
        return remoteSupportError;
    }

    /**
     * Returns whether any id was given; the enterRoom calls return nothing, so true means rooms
     * were requested, not that they were entered.
     */
    private boolean enterRooms(String[] roomsIds, RoomType roomType) {
        if(roomsIds == null || roomsIds.length == 0) {
            return false;
        }
        for (String id : roomsIds) {
            this.presence.enterRoom(id, roomType);
        }
        return true;
    }

    @Override
    public void stopping() {

        Log.d(TAG, "stopping()");

        // Room data is cleared before unbinding, so allStarted() is false whatever the unbind call
        // returns.
        didEnterRoom = false;
        roomId = null;
        payload = null;
        info = null;

        if (didBindPresence) {
            didBindPresence = this.presence.unbindObserver(this);
            if (!didBindPresence) {
                authenticationToken = null;
            }
        }
    }

    @Override
    public void messageOnRoomReceived(String s, RemoteSupportError error) {
    }

    @Override
    public void didChange(GeneralState generalState) {
        // no action
    }

    @Override
    public int getStoppingDelayMs() {
        return DELAY;
    }

    @Override
    public boolean initialize(RoomObserver roomObserver, GeneralState generalState) {
        String authenticationToken = null;
        String roomId = null;
        RoomType roomType = null;
        Object payload = null;
        HashMap<String,String> info = null;

        switch(generalState){
            case STARTED:
                generalState = GeneralState.STARTED;
                authenticationToken = this.authenticationToken;
                roomId = this.roomId;
                payload = this.payload;
                roomType = this.roomType;
                if (this.info!=null){
                    // Each observer gets its own copy of the info map; the payload object is
                    // passed as it is.
                    info = new HashMap<>(this.info);
                }
                break;
            case STOPPED:
                generalState = GeneralState.STOPPED;
                break;
            case STARTING:
                generalState = GeneralState.STARTING;
                break;
            case STOPPING:
                generalState = GeneralState.STOPPING;
                break;

            default:
                Log.e(TAG, "initialize() modelGeneralState=" + generalState);
                return false;
        }
        // The observer's answer becomes this method's result.
        return roomObserver.initializeRoomState(generalState,authenticationToken, roomId, roomType, payload, info);
    }

    @Override
    public void notify(RoomObserver roomObserver, GeneralState generalState, RemoteSupportError error) {
        String authenticationToken = null;
        String roomId = null;
        RoomType roomType = null;
        Object payload = null;
        HashMap<String,String> info = null;

        switch(generalState){
            case STARTED:
                generalState = GeneralState.STARTED;
                authenticationToken = this.authenticationToken;
                roomId = this.roomId;
                roomType = this.roomType;
                payload = this.payload;
                if (this.info!=null){
                    info = new HashMap<>(this.info);
                }
                break;
            case STOPPED:
                generalState = GeneralState.STOPPED;
                break;
            case STARTING:
                generalState = GeneralState.STARTING;
                break;
            case STOPPING:
                generalState = GeneralState.STOPPING;
                break;
            default:
                Log.e(TAG, "notify() modelGeneralState=" + generalState);
                return;
        }
        roomObserver.didChangeRoomState(generalState, authenticationToken, roomId,roomType, payload, info, error);
    }
    //endregion

}
