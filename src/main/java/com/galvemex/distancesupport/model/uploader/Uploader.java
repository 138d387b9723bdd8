/*
 * Queues event reports read from the hearing aids through the UploadManager and uploads them with
 * a token from the authentication. Each send method enqueues one report, tagged with a snapshot of
 * the paired devices, then calls upload. Binding the authentication leads to a token, and send
 * hands that token to the manager. When the manager's didChange marks the end of the upload, the
 * authentication is unbound. The flags and the binding are handled in Runnables posted to the main
 * looper.
 */
package com.galvemex.distancesupport.model.uploader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.uploader.UploadManager;
import com.galvemex.distancesupport.manager.uploader.UploadManagerListener;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.authentication.AuthenticationObserver;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.distancesupport.model.reachability.Reachability;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.PairedDevice;
import com.galvemex.remotesupport.manager.pairing.PairingManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues what is read from the hearing aids as event reports and uploads the queue: it binds the
 * authentication, hands its token to the upload manager, and unbinds when the manager has sent
 * what it could. Reports that failed with a server error stay queued for the next upload.
 */
public class Uploader implements AuthenticationObserver, UploadManagerListener {

    private static final String TAG = Uploader.class.getSimpleName();

    private final UploadManager uploadManager;
    private final PairingManager pairingManager;
    private final Authentication authentication;
    private final Reachability reachability;
    private final Configuration configuration;
    private final Handler handler;
    /**
     * This holds the value returned by bindObserver, so a false result lets the next upload try to
     * bind again.
     */
    private boolean didBindAuthentication;
    private boolean uploading;
    /**
     * Set when a report arrives while an upload is running; it causes one more upload after the
     * current one ends.
     */
    private boolean uploadPending;
    /**
     * Counts enqueues whose didChange notification has not come back yet. It is atomic because
     * send methods may run on other threads, while didChange reads it on the main thread.
     */
    private final AtomicInteger pendingEnqueueNotifications = new AtomicInteger();

    public Uploader(UploadManager uploadManager, PairingManager pairingManager, Authentication authentication,
                    Reachability reachability, Configuration configuration) {
        this.uploadManager = uploadManager;
        this.pairingManager = pairingManager;
        this.authentication = authentication;
        this.reachability = reachability;
        this.configuration = configuration;
        // The main Looper is used, so the Runnables from upload and didChange run on the main
        // thread whichever thread called.
        this.handler = new Handler(Looper.getMainLooper());
        uploadManager.addListener(this);
    }

    public void sendHiStates(String id, UploadManager.HiStateId hiStateId, Map<String, String> hiStates) {
        pendingEnqueueNotifications.incrementAndGet();
        // The count is raised before enqueue, so the didChange triggered by this enqueue finds it
        // already counted.
        uploadManager.enqueue(UploadManager.UploadType.HiState, id, hiStateId, pairedDevices(), hiStates);
        upload();
    }

    public void sendWearingTimes(Map<String, String> wearingTimes) {
        pendingEnqueueNotifications.incrementAndGet();
        uploadManager.enqueue(UploadManager.UploadType.WearingTime, null, UploadManager.HiStateId.NONE,
                pairedDevices(), wearingTimes);
        upload();
    }

    public void sendActivityLogs(Map<String, String> activityLogs) {
        pendingEnqueueNotifications.incrementAndGet();
        uploadManager.enqueue(UploadManager.UploadType.ActivityLog, null, UploadManager.HiStateId.NONE,
                pairedDevices(), activityLogs);
        upload();
    }

    /**
     * Drops every report not yet uploaded.
     */
    public void reset() {
        uploadManager.reset();
    }

    private Map<String, PairedDevice> pairedDevices() {
        Map<String, PairedDevice> pairedDevices = new HashMap<>();
        // The map is keyed by serial number. If two devices share one, the later one in the list
        // replaces the earlier.
        for (PairedDevice pairedDevice : pairingManager.getPairedDevices()) {
            pairedDevices.put(pairedDevice.getSerialNumber(), pairedDevice);
        }
        return pairedDevices;
    }

    private void upload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When not bound, the bind itself leads to a token through the authentication
                // callbacks. When bound and uploading, the request is only remembered and replayed
                // from didChange. When bound but not uploading yet, nothing is recorded.
                if (!didBindAuthentication) {
                    didBindAuthentication = authentication.bindObserver(Uploader.this);
                } else if (uploading) {
                    uploadPending = true;
                }
            }
        });
    }

    private void send(String authenticationToken) {
        uploading = true;
        // The manager gets a copy of every configuration parameter along with the token.
        uploadManager.update(configuration.cloneAllParameters(), authenticationToken);
    }

    @Override
    public boolean initializeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken) {
        // At bind time, an upload starts only if authentication is already STARTED and has a
        // token.
        if (state == GeneralStatus.GeneralState.STARTED && authenticationToken != null) {
            send(authenticationToken);
        }
        return true;
    }

    @Override
    public void didChangeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken,
                                             MyPhonakError error) {
        if (state == GeneralStatus.GeneralState.STARTED && error == null) {
            send(authenticationToken);
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            Log.w(TAG, "no token for the upload: " + error);
            // Without a token the upload does not start. uploading stays false, and the binding is
            // released so that a later upload can bind again.
            unbind();
        }
    }

    /**
     * Comes from the upload thread after each enqueue and each upload; only the end of an upload
     * releases the authentication.
     */
    @Override
    public void didChange(final boolean queueEmpty, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Enqueue notifications are consumed one per count first. For example, after two
                // quick sendHiStates calls and a send, the count is 2. The first two didChange
                // calls only decrement it, and the third ends the upload.
                if (pendingEnqueueNotifications.get() > 0) {
                    pendingEnqueueNotifications.decrementAndGet();
                    return;
                }
                if (uploading) {
                    uploading = false;
                    Log.d(TAG, "upload done, queueEmpty=" + queueEmpty + " error=" + error);
                    // The authentication is unbound after every finished upload, so the next
                    // upload binds again and gets a fresh token.
                    unbind();
                    if (uploadPending) {
                        uploadPending = false;
                        // uploading is already false and the binding was just released, so this
                        // upload binds again rather than being recorded as pending.
                        upload();
                    }
                }
            }
        });
    }

    private void unbind() {
        // Unbinds only while bound.
        if (didBindAuthentication) {
            didBindAuthentication = authentication.unbindObserver(this);
        }
    }
}
