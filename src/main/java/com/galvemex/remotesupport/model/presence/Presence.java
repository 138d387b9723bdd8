/*
 * Follows both the authentication state and the PresenceManager's state, and tracks the rooms
 * entered through enterRoom with local and remote entered flags. starting() binds to
 * authentication and, once authentication is bound and STARTED, starts the manager with the
 * configuration parameters and token. stopping() leaves the rooms, stops the manager and unbinds.
 * It acts as the delegate of an RSActivePassiveObserverModel, implementing its starting, stopping,
 * allStarted, allStopped, initialize and notify hooks, and calls model.update after each manager
 * or authentication state change. Manager callbacks and authentication changes are posted to the
 * main looper before they touch state. The didStartManager and didStopManager flags limit the
 * manager to one start and one stop per cycle. A STOPPED report from the manager resets them and
 * clears the rooms.
 */
package com.galvemex.remotesupport.model.presence;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.ConnectionInfo;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.PresenceRoomStatus;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.presence.PresenceListener;
import com.galvemex.remotesupport.manager.presence.PresenceManager;
import com.galvemex.remotesupport.model.activepassiveobserver.RSActivePassiveObserverModel;
import com.galvemex.remotesupport.model.authentication.RSAuthentication;
import com.galvemex.remotesupport.model.authentication.RSAuthenticationObserver;
import com.galvemex.remotesupport.model.authentication.RSAuthenticationState;
import com.galvemex.remotesupport.model.configuration.RSConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Presence model.
 */
public class Presence implements PresenceListener, RSAuthenticationObserver, RSActivePassiveObserverModel.Delegate<PresenceObserver> {

    /**
     * Class TAG for logging.
     */
    private static final String TAG = Presence.class.getSimpleName();

    /**
     * Stopping delay in ms.
     */
    private static final int DELAY = 200;

    /**
     * Observer model.
     */
    private final RSActivePassiveObserverModel<PresenceObserver> model;

    /**
     * Authentication model.
     */
    private final RSAuthentication authentication;

    /**
     * Manager.
     */
    private final PresenceManager presenceManager;

    /**
     * Manager state.
     */
    private GeneralStatus.GeneralState presenceManagerState;

    /**
     * General state.
     */
    private RSAuthenticationState generalState;

    /**
     * Authentication did bind.
     */
    private boolean didBindAuthentication;

    /**
     * Authentication locked.
     * Helper to lock reaction on changeAuthenticationState when desired.
     */
    private boolean authenticationStateLocked;

    /**
     * Main handler.
     */
    private Handler handler;

    /**
     * Authentication token.
     */
    private String authenticationToken;

    /**
     * Configuration.
     */
    private final RSConfiguration configuration;

    /**
     * Presence rooms.
     */
    private final Map<String, PresenceRoom> presenceRooms;

    /**
     * Did start manager.
     */
    private boolean didStartManager;

    /**
     * Did stop manager.
     */
    private boolean didStopManager;

    /**
     * Constructor.
     *
     * @param manager Presence manager.
     * @param authentication          Authentication.
     * @param configuration           Configuration.
     */
    public Presence(PresenceManager manager, RSAuthentication authentication, RSConfiguration configuration) {

        Log.d(TAG, "Presence constructed.");
        this.presenceManager = manager;
        this.authentication = authentication;
        this.configuration = configuration;
        // Passes this object to the observer model as its delegate.
        this.model = new RSActivePassiveObserverModel<>(this, "Presence");

        // Registered as a listener so manager state and room changes reach didChangeState and
        // didChangeRoomState.
        this.presenceManager.addListener(this);
        this.handler = new Handler(Looper.getMainLooper());

        // Both states begin at STOPPED, so allStopped() holds until starting() binds
        // authentication.
        this.presenceManagerState = GeneralStatus.GeneralState.STOPPED;
        this.generalState = RSAuthenticationState.STOPPED;

        this.presenceRooms = new HashMap<>();
    }

    /**
     * Bind observer.
     *
     * @param observer Observer.
     */
    public boolean bindObserver(final PresenceObserver observer) {
        return this.model.bind(observer);
    }

    /**
     * Unbind observer.
     *
     * @param observer Observer.
     */
    public boolean unbindObserver(final PresenceObserver observer) {
        return this.model.unbind(observer);
    }

