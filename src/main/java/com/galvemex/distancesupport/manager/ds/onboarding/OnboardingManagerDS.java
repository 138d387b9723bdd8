/*
 * Talks to the onboarding backend and reports every outcome to the registered listeners. start()
 * resolves the base URL from the settings map and builds the Retrofit api and the bearer header
 * from the given token. It reports STARTING and then STARTED, or STOPPED with the error when the
 * URL lookup fails. The three request methods build a string-map body, append a path to baseUrl,
 * enqueue the call through BackendClient and pass the result to each listener in done(). A request
 * needs a prior successful start(), because it dereferences api, which stop() sets back to null.
 */
package com.galvemex.distancesupport.manager.ds.onboarding;

import android.content.Context;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.ds.common.BackendClient;
import com.galvemex.distancesupport.manager.onboarding.OnboardingListener;
import com.galvemex.distancesupport.manager.onboarding.OnboardingManager;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the onboarding backend: creates accounts and accepts invites with the app token.
 */
public class OnboardingManagerDS implements OnboardingManager {

    /**
     * Settings key handed to BackendClient.baseUrl to find this backend's base URL; the lookup can
     * throw MyPhonakError, which start() turns into a STOPPED status.
     */
    private static final String ONBOARDING_URL = "ONBOARDING_URL";

    /**
     * Copy-on-write, so a listener added while a callback loop is running does not disturb that
     * loop, which iterates over a snapshot.
     */
    private final List<OnboardingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by a successful start() and cleared by stop(); every request method calls through it.
     */
    private OnboardingApi api;
    private String baseUrl;
    /**
     * Bearer header value built once from the token given to start() and sent with every request.
     */
    private String authorization;

    public OnboardingManagerDS(Context context) {
    }

    @Override
    public void addListener(OnboardingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start(Map<String, Object> settings, String authenticationToken) {
        // STARTING goes out before the URL lookup, so a failed start reaches listeners as STARTING
        // followed by STOPPED with the error.
        reportState(GeneralStatus.GeneralState.STARTING, null);
        try {
            baseUrl = BackendClient.baseUrl(settings, ONBOARDING_URL);
        } catch (MyPhonakError error) {
            // GeneralStatus carries a RemoteSupportError, so only the message of the MyPhonakError
            // is passed on. The early return leaves api and authorization untouched.
            reportState(GeneralStatus.GeneralState.STOPPED, new RemoteSupportError(error.getMessage()));
            return;
        }
        // The client is built on the resolved base URL, but each call still passes its absolute
        // URL, such as baseUrl plus /users.
        api = BackendClient.create(baseUrl, OnboardingApi.class);
        authorization = BackendClient.bearer(authenticationToken);
        reportState(GeneralStatus.GeneralState.STARTED, null);
    }

    @Override
    public void stop() {
        // Listeners get STOPPING and then STOPPED. Only api is cleared; baseUrl and authorization
        // keep their last values.
        reportState(GeneralStatus.GeneralState.STOPPING, null);
        api = null;
        reportState(GeneralStatus.GeneralState.STOPPED, null);
    }

    @Override
    public void createUserProfile(String email, String firstName, String lastName, String password,
                                  String countryCode, String languageTag) {
        // Starts from the four shared fields and adds country and language. A null argument is
        // stored as a null value, because HashMap accepts nulls.
        Map<String, String> request = user(email, firstName, lastName, password);
        request.put("country", countryCode);
        request.put("language", languageTag);
        // The call has no response body, so each listener receives only the error argument.
        BackendClient.enqueue(api.createUser(baseUrl + "/users", authorization, request), new BackendClient.Result<Void>() {
            @Override
            public void done(Void body, MyPhonakError error) {
                for (OnboardingListener listener : listeners) {
                    listener.didCreateUserProfile(error);
                }
            }
        });
    }

    @Override
    public void createAndActivateUserProfile(String email, String firstName, String lastName, String password,
                                             String signedSubscriptionId) {
        Map<String, String> request = user(email, firstName, lastName, password);
        request.put("signedSubscriptionId", signedSubscriptionId);
        BackendClient.enqueue(api.activateUser(baseUrl + "/users/activate", authorization, request),
                new BackendClient.Result<Map<String, String>>() {
                    @Override
                    public void done(Map<String, String> body, MyPhonakError error) {
                        // A null body gives a null profileId instead of a NullPointerException,
                        // and a body without the profileId key also gives null.
                        String profileId = body == null ? null : body.get("profileId");
                        for (OnboardingListener listener : listeners) {
                            listener.didCreateAndActivateUserProfile(profileId, error);
                        }
                    }
                });
    }

    @Override
    public void acceptSubscription(String inviteCode, String signedSubscriptionId) {
        Map<String, String> request = new HashMap<>();
        // Unlike createUserProfile, a null argument is left out of the body entirely. With both
        // arguments null, an empty map is sent.
        if (inviteCode != null) {
            request.put("inviteCode", inviteCode);
        }
        if (signedSubscriptionId != null) {
            request.put("signedSubscriptionId", signedSubscriptionId);
        }
        BackendClient.enqueue(api.acceptSubscription(baseUrl + "/subscriptions/accept", authorization, request),
                new BackendClient.Result<SubscriptionAccountInfo>() {
                    @Override
                    public void done(SubscriptionAccountInfo info, MyPhonakError error) {
                        for (OnboardingListener listener : listeners) {
                            listener.didAcceptSubscription(info, error);
                        }
                    }
                });
    }

    /**
     * Returns a new mutable map on each call, so each caller can add its own keys without
     * affecting other requests.
     */
    private static Map<String, String> user(String email, String firstName, String lastName, String password) {
        Map<String, String> request = new HashMap<>();
        request.put("email", email);
        request.put("firstName", firstName);
        request.put("lastName", lastName);
        request.put("password", password);
        return request;
    }

    /**
     * Each listener gets its own GeneralStatus instance; with no listeners, nothing happens.
     */
    private void reportState(GeneralStatus.GeneralState state, RemoteSupportError error) {
        for (OnboardingListener listener : listeners) {
            listener.didChangeState(new GeneralStatus(state, error));
        }
    }
}
