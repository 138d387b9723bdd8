/*
 * Stores one rendezvous id per hearing-aid side in RendezvousIdPreferences and sends a list of ids
 * to the rendezvous backend. The cache methods read and write the preferences directly, so this
 * object holds nothing except the Context. transferPairing() needs no start(). For each call it
 * resolves the base URL from the given settings, builds a new Retrofit api and bearer header, and
 * reports the outcome to the passed callback.
 */
package com.galvemex.distancesupport.manager.ds.rendezvous;

import android.content.Context;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.common.preferences.RendezvousIdPreferences;
import com.galvemex.distancesupport.manager.ds.common.BackendClient;
import com.galvemex.distancesupport.manager.rendezvous.RendezvousManager;
import com.galvemex.distancesupport.manager.rendezvous.TransferPairingCallback;
import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.RendezvousIdRead;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the rendezvous ids of the left and right hearing aid in the preferences and sends them to
 * the backend as the pairing of this user or app.
 */
public class RendezvousManagerDS implements RendezvousManager {

    /**
     * Settings key that BackendClient.baseUrl uses to find the rendezvous base URL.
     */
    private static final String RENDEZVOUS_URL = "RENDEZVOUS_URL";

    /**
     * Used only to reach the preferences, and kept for the lifetime of this object.
     */
    private final Context context;

    public RendezvousManagerDS(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasCashedRendezvousId() {
        // Reads the preferences on every call; no result is cached here.
        return RendezvousIdPreferences.hasRendedzvousId(context);
    }

    @Override
    public List<String> getCashedRendezvousIds() {
        return RendezvousIdPreferences.getRendezvousIds(context);
    }

    /**
     * A side read with an error keeps its cached id.
     */
    @Override
    public void updateCashedRendezvousId(Map<DeviceFittingSide, RendezvousIdRead> rendezvousIds) {
        // Only the sides present in the map are written, so an empty map changes nothing, and a
        // side missing from the map keeps its stored id.
        for (Map.Entry<DeviceFittingSide, RendezvousIdRead> entry : rendezvousIds.entrySet()) {
            if (entry.getValue().hasError()) {
                continue;
            }
            // Every key other than LEFT is stored as the right id.
            if (entry.getKey() == DeviceFittingSide.LEFT) {
                RendezvousIdPreferences.setRendezvousIdLeft(context, entry.getValue().rendezvousId());
            } else {
                RendezvousIdPreferences.setRendezvousIdRight(context, entry.getValue().rendezvousId());
            }
        }
    }

    @Override
    public void removeAllCashedRendezvousIds() {
        // Writing null for each side removes both ids.
        RendezvousIdPreferences.setRendezvousIdLeft(context, null);
        RendezvousIdPreferences.setRendezvousIdRight(context, null);
    }

    @Override
    public void removeCashedRendezvousId(DeviceFittingSide side) {
        if (side == DeviceFittingSide.LEFT) {
            RendezvousIdPreferences.setRendezvousIdLeft(context, null);
        } else {
            RendezvousIdPreferences.setRendezvousIdRight(context, null);
        }
    }

    @Override
    public void transferPairing(Map<String, Object> settings, String authenticationToken, List<String> rendezvousIds,
                                final TransferPairingCallback callback) {
        // No field is set: each transfer resolves its own URL from the settings passed in.
        String baseUrl;
        try {
            baseUrl = BackendClient.baseUrl(settings, RENDEZVOUS_URL);
        } catch (MyPhonakError error) {
            // A failed lookup is reported synchronously on the calling thread, and no request is
            // made.
            callback.transferPairingCompleted(error);
            return;
        }
        Map<String, List<String>> request = new HashMap<>();
        // The list goes under one key exactly as given; a null list becomes a null value.
        request.put("rendezvousIds", rendezvousIds);
        BackendClient.enqueue(BackendClient.create(baseUrl, RendezvousApi.class)
                        .transferPairing(baseUrl + "/pairings", BackendClient.bearer(authenticationToken), request),
                new BackendClient.Result<Void>() {
                    @Override
                    public void done(Void body, MyPhonakError error) {
                        // The empty body is ignored, and the callback receives only the error.
                        callback.transferPairingCompleted(error);
                    }
                });
    }
}
