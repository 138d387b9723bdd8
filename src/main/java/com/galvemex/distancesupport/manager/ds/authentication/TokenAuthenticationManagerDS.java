/*
 * Runs an asynchronous token request and turns its outcome into AuthenticationInfo reports to
 * every registered listener. start reports STARTING, asks the subclass for the form and enqueues
 * the POST; the callback then reports STARTED with the token or STOPPED with an error. The
 * in-flight call is shared state guarded by the object lock: stop cancels and clears it, and
 * callbacks of a call that is no longer current are dropped.
 */
package com.galvemex.distancesupport.manager.ds.authentication;

import android.util.Log;

import com.galvemex.distancesupport.common.dto.AuthenticationInfo;
import com.galvemex.distancesupport.common.dto.AuthenticationInfo.AuthenticationState;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.common.error.PrivacyPolicyNotAcceptedError;
import com.galvemex.distancesupport.manager.authentication.AuthenticationListener;
import com.galvemex.distancesupport.manager.authentication.AuthenticationManager;
import com.galvemex.distancesupport.manager.ds.common.BackendClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets a token from the token server at ESOL_IDENTITY_AUTH_URL with the form that the subclass
 * builds from the settings.
 */
abstract class TokenAuthenticationManagerDS implements AuthenticationManager {

    static final String AUTH_URL = "ESOL_IDENTITY_AUTH_URL";
    static final String CLIENT_ID_M2M = "ESOL_IDENTITY_CLIENT_ID_M2M";
    static final String CLIENT_SECRET_M2M = "ESOL_IDENTITY_CLIENT_SECRET_M2M";
    static final String USERNAME = "DSM_PARAM_AUTHENTICATION_B2C_USERNAME";
    static final String PASSWORD = "DSM_PARAM_AUTHENTICATION_B2C_PASSWORD";
    static final String ACCEPTED_PRIVACY_VERSION = "DSM_PARAM_AUTHENTICATION_B2C_IS_ACCEPTED_PRIVACY_VERSION";
    private static final String PRIVACY_NOT_ACCEPTED = "privacy_policy_not_accepted";

    private final String tag = getClass().getSimpleName();
    /**
     * Copy-on-write: a report loops over a snapshot, so adding a listener meanwhile throws no
     * ConcurrentModificationException.
     */
    private final List<AuthenticationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The request in flight, or null; it is written under the lock in start and stop and compared
     * in isCurrent.
     */
    private Call<TokenApi.TokenResponse> call;

    /**
     * The form fields of the token request, or an error if the settings lack them.
     */
    abstract Map<String, String> tokenForm(Map<String, Object> settings) throws MyPhonakError;

    @Override
    public void addListener(AuthenticationListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void start(Map<String, Object> settings) {
        // Reported first, so even a settings error yields STARTING followed by STOPPED.
        report(AuthenticationState.STARTING, null, null);
        final Call<TokenApi.TokenResponse> tokenCall;
        try {
            String url = BackendClient.baseUrl(settings, AUTH_URL);
            // The auth URL serves as both base and @Url; tokenForm may throw here when credentials
            // are missing.
            tokenCall = BackendClient.create(url, TokenApi.class).token(url, tokenForm(settings));
        } catch (MyPhonakError error) {
            report(AuthenticationState.STOPPED, null, error);
            return;
        }
        // Replacing call makes the callbacks of any earlier request fail isCurrent, so only the
        // latest start reports.
        call = tokenCall;
        tokenCall.enqueue(new Callback<TokenApi.TokenResponse>() {
            @Override
            public void onResponse(Call<TokenApi.TokenResponse> c, Response<TokenApi.TokenResponse> response) {
                if (!isCurrent(c)) {
                    return;
                }
                // A 2xx reply without access_token counts as a refusal; because there is no error
                // body, refusal then yields "HTTP 200".
                if (response.isSuccessful() && response.body() != null && response.body().accessToken != null) {
                    report(AuthenticationState.STARTED, response.body().accessToken, null);
                } else {
                    report(AuthenticationState.STOPPED, null, refusal(response));
                }
            }

            @Override
            public void onFailure(Call<TokenApi.TokenResponse> c, Throwable t) {
                // A cancellation by stop also arrives here, but stop has already cleared call, so
                // it is not reported a second time.
                if (isCurrent(c)) {
                    report(AuthenticationState.STOPPED, null, BackendClient.error(t));
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        report(AuthenticationState.STOPPING, null, null);
        if (call != null) {
            // Cancelling and clearing happen under the lock, and isCurrent is synchronized, so a
            // callback cannot see the cancelled call as current.
            call.cancel();
            call = null;
        }
        report(AuthenticationState.STOPPED, null, null);
    }

    private synchronized boolean isCurrent(Call<TokenApi.TokenResponse> c) {
        return c == call;
    }

    /**
     * Turns a failed or token-less reply into an error: the privacy refusal becomes
     * PrivacyPolicyNotAcceptedError, and anything else carries the status and body.
     */
    private MyPhonakError refusal(Response<TokenApi.TokenResponse> response) {
        if (response.errorBody() != null) {
            try {
                String body = response.errorBody().string();
                // Gson throws a RuntimeException on malformed JSON; that case and a read failure
                // both fall through to the bare status error below.
                TokenApi.TokenResponse refusal = new Gson().fromJson(body, TokenApi.TokenResponse.class);
                // The version may be null if the refusal omits it; it is passed on as it is.
                if (refusal != null && PRIVACY_NOT_ACCEPTED.equals(refusal.error)) {
                    return new PrivacyPolicyNotAcceptedError(refusal.privacyVersionToAccept);
                }
                return new MyPhonakError("HTTP " + response.code() + " " + body);
            } catch (IOException | RuntimeException e) {
                Log.e(tag, "unreadable token error: " + e);
            }
        }
        return new MyPhonakError("HTTP " + response.code());
    }

    private void report(AuthenticationState state, String token, MyPhonakError error) {
        Log.d(tag, "report " + state + " error=" + error);
        for (AuthenticationListener listener : listeners) {
            listener.receivedAuthenticationInfo(new AuthenticationInfo(state, token, error));
        }
    }

    /**
     * Returns the value only when it is a String; a missing or differently typed value throws
     * "<key> not set". An empty String passes.
     */
    static String require(Map<String, Object> settings, String key) throws MyPhonakError {
        Object value = settings.get(key);
        if (!(value instanceof String)) {
            throw new MyPhonakError(key + " not set");
        }
        return (String) value;
    }
}
