/*
 * Every public call except setSpeakerAsOutput is queued on one single-thread executor, so start,
 * stop, mute changes, received answers and close run one at a time in the order they were
 * submitted. start builds the signaling client, the audio and camera sources and the connection,
 * posts the preview to the main thread and sends an offer on the invitation's channel. It then
 * starts a separate poll thread, which only reads signaling events and hands each resulting action
 * back to the executor. All teardown goes through close, and the active flag turns a second close
 * into a no-op until the next start.
 */
package com.galvemex.remotesupport.manager.ds.conference;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.conference.ConferenceListener;
import com.galvemex.remotesupport.manager.conference.ConferenceManager;
import com.galvemex.remotesupport.manager.ds.shared.SignalingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fm.icelink.AudioConfig;
import fm.icelink.Connection;
import fm.icelink.ConnectionState;
import fm.icelink.android.CameraSource;

/**
 * Video conference with the care professional over the conference library. The call invitation
 * (the room's payload, JSON with "channel" and "token") names the signaling channel where the
 * offer and answer are exchanged. The local preview is added to the container view.
 */
public class ConferenceManagerDS implements ConferenceManager {

    private static final String TAG = ConferenceManagerDS.class.getSimpleName();
    /**
     * These are keys read from startParameters. A missing URL reaches SignalingClient as null, and
     * a missing instance id becomes "client".
     */
    private static final String URL_KEY = "ESOL_SIGNALING_URL";
    private static final String INSTANCE_ID_KEY = "DSM_PARAM_PRESENCE_INSTANCE_ID_KEY";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serializes the work of all public calls and of close; the poll thread submits its actions
     * here instead of touching the connection itself.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so a listener can be added while another thread iterates the list for a
     * notification without a ConcurrentModificationException.
     */
    private final List<ConferenceListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * volatile because the poll thread reads client, channel and poller while the executor thread
     * writes them.
     */
    private volatile SignalingClient client;
    private volatile String channel;
    private volatile Thread poller;
    private Connection connection;
    private AudioRecordSourceWOHeadsetRouting audioSource;
    private CameraSource cameraSource;
    private ViewGroup container;
    /**
     * Set by start and cleared by close. close returns at once while it is false, so repeated
     * close requests from poll events, failures and stop have no effect.
     */
    private boolean active;

