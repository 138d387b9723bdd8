package com.galvemex.remotesupport.model.conference;

import android.graphics.Rect;

/**
 * Observer of the local audio and video mute state; the rect is the local video view on the
 * window.
 */
public interface ConferenceAudioVideoObserver {

    enum State {
        MUTED,
        UNMUTED
    }

    boolean initialize(State audioState, State videoState, Rect localVideoViewRectOnWindow);

    void didChangeAudioState(State audioState, Rect localVideoViewRectOnWindow);

    void didChangeVideoState(State videoState, Rect localVideoViewRectOnWindow);
}
