/*
 * Sends subscription requests to a backend whose base URL comes from the settings map, and reports
 * each result to every registered listener. start() resolves the URL and builds the Retrofit api
 * and the bearer header. It announces STARTING and then STARTED, or STOPPED with the error when
 * the lookup fails. stop() announces STOPPING and STOPPED and clears api and the header. Each
 * request method appends a path to baseUrl, enqueues the call through BackendClient and passes the
 * result to the listeners in done(). A successful start() must come before any request, since each
 * request dereferences api.
 */
package com.galvemex.distancesupport.manager.ds.subscription;

import android.content.Context;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.ds.common.BackendClient;
import com.galvemex.distancesupport.manager.invite.SubscriptionListener;
import com.galvemex.distancesupport.manager.invite.SubscriptionManager;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the subscription backend. start() keeps the settings and the user token for the calls
 * that follow; the results go to the listeners.
 */
public class SubscriptionManagerDS implements SubscriptionManager {

    /**
     * Settings key handed to BackendClient.baseUrl to find this backend's base URL.
     */
    private static final String SUBSCRIPTION_URL = "SUBSCRIPTION_URL";

    /**
     * Copy-on-write, so a listener added during a callback loop does not disturb the loop already
     * in progress.
     */
    private final List<SubscriptionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null only between a successful start() and stop().
     */
    private SubscriptionApi api;
    private String baseUrl;
    /**
     * Bearer header value built from the user token given to start().
     */
    private String authorization;

    public SubscriptionManagerDS(Context context) {
    }

    @Override
    public void addListener(SubscriptionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start(Map<String, Object> settings, String authenticationToken) {
        // Listeners hear STARTING before the lookup, so a failure reaches them as STARTING
        // followed by STOPPED.
        reportState(GeneralStatus.GeneralState.STARTING, null);
        try {
            baseUrl = BackendClient.baseUrl(settings, SUBSCRIPTION_URL);
        } catch (MyPhonakError error) {
            // The lookup error is carried by message only, as a RemoteSupportError inside the
            // STOPPED status. The method returns before api is built.
            reportState(GeneralStatus.GeneralState.STOPPED, new RemoteSupportError(error.getMessage()));
            return;
        }
        api = BackendClient.create(baseUrl, SubscriptionApi.class);
        authorization = BackendClient.bearer(authenticationToken);
        reportState(GeneralStatus.GeneralState.STARTED, null);
    }

    @Override
    public void stop() {
        reportState(GeneralStatus.GeneralState.STOPPING, null);
        // Both api and the header are dropped; baseUrl keeps its last value.
        api = null;
        authorization = null;
        reportState(GeneralStatus.GeneralState.STOPPED, null);
    }

    @Override
    public void quickListSubscriptionInfos() {
        // Uses the same path with quick=true. Both list variants end in
        // didGetSubscriptionInfoList, so listeners cannot tell which variant was asked for.
        list(baseUrl + "/subscriptions?quick=true");
    }

    @Override
    public void listSubscriptionInfos() {
        list(baseUrl + "/subscriptions");
    }

    /**
     * Shared by the two list methods. The list and the error arrive together and go unchanged to
     * each listener.
     */
    private void list(String url) {
        BackendClient.enqueue(api.list(url, authorization), new BackendClient.Result<List<SubscriptionInfo>>() {
            @Override
            public void done(List<SubscriptionInfo> subscriptions, MyPhonakError error) {
                for (SubscriptionListener listener : listeners) {
                    listener.didGetSubscriptionInfoList(subscriptions, error);
                }
            }
        });
    }

    @Override
    public void addSubscriptionWithCode(String code, boolean starred) {
        Map<String, Object> request = new HashMap<>();
        request.put("inviteCode", code);
        // The boolean is boxed, because the body map holds Object values.
        request.put("starred", starred);
        // Both add variants share one POST and report through didAddSubscription.
        add(request);
    }

    @Override
    public void addSubscriptionWithSignedSubscriptionId(String signedSubscriptionId, boolean starred) {
        Map<String, Object> request = new HashMap<>();
        request.put("signedSubscriptionId", signedSubscriptionId);
        request.put("starred", starred);
        add(request);
    }

    private void add(Map<String, Object> request) {
        BackendClient.enqueue(api.add(baseUrl + "/subscriptions", authorization, request),
                new BackendClient.Result<SubscriptionInfo>() {
                    @Override
                    public void done(SubscriptionInfo subscription, MyPhonakError error) {
                        for (SubscriptionListener listener : listeners) {
                            listener.didAddSubscription(subscription, error);
                        }
                    }
                });
    }

    @Override
    public void updateDeviceStateForSubscription(final String subscriptionId, boolean deviceIsNtty, boolean noDeviceRequired) {
        Map<String, Object> request = new HashMap<>();
        // The body holds only the two flags; the id travels in the path.
        request.put("deviceIsNtty", deviceIsNtty);
        request.put("noDeviceRequired", noDeviceRequired);
        // The id is concatenated into the path as it is, so id abc gives baseUrl +
        // /subscriptions/abc/devicestate.
        BackendClient.enqueue(api.update(baseUrl + "/subscriptions/" + subscriptionId + "/devicestate", authorization, request),
                new BackendClient.Result<SubscriptionInfo>() {
                    @Override
                    public void done(SubscriptionInfo subscription, MyPhonakError error) {
                        for (SubscriptionListener listener : listeners) {
                            // Through orId, listeners never receive null here: without a body,
                            // they get a SubscriptionInfo built from the requested id.
                            listener.didUpdateDeviceStateForSubscription(orId(subscription, subscriptionId), error);
                        }
                    }
                });
    }

    @Override
    public void assignSubscriptionToUser(final String subscriptionId, boolean overrideUserOfOtherSubscription) {
        Map<String, Object> request = new HashMap<>();
        // The flag is sent under the key override, and the PUT goes to baseUrl +
        // /subscriptions/{id}/user.
        request.put("override", overrideUserOfOtherSubscription);
        BackendClient.enqueue(api.update(baseUrl + "/subscriptions/" + subscriptionId + "/user", authorization, request),
                new BackendClient.Result<SubscriptionInfo>() {
                    @Override
                    public void done(SubscriptionInfo subscription, MyPhonakError error) {
                        for (SubscriptionListener listener : listeners) {
                            listener.didAssignSubscriptionToUser(orId(subscription, subscriptionId), error);
                        }
                    }
                });
    }

    @Override
    public void deleteSubscription(final String subscriptionId) {
        BackendClient.enqueue(api.delete(baseUrl + "/subscriptions/" + subscriptionId, authorization),
                new BackendClient.Result<Void>() {
                    @Override
                    public void done(Void body, MyPhonakError error) {
                        for (SubscriptionListener listener : listeners) {
                            // DELETE returns no body, so every listener gets a SubscriptionInfo
                            // built from the id alone, whether or not an error occurred.
                            listener.didDeleteSubscription(new SubscriptionInfo(subscriptionId), error);
                        }
                    }
                });
    }

    /**
     * Returns the response when it is present, and otherwise a placeholder holding only the id.
     */
    private static SubscriptionInfo orId(SubscriptionInfo subscription, String subscriptionId) {
        return subscription != null ? subscription : new SubscriptionInfo(subscriptionId);
    }

    /**
     * Each listener gets its own GeneralStatus instance.
     */
    private void reportState(GeneralStatus.GeneralState state, RemoteSupportError error) {
        for (SubscriptionListener listener : listeners) {
            listener.didChangeState(new GeneralStatus(state, error));
        }
    }
}