    /**
     * Records the room with both entered flags false and no payload, then asks the manager to
     * enter it. It does not check that presence has started. A room id already in the map is
     * ignored. Because leaveRoom keeps the entry, entering the same id again only works after a
     * STOPPED state has cleared the map.
     */
    public void enterRoom(String roomId, RoomType roomType) {
        if(this.presenceRooms.keySet().contains(roomId)){
            Log.i(TAG, "enterRoom already called for " + roomId);
            return;
        }
        this.presenceRooms.put(roomId, new PresenceRoom(false, false, null, null, roomType));
        Log.i(TAG, "enterRoom " + roomId);
        this.presenceManager.enterRoom(roomId, roomType);
    }

    public void leaveRoom(String roomId) {
        // Only rooms recorded by enterRoom are left, using their stored room type. The entry stays
        // in the map until the manager reports STOPPED.
        if (this.presenceRooms.keySet().contains(roomId)) {
            this.presenceManager.leaveRoom(roomId, this.presenceRooms.get(roomId).getRoomType());
        }
    }

    public void sendConnectionInfo(ConnectionInfo info, String roomId) {
        // Connection info is dropped without notice unless allStarted() holds and the room was
        // entered through enterRoom.
        if(allStarted() && this.presenceRooms.keySet().contains(roomId)) {
            this.presenceManager.sendConnectionInfo(info, roomId, this.presenceRooms.get(roomId).getRoomType());
        }
    }

    /* PresenceListener */

    @Override
    public void didChangeState(GeneralStatus generalStatus) {

        // Posted to the main looper so the stored state and room map change on one thread.
        this.handler.post(new Runnable() {

            @Override
            public void run() {

                Log.i(TAG, "didChangeState " + generalStatus.getState());

                RemoteSupportError error = generalStatus.getError();

                switch (generalStatus.getState()) {
                    // STOPPED has no break: after clearing the rooms and both start/stop flags it
                    // also records the state below. Clearing the flags lets the next starting()
                    // start the manager again.
                    case STOPPED:
                        Presence.this.presenceRooms.clear();
                        Presence.this.didStartManager = false;
                        Presence.this.didStopManager = false;
                    case STARTING:
                    case STARTED:
                    case STOPPING:
                        Presence.this.presenceManagerState = generalStatus.getState();
                        break;
                    default:
                        // Any other state leaves the stored state unchanged and becomes an error
                        // for the observer model.
                        error = new RemoteSupportError("Invalid case reached for GeneralStatus: " + generalStatus.getState());
                        break;
                }

                // The model is updated after every state report, with the manager's error or the
                // one made here.
                Presence.this.model.update(error);
            }

        });

    }

    @Override
    public void didChangeRoomState(PresenceRoomStatus presenceRoomStatus) {
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "didChangeRoomState ID: "
                        + presenceRoomStatus.getRoomId()
                        + " GeneralState: "
                        + presenceRoomStatus.getPresenceRoomState()
                        + " IsRemote: "
                        + presenceRoomStatus.isRemote());

