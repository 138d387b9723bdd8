/*
 * start resolves the base URL, builds the service, keeps the Bearer header and reports its state
 * changes to the listeners as GeneralStatus. register then uses those fields to post the push
 * token and reports the registration id or the error to every listener. stop only clears the
 * service and reports STOPPING, then STOPPED. register therefore needs a prior successful start.
 */
package com.galvemex.distancesupport.manager.ds.notification;

import android.content.Context;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.ds.common.BackendClient;
import com.galvemex.distancesupport.manager.notification.NotificationListener;
import com.galvemex.distancesupport.manager.notification.NotificationManager;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the notification backend: registers the push token of this device for the user.
 */
public class NotificationManagerDS implements NotificationManager {

    private static final String NOTIFICATION_URL = "NOTIFICATION_URL";
    private static final String PLATFORM = "android";

    /**
     * Copy-on-write, so listeners can be added from another thread while a report loops over a
     * snapshot.
     */
    private final List<NotificationListener> listeners = new CopyOnWriteArrayList<>();
    private NotificationApi api;
    private String baseUrl;
    /**
     * The full Authorization header value ("Bearer <token>") kept from start for later
     * registrations.
     */
    private String authorization;

    public NotificationManagerDS(Context context) {
    }

    @Override
    public void addListener(NotificationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start(Map<String, Object> settings, String authenticationToken) {
        reportState(GeneralStatus.GeneralState.STARTING, null);
        try {
            baseUrl = BackendClient.baseUrl(settings, NOTIFICATION_URL);
        } catch (MyPhonakError error) {
            // The settings error becomes a RemoteSupportError that holds only its message; api is
            // left as it was.
            reportState(GeneralStatus.GeneralState.STOPPED, new RemoteSupportError(error.getMessage()));
            return;
        }
        api = BackendClient.create(baseUrl, NotificationApi.class);
        // The token is fixed here; a new token takes effect only after another start.
        authorization = BackendClient.bearer(authenticationToken);
        reportState(GeneralStatus.GeneralState.STARTED, null);
    }

    @Override
    public void stop() {
        reportState(GeneralStatus.GeneralState.STOPPING, null);
        // baseUrl and authorization stay set; only the service is dropped.
        api = null;
        reportState(GeneralStatus.GeneralState.STOPPED, null);
    }

    @Override
    public void register(String pushToken) {
        Map<String, String> request = new HashMap<>();
        request.put("pushToken", pushToken);
        request.put("platform", PLATFORM);
        BackendClient.enqueue(api.register(baseUrl + "/registrations", authorization, request),
                new BackendClient.Result<Map<String, String>>() {
                    @Override
                    public void done(Map<String, String> body, MyPhonakError error) {
                        // registrationId is null on error or when the reply lacks that key; every
                        // listener gets the same pair.
                        String registrationId = body == null ? null : body.get("registrationId");
                        for (NotificationListener listener : listeners) {
                            listener.didRegister(registrationId, error);
                        }
                    }
                });
    }

    private void reportState(GeneralStatus.GeneralState state, RemoteSupportError error) {
        for (NotificationListener listener : listeners) {
            listener.didChangeState(new GeneralStatus(state, error));
        }
    }
}
