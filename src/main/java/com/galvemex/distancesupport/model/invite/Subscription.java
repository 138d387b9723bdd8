/*
 * Exposes the subscription operations of a SubscriptionManager to observers, with the manager's
 * start and stop tied to an authentication module. As delegate of an ActivePassiveObserverModel,
 * it binds itself to the authentication when starting. It starts the manager only once the
 * authentication reports STARTED, passing the token and a copy of the configuration parameters.
 * Callbacks from both the authentication and the manager are posted to a main-looper Handler.
 * There the recorded states are updated and the model is told through update, so observer
 * callbacks run on the main thread. Each operation is forwarded only while the manager state is
 * STARTED; otherwise a wrong-state error is reported to observers.
 */
package com.galvemex.distancesupport.model.invite;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.invite.SubscriptionListener;
import com.galvemex.distancesupport.manager.invite.SubscriptionManager;
import com.galvemex.distancesupport.model.activepassiveobserver.ActivePassiveObserverModel;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.authentication.AuthenticationObserver;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;

import java.util.ArrayList;
import java.util.List;

import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STARTED;
import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STARTING;
import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STOPPED;
import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STOPPING;

public class Subscription
    implements AuthenticationObserver,
    SubscriptionListener,
    ActivePassiveObserverModel.Delegate<SubscriptionObserver>
{
	private static final String TAG = Subscription.class.getSimpleName();
    /**
     * Returned by getStoppingDelayMs as the stopping delay in milliseconds.
     */
    private static final int DELAY = 200;

	/**
	 * Bound to the main looper, so every posted Runnable, and thus each state change made in one,
	 * runs on the main thread.
	 */
	private final Handler handler;
	private final SubscriptionManager subscriptionManager;
	private final Authentication authentication;
	private final Configuration configuration;
	private final ActivePassiveObserverModel<SubscriptionObserver> model;

    /**
     * True while this object is bound as an observer of the authentication. starting and
     * allStarted both depend on it.
     */
    private boolean didBindAuthentication;
    /**
     * didStartManager and didStopManager make start and stop run at most once per manager cycle.
     * Both are cleared only when the manager reports STOPPED.
     */
    private boolean didStartManager;
    private boolean didStopManager;
    /**
     * Last authentication state seen through setAuthenticationState, not the manager's state.
     */
    private GeneralStatus.GeneralState generalState;
    /**
     * Last state the manager reported through didChangeState. It gates every operation below.
     */
    private GeneralStatus.GeneralState subscriptionManagerState;
    private String authenticationToken;
    /**
     * Set when authentication reaches STARTED with a token and cleared each time starting rebinds.
     * While set, a later non-STARTED authentication state without an error is reported as an
     * error.
     */
    private boolean authenticationStateLocked;

	public Subscription(SubscriptionManager subscriptionManager,
                        Authentication authentication,
                        Configuration configuration)
	{
        this.subscriptionManager = subscriptionManager;
        // Registers for manager callbacks at construction, so didChangeState can arrive before any
        // start.
        this.subscriptionManager.addListener(this);
        this.authentication = authentication;
		this.configuration = configuration;
		// The model drives starting, stopping and the all-started/all-stopped checks through the
		// Delegate methods below.
		this.model = new ActivePassiveObserverModel<>(this, "Subscription");
        generalState = STOPPED;
        subscriptionManagerState = STOPPED;

        handler = new Handler(Looper.getMainLooper());
    }

    public boolean bindObserver(SubscriptionObserver observer) {
        return model.bind(observer);
    }

    public boolean unbindObserver(SubscriptionObserver observer) {
        return model.unbind(observer);
    }

	@Override
	public boolean allStarted() {
		// Started means three things hold at once: bound to authentication, authentication
		// STARTED, and manager STARTED.
		return didBindAuthentication &&
		    generalState == STARTED &&
            subscriptionManagerState == STARTED;
	}

	@Override
	public boolean allStopped() {
		// Ignores the authentication state and requires only that the authentication is unbound
		// and the manager STOPPED.
		return !didBindAuthentication &&
            subscriptionManagerState == STOPPED;
	}

    @Override
    public int getStoppingDelayMs() {
        return DELAY;
    }

    @Override
	public MyPhonakError starting() {
		Log.d(TAG, "starting()");
		// Start only once per cycle: after stop, didStopManager stays true until the manager
		// reports STOPPED, so the manager cannot be restarted before then.
		if (didBindAuthentication && generalState == STARTED) {
			if (!didStartManager && !didStopManager) {
				subscriptionManager.start(
                    configuration.cloneAllParameters(),
                    authenticationToken);
				didStartManager = true;
			}
		}
        else if (!didBindAuthentication) {
			// A fresh bind clears the lock, so the authentication states reported for this binding
			// are judged anew.
			authenticationStateLocked = false;
			didBindAuthentication = authentication.bindObserver(this);
			if (!didBindAuthentication) {
				return new MyPhonakError("didBindAuthentication failed");
			}
            // If the authentication was STARTED already when binding, the recursive call takes the
            // first branch and starts the manager in this same call.
            if (generalState == STARTED) {
                return starting();
            }
        }
		return null;
	}

	@Override
	public void stopping() {
		Log.d(TAG, "stopping()");

        // Stops the manager only if this object started it, has not yet stopped it, and the
        // manager has not already reported STOPPED.
        if (subscriptionManagerState != STOPPED && didStartManager && !didStopManager) {
            subscriptionManager.stop();
            didStopManager = true;
        }
		if (didBindAuthentication) {
			didBindAuthentication = authentication.unbindObserver(this);
		}
	}

    // SubscriptionObserver
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean initialize(SubscriptionObserver observer, GeneralStatus.GeneralState modelGeneralState) {
        GeneralState observerGeneralState;
        switch (modelGeneralState) {
            case STARTED:
                observerGeneralState = STARTED;
                break;
            case STOPPED:
                observerGeneralState = STOPPED;
                break;
            case STARTING:
                observerGeneralState = STARTING;
                break;
            case STOPPING:
                observerGeneralState = STOPPING;
                break;
            default:
                Log.e(TAG, "initialize() modelGeneralState=" + modelGeneralState);
                return false;
        }
        return observer.initializeSubscriptionState(observerGeneralState);
    }

    @Override
    public void notify(SubscriptionObserver observer, GeneralStatus.GeneralState modelGeneralState, MyPhonakError myPhonakError) {
        GeneralState observerGeneralState;
        switch (modelGeneralState) {
            case STARTED:
                observerGeneralState = STARTED;
                break;
            case STOPPED:
                observerGeneralState = STOPPED;
                break;
            case STARTING:
                observerGeneralState = STARTING;
                break;
            case STOPPING:
                observerGeneralState = STOPPING;
                break;
            default:
                Log.e(TAG, "notify() modelGeneralState=" + modelGeneralState);
                return;
        }
        observer.didChangeSubscriptionState(observerGeneralState, myPhonakError);
    }

    /**
     * In the wrong state, observers get an empty list and an error directly on the calling thread.
     * The other operations report their wrong-state errors through the did* methods, which post to
     * the main thread.
     */
    public void quickListSubscriptionInfos() {

        if (subscriptionManagerState != STARTED) {
        	notifyObserversAboutGetSubscriptionInfoList(null, createWrongStateErrorMsg());

        } else {
            subscriptionManager.quickListSubscriptionInfos();
        }
    }
    
    public void listSubscriptionInfos() {

        if (subscriptionManagerState != STARTED) {
        	notifyObserversAboutGetSubscriptionInfoList(null, createWrongStateErrorMsg());

        } else {
            subscriptionManager.listSubscriptionInfos();
        }
    }

    /**
     * A wrong-state error reaches observers as a null subscription with the error, posted through
     * didAddSubscription.
     */
    public void addSubscriptionWithCode(
    	String code,
        boolean starred
    ) {
        if (subscriptionManagerState != STARTED) {
        	didAddSubscription(null, createWrongStateErrorMsg());

        } else {
            subscriptionManager.addSubscriptionWithCode(
            	code,
                starred);
        }
    }

    public void addSubscriptionWithSignedSubscriptionId(
        String signedSubscriptionToken,
        boolean starred
    ) {
        if (subscriptionManagerState != STARTED) {
            didAddSubscription(null, createWrongStateErrorMsg());

        } else {
            subscriptionManager.addSubscriptionWithSignedSubscriptionId(
                signedSubscriptionToken,
                starred);
        }
    }

    public void updateDeviceStateForSubscription(
    	String subscriptionId,
        boolean deviceIsNtty,
        boolean noDeviceRequired
    ) {
        // A SubscriptionInfo carrying only the id is built so observers can tell which
        // subscription the error refers to.
        if (subscriptionManagerState != STARTED) {
        	didUpdateDeviceStateForSubscription(
        		new SubscriptionInfo(subscriptionId),
        		createWrongStateErrorMsg());

        } else {
            subscriptionManager.updateDeviceStateForSubscription(
            	subscriptionId,
                deviceIsNtty,
                noDeviceRequired);
        }
    }

    public void assignSubscriptionToUser(
    	String subscriptionId, 
        boolean overrideUserOfOtherSubscription) {
        if (subscriptionManagerState != STARTED) {
        	didAssignSubscriptionToUser(
        		new SubscriptionInfo(subscriptionId),
        		createWrongStateErrorMsg());

        } else {
            subscriptionManager.assignSubscriptionToUser(
            	subscriptionId,
                overrideUserOfOtherSubscription);
        }
    }

    public void deleteSubscription(String subscriptionId) {
        if (subscriptionManagerState != STARTED) {
        	didDeleteSubscription(
        		new SubscriptionInfo(subscriptionId),
        		createWrongStateErrorMsg());

        } else {
            subscriptionManager.deleteSubscription(subscriptionId);
        }
    }

    // AuthenticationObserver
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean initializeAuthenticationState(GeneralStatus.GeneralState authState, String authToken) {
        MyPhonakError mpe = setAuthenticationState(authState, authToken, null);
        if (mpe != null) return false;
        return true;
    }

    @Override
    public void didChangeAuthenticationState(
        final GeneralStatus.GeneralState authState,
        final String authToken,
        final MyPhonakError myPhonakError
    ) {
        // The bound flag is checked once before posting and again inside the Runnable, because
        // stopping may unbind between the post and its run.
        if (!didBindAuthentication) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
				if (!didBindAuthentication) {
					Log.w(TAG, "Authentication not bound");
                    return; // state no longer valid
				}
                // The recorded state and any resulting error feed the model, which decides what to
                // start, stop or notify.
                model.update(setAuthenticationState(authState, authToken, myPhonakError));
            }
        });
    }

    /**
     * Records the authentication state and token and returns an error or null. An incoming error
     * is kept unless a case below replaces it.
     */
    private MyPhonakError setAuthenticationState(GeneralStatus.GeneralState authState, String authToken, MyPhonakError myPhonakError) {
        Log.i(TAG, "setAuthenticationState " + authState + " Error:" + myPhonakError);

        MyPhonakError result = myPhonakError;
        switch (authState) {
			case STARTED:
				// generalState becomes STARTED even when the token is null. In that case the error
				// is returned and the lock stays unset.
				this.generalState = authState;
                this.authenticationToken = authToken;

                if (authToken == null) {
                    result = new MyPhonakError("No authenticationToken");
                } else {
                    authenticationStateLocked = true;
                }
				break;
				
			case STOPPED:
			case STARTING:
			case STOPPING:
                // Any non-STARTED state drops the token. With the lock set and no incoming error,
                // the result is the locked-state error; for example, STARTED with a token followed
                // by STOPPED with no error gives that error. Otherwise, a token arriving with no
                // error is rejected.
                generalState = authState;
                authenticationToken = null;

                if (authenticationStateLocked && myPhonakError == null) {
                    result = new MyPhonakError("invalid GeneralState because state is locked");

                }
                else if (authToken != null && myPhonakError == null) {
                    result = new MyPhonakError("AuthenticationToken not valid in this state");
                }
				break;

			default:
                result = new MyPhonakError(
					"Invalid case reached for GeneralState: " +
						generalState);
				break;
		}
		return result;
	}

	// SubscriptionListener
    // -----------------------------------------------------------------------------------------------------------------

    @Override
	public void	didChange(GeneralState state) {
		// No op
	}

    @Override
	public void didChangeState(final GeneralStatus subscriptionStatus) {
        // Manager callbacks are moved to the main thread before any shared state is changed.
        handler.post(new Runnable() {
            @Override
            public void run() {
				Log.i(TAG, "didChangeState " + subscriptionStatus.getState());
                MyPhonakError myPhonakError =
					subscriptionStatus.getError() == null ?
						null :
						new MyPhonakError(subscriptionStatus.getError());
				switch (subscriptionStatus.getState()) {
					// STOPPED deliberately falls through to record the state as well. Clearing
					// both flags there lets the next starting call start the manager again.
					case STOPPED:
						didStartManager = false;
						didStopManager = false;
					case STARTED:
					case STARTING:
					case STOPPING:
						subscriptionManagerState = subscriptionStatus.getState();
						break;
						
					default:
						myPhonakError = new MyPhonakError(
							"Invalid case reached for GeneralStatus: " +
								subscriptionStatus.getState());
						break;
				}
                // Called on every manager state change, with the error from the status or from an
                // unknown state, or with null.
                model.update(myPhonakError);
            }
        });
	}

    @Override
    public void didGetSubscriptionInfoList(
    	final List<SubscriptionInfo> subscriptions,
        final MyPhonakError myPhonakError
    ) {
        // Result callbacks are only forwarded to observers on the main thread. No state changes
        // here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyObserversAboutGetSubscriptionInfoList(subscriptions, myPhonakError);
            }
        });

    }
    
    @Override
    public void didAddSubscription(
    	final SubscriptionInfo subscription,
        final MyPhonakError myPhonakError
    ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyObserversAboutAddSubscription(subscription, myPhonakError);
            }
        });
    }

    @Override
    public void didDeleteSubscription(
    	final SubscriptionInfo subscription,
        final MyPhonakError myPhonakError
    ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyObserversAboutDeleteSubscription(subscription, myPhonakError);
            }
        });

    }

    @Override
    public void didAssignSubscriptionToUser(
    	final SubscriptionInfo subscription,
    	final MyPhonakError myPhonakError
    ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyObserversAboutAssignSubscriptionToUser(subscription, myPhonakError);
            }
        });

    }

    @Override
    public void didUpdateDeviceStateForSubscription(
    	final SubscriptionInfo subscription,
        final MyPhonakError myPhonakError
    ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyObserversAboutUpdateDeviceStateForSubscription(subscription, myPhonakError);
            }
        });

    }

    // helper
    // -----------------------------------------------------------------------------------------------------------------

    private void notifyObserversAboutUpdateDeviceStateForSubscription(SubscriptionInfo subscription, MyPhonakError myPhonakError) {
        for (SubscriptionObserver observer : model.getObservers())
            observer.didUpdateDeviceStateForSubscription(subscription, myPhonakError);
    }

    private void notifyObserversAboutAssignSubscriptionToUser(SubscriptionInfo subscription, MyPhonakError myPhonakError) {
        for (SubscriptionObserver observer : model.getObservers())
            observer.didAssignSubscriptionToUser(subscription, myPhonakError);
    }

    /**
     * A null list, as sent in the wrong-state case, becomes an empty list, so observers never
     * receive null here.
     */
    private void notifyObserversAboutGetSubscriptionInfoList(List<SubscriptionInfo> subscriptions, MyPhonakError myPhonakError) {
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
        }
        for (SubscriptionObserver observer : model.getObservers())
            observer.didGetSubscriptionInfoList(subscriptions, myPhonakError);
    }

    private void notifyObserversAboutAddSubscription(SubscriptionInfo subscription, MyPhonakError myPhonakError) {
        for (SubscriptionObserver observer : model.getObservers())
            observer.didAddSubscription(subscription, myPhonakError);
    }

    private void notifyObserversAboutDeleteSubscription(SubscriptionInfo subscription, MyPhonakError myPhonakError) {
        for (SubscriptionObserver observer : model.getObservers())
            observer.didDeleteSubscription(subscription, myPhonakError);
    }

    /**
     * The message includes the current manager state, for example "... current state is STARTING".
     */
    private MyPhonakError createWrongStateErrorMsg() {
        return new MyPhonakError(
            "model state not started exception, current state is " + subscriptionManagerState);
    }
}