                // Statuses for rooms not entered through enterRoom are ignored. For known rooms,
                // each observer gets the newly stored room and the status error.
                if (updatePresenceRoom(presenceRoomStatus)) {
                    // Inform observers that observed PresenceRoom has changed
                    for (PresenceObserver observer: Presence.this.model.getObservers()) {
                        String roomId = presenceRoomStatus.getRoomId();
                        observer.didChangePresenceRoom(roomId, Presence.this.presenceRooms.get(roomId), presenceRoomStatus.getError());
                    }
                }
            }
        });
    }

    /**
     * Updates PresenceRooms if exists RoomID.
     *
     * @param presenceRoomStatus status to update
     * @return true when there was record with given roomID, false when no record with given roomID
     */
    private boolean updatePresenceRoom(PresenceRoomStatus presenceRoomStatus) {
        // The isRemote flag decides which entered flag the status sets: ENTERED gives true and any
        // other state gives false. The other flag is carried over. Payload and info are replaced
        // by the status values, and the room type is kept. Example: stored (local false, remote
        // false), then a local ENTERED gives (true, false), then a remote ENTERED gives (true,
        // true).
        boolean updated = false;
        if (presenceRooms.containsKey(presenceRoomStatus.getRoomId())){
            PresenceRoom presenceRoom = presenceRooms.get(presenceRoomStatus.getRoomId());
            PresenceRoom updatedRoom;
            boolean hasEntered = (presenceRoomStatus.getPresenceRoomState() == PresenceRoomStatus.PresenceRoomState.ENTERED);
            if(presenceRoomStatus.isRemote()){
                updatedRoom = new PresenceRoom(presenceRoom.hasLocalEntered(), hasEntered,
                        presenceRoomStatus.getPayload(), presenceRoomStatus.getInfo(), presenceRoom.getRoomType());
            } else {
                updatedRoom = new PresenceRoom(hasEntered, presenceRoom.hasRemoteEntered(),
                        presenceRoomStatus.getPayload(), presenceRoomStatus.getInfo(), presenceRoom.getRoomType());
            }
            presenceRooms.put(presenceRoomStatus.getRoomId(), updatedRoom);
            updated = true;
        }
        return updated;
    }

    /* RSAuthenticationObserver */

    @Override
    public boolean initializeAuthenticationState(final RSAuthenticationState generalState, final String authToken) {
        // Runs on the caller's thread, not posted. Returns true only when the state and token
        // agree and no lock error arises.
        return (this.setAuthenticationState(generalState, authToken, null) == null);

    }

    @Override
    public void didChangeAuthenticationState(final RSAuthenticationState generalState, final String authToken, final RemoteSupportError error) {

        // models only care about authentication if they are bound to authentication
        if (this.didBindAuthentication) {

            // The bound flag is checked again inside the task because stopping() can unbind
            // between posting and running.
            this.handler.post(new Runnable() {

                @Override
                public void run() {

                    // double check if model still bound (e.g. in the meantime from other thread)
                    if (Presence.this.didBindAuthentication) {

                        RemoteSupportError err = Presence.this.setAuthenticationState(generalState, authToken, error);
                        Presence.this.model.update(err);

                    } else {

                        Log.w(TAG, "Authentication not bound");

                    }

                }

            });

        }

    }

    /**
     * Stores the state and token, then returns the incoming error or, if there is none, the first
     * inconsistency found. Every non-STARTED state clears the token.
     */
    private RemoteSupportError setAuthenticationState(final RSAuthenticationState generalState, final String authenticationToken, final RemoteSupportError error) {

        Log.i(TAG, "setAuthenticationState " + generalState + " Error:" + error);

        RemoteSupportError err = error;

        switch (generalState) {
            case STOPPED:
            case STARTING:
            case STOPPING:
                this.generalState = generalState;
                this.authenticationToken = null;

                // The lock is set by the STARTED branch below and cleared only in starting()
                // before binding. While it is set, a STOPPED, STARTING or STOPPING with no error
                // of its own is reported as an error, though the state is still stored.
                if (this.authenticationStateLocked && err == null) {
                    err = new RemoteSupportError("invalid GeneralState because state is locked");
                }

                // A token outside STARTED is reported as an error and is not stored.
                if (authenticationToken != null && err == null) {
                    err = new RemoteSupportError("AuthenticationToken not valid in this state");
                }

                break;
            case STARTED:
                this.generalState = generalState;
                this.authenticationToken = authenticationToken;

                // STARTED without a token is still stored and is reported as an error. In every
                // other case the lock is set, including when a caller error came with a null
                // token.
                if (authenticationToken == null && err == null) {
                    err = new RemoteSupportError("No authenticationToken");

                } else {
                    this.authenticationStateLocked = true;

                }
                break;
            default:
                err = new RemoteSupportError("Invalid case reached for GeneralState: " + this.generalState);
                break;
        }

        return err;
    }

    /**
     * All started?
     * @return All started?
     */
    @Override
    public boolean allStarted() {
        // all models started?
        return this.didBindAuthentication
                && this.generalState == RSAuthenticationState.STARTED
                && this.presenceManagerState == GeneralStatus.GeneralState.STARTED;
    }

    /**
     * All stopped?
     * @return All stopped?
     */
    @Override
    public boolean allStopped() {
        // Unlike allStarted, which needs authentication bound and STARTED and the manager STARTED,
        // this ignores the authentication state: being unbound while the manager is STOPPED is
        // enough.
        return !this.didBindAuthentication
                && this.presenceManagerState == GeneralStatus.GeneralState.STOPPED;
    }

    /**
     * Starting.
     */
    @Override
    public RemoteSupportError starting() {

        Log.d(TAG, "starting()");

        RemoteSupportError error = null;
        // With authentication bound and STARTED, the manager is started at most once until STOPPED
        // resets the flags. A stop already issued in this cycle also blocks a restart.
        if (this.didBindAuthentication && this.generalState == RSAuthenticationState.STARTED) {

            if (!this.didStartManager && !this.didStopManager) {
                // start
                this.presenceManager.start(this.configuration.getParameters(), this.authenticationToken);
                this.didStartManager = true;
            }

        } else if (!this.didBindAuthentication) {

            // When not yet bound, the lock is reset and authentication is bound. If the state is
            // STARTED right after binding, the method calls itself, and that inner call takes the
            // first branch and starts the manager. Bound but not STARTED returns null and starts
            // nothing.
            this.authenticationStateLocked = false;
            this.didBindAuthentication = this.authentication.bindObserver(this);

            if (!this.didBindAuthentication) {

                error = new RemoteSupportError("didBindAuthentication failed");

            } else if (this.generalState == RSAuthenticationState.STARTED) {

                error = this.starting();
            }
        }

        return error;
    }

    /**
     * Stopping.
     */
    @Override
    public void stopping() {

        Log.d(TAG, "stopping(), presenceManagerState=" + this.presenceManagerState + " didStartManager=" + this.didStartManager
                + " didStopManager=" + this.didStopManager);

        // Leaves every room asked for, one whose enter is still under way too (the manager runs
        // the leave after it), then stops. The flags make this happen once per start until
        // STOPPED arrives.
        if (this.presenceManagerState != GeneralStatus.GeneralState.STOPPED && this.didStartManager && !this.didStopManager) {

            for (Map.Entry<String, PresenceRoom> notification : this.presenceRooms.entrySet()) {
                this.presenceManager.leaveRoom(notification.getKey(), notification.getValue().getRoomType());
            }
            // stop
            this.presenceManager.stop();
            this.didStopManager = true;
        }

        // Authentication is unbound whatever the manager's state. The flag takes whatever
        // unbindObserver returns, and allStopped needs it to be false.
        if (this.didBindAuthentication) {
            this.didBindAuthentication = this.authentication.unbindObserver(this);
        }
    }

    /**
     * Forces the manager to stop.
     */
    public void emergencyStop() {
        // Calls stop directly without leaving rooms or setting didStopManager. A later stopping()
        // may therefore still leave the rooms and stop again until STOPPED resets the flags.
        this.presenceManager.stop();
    }

    /* RSActivePassiveObserverModel.Delegate */

    @Override
    public boolean initialize(PresenceObserver observer, GeneralStatus.GeneralState modelGeneralState) {
        String authToken;
        GeneralStatus.GeneralState generalState;
        boolean ret;
        HashMap<String, PresenceRoom> presenceRoomMap;

        // Maps the model's state to the state given to a new observer. The token and a copy of the
        // room map are passed only when STARTED, null otherwise. The copy is shallow, so
        // PresenceRoom objects are shared, though their getInfo returns a clone.
        switch (modelGeneralState) {
            case STOPPED:
                generalState = GeneralStatus.GeneralState.STOPPED;
                authToken = null;
                presenceRoomMap = null;
                break;
            case STARTING:
                generalState = GeneralStatus.GeneralState.STARTING;
                authToken = null;
                presenceRoomMap = null;
                break;
            case STARTED:
                generalState = GeneralStatus.GeneralState.STARTED;
                authToken = this.authenticationToken;
                //copy the map
                presenceRoomMap = new HashMap<>(this.presenceRooms);
                break;
            case STOPPING:
                generalState = GeneralStatus.GeneralState.STOPPING;
                authToken = null;
                presenceRoomMap = null;
                break;

            default:
                // An unexpected state refuses the observer by returning false.
                Log.e(TAG, "initialize() modelGeneralState=" + modelGeneralState);
                return false;
        }

        // initialize presence state
         ret = observer.initializePresenceState(generalState, authToken, presenceRoomMap);


        // The observer's own answer decides whether initialization succeeded.
        return ret;
    }

    @Override
    public void didChange(GeneralStatus.GeneralState modelState) {

    }

    @Override
    public void notify(PresenceObserver observer, GeneralStatus.GeneralState modelGeneralState, RemoteSupportError error) {

        String authToken;
        GeneralStatus.GeneralState generalState;

        // Same mapping as initialize but without rooms. Room changes reach observers separately
        // through didChangePresenceRoom.
        switch (modelGeneralState) {
            case STOPPED:
                generalState = GeneralStatus.GeneralState.STOPPED;
                authToken = null;
                break;
            case STARTING:
                generalState = GeneralStatus.GeneralState.STARTING;
                authToken = null;
                break;
            case STARTED:
                generalState = GeneralStatus.GeneralState.STARTED;
                authToken = this.authenticationToken;
                break;
            case STOPPING:
                generalState = GeneralStatus.GeneralState.STOPPING;
                authToken = null;
                break;

            default:
                Log.e(TAG, "notify() modelGeneralState=" + modelGeneralState);
                return;
        }

        // notify
        observer.didChangePresenceState(generalState, authToken, error);
    }


    @Override
    public int getStoppingDelayMs() {
        // 200 ms, reported to the observer model as its stopping delay.
        return (DELAY);
    }
}
