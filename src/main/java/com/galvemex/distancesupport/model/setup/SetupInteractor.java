package com.galvemex.distancesupport.model.setup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.preferences.FeedbackPreferences;
import com.galvemex.distancesupport.common.preferences.LastFeedbackPreferences;
import com.galvemex.distancesupport.model.factory.Factory;

/**
 * Facade for all model operations that need to be done before the service is established.
 */

public class SetupInteractor {

    /**
     * Created lazily without synchronization, so the first getInstance call must not race with
     * another.
     */
    private static SetupInteractor instance;
    private static final String TAG = SetupInteractor.class.getSimpleName();
    private Handler handler;

    /**
     * Returns instance of SetupInteractor.
     *
     * @return SetupInteractor instance
     */
    public static SetupInteractor getInstance() {
        if (instance == null) {
            instance = new SetupInteractor();
        }
        return instance;
    }

    private SetupInteractor() {
        // new Handler() binds to the looper of the thread that first calls getInstance and throws
        // if that thread has none. Every operation below runs on that thread, and the handler
        // objects it creates bind their own Handlers to the same looper.
        handler = new Handler();
    }

    /**
     * Clears the cached subscription, credentials and feedback state, then resets the notification
     * token, pending monitoring requests and the uploader.
     */
    private static void logoutAndCleanup(Context context) {
        SetupProgress.setSubscriptionAccountInfo(null);
        AuthenticationHelper.clearCredentials(context);
        LastFeedbackPreferences.clear(context);
        FeedbackPreferences.clear(context);
        Factory.instance.getNotification().unvalidateToken();
        // Fully qualified because the imported Factory is a different class with the same name.
        com.galvemex.remotesupport.model.factory.Factory.getMonitoring().cancelAllRequests();
        Factory.instance.getUploader().reset();
    }