    public ConferenceManagerDS(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(ConferenceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start(final Map<String, Object> startParameters, final Object callInvitationParameters, final String localVideoViewHeight,
                      final String localVideoViewWidth, final RoomType roomType, ViewGroup relativeLayoutContainer) {
        executor.execute(() -> {
            // Set before parsing, so the close on the failure path still runs and reports STOPPING
            // and then STOPPED with the error.
            active = true;
            notifyState(GeneralState.STARTING, null);
            try {
                // String.valueOf turns a null invitation into the text null, which parses as JSON
                // null. getAsJsonObject then throws, and the catch below ends the start. A missing
                // channel or token throws NullPointerException the same way.
                JsonObject invitation = JsonParser.parseString(String.valueOf(callInvitationParameters)).getAsJsonObject();
                Object url = startParameters.get(URL_KEY);
                Object instanceId = startParameters.get(INSTANCE_ID_KEY);
                channel = invitation.get("channel").getAsString();
                client = new SignalingClient(url != null ? url.toString() : null, invitation.get("token").getAsString(),
                        instanceId != null ? instanceId.toString() : "client");

                audioSource = new AudioRecordSourceWOHeadsetRouting(context, new AudioConfig(48000, 2));
                // Width and height go through parse, so "640" gives 640, while "auto" or null
                // gives 0.
                cameraSource = new CameraSource(context, parse(localVideoViewWidth), parse(localVideoViewHeight));
                connection = new Connection(audioSource, cameraSource);
                connection.addOnStateChange(this::onConnectionStateChange);
                container = relativeLayoutContainer;
                // The view is taken on the worker thread but added on the main thread, because
                // Android views must be changed there. The posted code reads container again when
                // it runs, so if close has already cleared it, the preview is not added.
                final View preview = cameraSource.getView();
                mainHandler.post(() -> {
                    if (container != null) {
                        container.addView(preview);
                    }
                });

                JsonObject offer = new JsonObject();
                offer.addProperty("type", "offer");
                offer.addProperty("sdp", connection.createOffer());
                client.message(channel, offer);
            } catch (RuntimeException | IOException e) {
                Log.e(TAG, "start() failed: " + e.getMessage());
                close(new RemoteSupportError(e));
                return;
            }
            Thread thread = new Thread(this::poll, TAG + "-poll");
            // poller is set before the thread starts, so the loop's identity check passes from the
            // first iteration.
            poller = thread;
            thread.start();
        });
    }

    @Override
    public void stop() {
        executor.execute(() -> {
            SignalingClient signalingClient = client;
            if (signalingClient != null) {
                JsonObject bye = new JsonObject();
                bye.addProperty("type", "bye");
                try {
                    signalingClient.message(channel, bye);
                } catch (IOException e) {
                    Log.w(TAG, "stop() bye failed: " + e.getMessage());
                }
            }
            close(null);
        });
    }

    @Override
    public void useNextVideoDevice() {
        executor.execute(() -> {
            if (cameraSource != null) {
                cameraSource.useNextDevice();
            }
        });
    }

    @Override
    public void muteVideo(boolean doMuteVideo) {
        executor.execute(() -> {
            if (cameraSource != null) {
                cameraSource.setMuted(doMuteVideo);
                // The listener call is posted to the main thread after the mute is applied, and it
                // reads the preview bounds there. When no camera source exists, neither the mute
                // nor the callback happens.
                mainHandler.post(() -> {
                    Rect rect = previewRect();
                    for (ConferenceListener listener : listeners) {
                        listener.didMuteVideo(doMuteVideo, rect);
                    }
                });
            }
        });
    }

    @Override
    public void muteAudio(boolean doMuteAudio) {
        executor.execute(() -> {
            if (audioSource != null) {
                audioSource.setMuted(doMuteAudio);
                mainHandler.post(() -> {
                    Rect rect = previewRect();
                    for (ConferenceListener listener : listeners) {
                        listener.didMuteAudio(doMuteAudio, rect);
                    }
                });
            }
        });
    }

    @Override
    public void muteRemoteAudio(boolean doMuteAudio) {
        executor.execute(() -> {
            if (connection != null) {
                connection.setRemoteAudioMuted(doMuteAudio);
            }
        });
    }

    @Override
    public void setSpeakerAsOutput() {
        // Unlike the other calls, this runs on the caller's thread, and listeners are told even
        // when no AudioManager is available.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(true);
        }
        for (ConferenceListener listener : listeners) {
            listener.setSpeakerAsOutput();
        }
    }

    @Override
    public void pauseLocalVideo() {
        executor.execute(() -> {
            if (cameraSource != null) {
                cameraSource.stop();
            }
        });
    }

    @Override
    public void resumeLocalVideo() {
        executor.execute(() -> {
            // The camera restarts only while the connection reports Connected; calls made earlier
            // are dropped, not deferred.
            if (cameraSource != null && connection != null && connection.getState() == ConnectionState.Connected) {
                cameraSource.start();
            }
        });
    }

    /**
     * Takes the care professional's answer; a bye or the professional leaving ends the conference.
     */
    private void poll() {
        // The loop tests its identity rather than a flag, so this thread exits once close sets
        // poller to null or a later start installs a different thread.
        while (poller == Thread.currentThread()) {
            SignalingClient signalingClient = client;
            if (signalingClient == null) {
                return;
            }
            try {
                JsonArray events = signalingClient.poll(Collections.singletonList(channel));
                for (JsonElement element : events) {
                    JsonObject event = element.getAsJsonObject();
                    String type = event.get("type").getAsString();
                    // Only a leave by the role hcp ends the conference, and it does so with an
                    // error; other leave events are ignored.
                    if ("left".equals(type) && "hcp".equals(event.get("role").getAsString())) {
                        executor.execute(() -> close(new RemoteSupportError("Care professional left")));
                    } else if ("message".equals(type)) {
                        JsonObject body = event.getAsJsonObject("body");
                        // A message body without a type gets an empty kind, matches neither answer
                        // nor bye, and is ignored.
                        String kind = body.has("type") ? body.get("type").getAsString() : "";
                        if ("answer".equals(kind)) {
                            String sdp = body.get("sdp").getAsString();
                            // The answer is applied on the executor so it cannot interleave with
                            // close; the null check covers an answer that arrives after teardown.
                            executor.execute(() -> {
                                if (connection != null) {
                                    connection.setRemoteDescription(sdp);
                                }
                            });
                        } else if ("bye".equals(kind)) {
                            executor.execute(() -> close(null));
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Once close has cleared poller, an exception from the dropped poll is not
                // reported as a second error.
                if (poller == Thread.currentThread()) {
                    executor.execute(() -> close(new RemoteSupportError(e)));
                }
                return;
            }
        }
    }

    private void onConnectionStateChange(Connection changed) {
        // Callbacks from a connection that is no longer current are ignored, including one that
        // closing.close() may raise after close has set connection to null.
        if (changed != connection) {
            return;
        }
        switch (changed.getState()) {
            case Connected:
                // STARTED is reported directly on the thread that delivered the state change, not
                // through the executor.
                notifyState(GeneralState.STARTED, null);
                break;
            case Failed:
                executor.execute(() -> {
                    // Checked again on the executor because a close may have run between the
                    // callback and this task.
                    if (changed == connection) {
                        close(new RemoteSupportError("Conference connection failed"));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread: closes the connection, removes the preview and reports STOPPED.
     */
    private void close(RemoteSupportError error) {
        if (!active) {
            return;
        }
        active = false;
        notifyState(GeneralState.STOPPING, null);
        Thread thread = poller;
        // poller is cleared before the interrupt, so the poll loop stops without reporting an
        // error of its own.
        poller = null;
        if (thread != null) {
            thread.interrupt();
        }
        client = null;
        Connection closing = connection;
        // connection is set to null before the close call, so the identity check in
        // onConnectionStateChange drops callbacks from the connection being closed.
        connection = null;
        if (closing != null) {
            closing.close();
        }
        final View preview = cameraSource != null ? cameraSource.getView() : null;
        final ViewGroup parent = container;
        mainHandler.post(() -> {
            if (parent != null && preview != null) {
                parent.removeView(preview);
            }
        });
        audioSource = null;
        cameraSource = null;
        container = null;
        // STOPPED comes last and carries the error that caused the close, or null for stop or a
        // bye.
        notifyState(GeneralState.STOPPED, error);
    }

    private Rect previewRect() {
        CameraSource source = cameraSource;
        if (source == null) {
            return null;
        }
        View view = source.getView();
        int[] location = new int[2];
        // Coordinates are relative to the window: a location of (10, 20) and a 100 by 200 view
        // give Rect(10, 20, 110, 220).
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void notifyState(GeneralState state, RemoteSupportError error) {
        for (ConferenceListener listener : listeners) {
            listener.didChangeState(new GeneralStatus(state, error));
        }
    }
}