    /**
     * Starts authentication - if successful and requested it also checks the subscriptions of the user.
     *
     * @param context                   given context
     * @param checkSubscriptionExists   flag if check should be done
     * @param callback                  will be informed when login is done
     */
    public void login(final Context context, final boolean checkSubscriptionExists, final SetupInteractorCallback callback) {
        Log.d(TAG, "login");
        // Posting lets login return before any observer is bound; the callback fires later on the
        // handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new LoginHandler(context, checkSubscriptionExists, callback);
            }
        });
    }

    /**
     * Logout, clears credentials and cached data and resets notification, monitoring and uploader state.
     *
     * @param context  given context
     * @param callback will be informed when logout is done
     */
    public void logout(final Context context, final SetupInteractorCallback callback) {
        Log.d(TAG, "logout");
        handler.post(new Runnable() {
            @Override
            public void run() {
                logoutAndCleanup(context);
                // Logout has no failure path; the callback always gets null.
                callback.finished(null);
            }
        });
    }

    /**
     * Tries to accept the subscription with the given signed subscription id.
     *
     * @param signedSubscriptionId signed subscription identifier to add
     * @param callback             will be informed when accepting the subscription is done
     */
    public void acceptSubscription(final String signedSubscriptionId, final SetupInteractorCallback callback) {
        Log.d(TAG, "acceptSubscription signedSubscriptionId = " + signedSubscriptionId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The handler takes either a signed id or an invite code, with the other left
                // null; the add methods below follow the same rule.
                new AcceptSubscriptionHandler(null, signedSubscriptionId, callback);
            }
        });
    }

    /**
     * Tries to accept the subscription with the given invite code.
     *
     * @param inviteCode input invite code
     * @param callback   will be informed when accepting the subscription is done
     */
    public void acceptSubscriptionWithCode(final String inviteCode, final SetupInteractorCallback callback) {
        Log.d(TAG, "acceptSubscriptionWithCode inviteCode = " + inviteCode);
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AcceptSubscriptionHandler(inviteCode, null, callback);
            }
        });
    }

    /**
     * Tries to add the subscription and informs the callback about the result.
     *
     * @param signedSubscriptionId input signed subscription id
     * @param callback             will be informed when adding subscription is done
     */
    public void addSubscription(final String signedSubscriptionId, final SetupInteractorCallback callback) {
        Log.d(TAG, "addSubscription signedSubscriptionId = " + signedSubscriptionId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AddSubscriptionHandler(null, signedSubscriptionId, callback);
            }
        });
    }

    /**
     * Tries to add the subscription and informs the callback about the result.
     *
     * @param inviteCode input invite code
     * @param callback   will be informed when adding subscription is done
     */
    public void addSubscriptionWithCode(final String inviteCode, final SetupInteractorCallback callback) {
        Log.d(TAG, "addSubscriptionWithCode inviteCode = " + inviteCode);
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AddSubscriptionHandler(inviteCode, null, callback);
            }
        });
    }

    /**
     * Returns the list of subscription infos.
     *
     * @param callback to inform when action is done
     */
    public void fetchSubscriptionInfos(final SetupInteractorCallbackForSubscriptionList callback) {
        Log.d(TAG, "fetchSubscriptionInfos");
        handler.post(new Runnable() {
            @Override
            public void run() {
                new SubscriptionListHandler(callback);
            }
        });
    }

    /**
     * Returns the list of subscription ids.
     *
     * @param context  given context
     * @param callback to inform when action is done
     */
    public void fetchSubscriptionIds(final Context context, final SetupInteractorCallbackForSubscriptionIds callback) {
        Log.d(TAG, "fetchSubscriptionIds");
        handler.post(new Runnable() {
            @Override
            public void run() {
                new SubscriptionIdsHandler(context, callback);
            }
        });
    }

    /**
     * Will remove a subscription.
     *
     * @param subscriptionId subscription id to remove
     * @param callback       to inform when action is done (error set if failed)
     */
    public void removeSubscription(final String subscriptionId, final SetupInteractorCallback callback) {
        Log.d(TAG, "removeSubscription subscriptionId = " + subscriptionId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                new DeleteSubscriptionHandler(subscriptionId, callback);
            }
        });
    }

    /**
     * Will create a profile for an user.
     *
     * @param email                input email address
     * @param firstName            input first name
     * @param lastName             input last name
     * @param countryCode          country code
     * @param password             input password
     * @param signedSubscriptionId subscription id or null
     * @param context              context
     * @param callback             will be informed about success or failure
     */
    public void createAccount(final String email, final String firstName, final String lastName, final String countryCode,
                              final String password, final String signedSubscriptionId,
                              final Context context, final SetupInteractorCallback callback) {
        // The password is masked, but every other field, including the email, goes to the log in
        // plain text.
        Log.d(TAG, "createAccount: " +
                "email = [" + email +
                "], firstName = [" + firstName +
                "], lastName = [" + lastName +
                "], countryCode = [" + countryCode +
                "], password = [***" +
                "], signedSubscriptionId = [" + signedSubscriptionId + "]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null signedSubscriptionId only creates the profile; a non-null one also
                // activates it and assigns the subscription.
                new CreateAccountHandler(email, firstName, lastName, countryCode, password, signedSubscriptionId, context, callback);
            }
        });
    }

    /**
     * Will try to transfer the pairing status to the current logged in user.
     *
     * @param context  given context
     * @param callback to be informed when pairing status has been transferred
     */
    public void transferPairingStatus(final Context context, final SetupInteractorCallback callback) {
        Log.d(TAG, "transferPairingStatus");
        handler.post(new Runnable() {
            @Override
            public void run() {
                new TransferPairingHandler(context, callback);
            }
        });
    }

    /**
     * Will try to reset the password for given e-mail in a given language and country.
     *
     * @param email    email
     * @param lanuage  language
     * @param country  country
     * @param callback for async callback
     */
    public void resetPassword(final String email, final String lanuage, final String country, final SetupInteractorCallback callback) {
        Log.d(TAG, "resetPassword");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // AsyncTask.execute must be called on the main thread, so this relies on the
                // handler's looper being the main looper. The "" argument is ignored.
                new ResetPasswordHandler(email, lanuage, country, callback).execute("");
            }
        });
    }
}
