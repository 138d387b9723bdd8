/*
 * Declares the callbacks a conference reports to: speaker output, state changes, and audio or
 * video mute changes with final bounds.
 */
package com.galvemex.remotesupport.manager.conference;

import android.graphics.Rect;

import com.galvemex.remotesupport.common.dto.GeneralStatus;

public interface ConferenceListener {
    void setSpeakerAsOutput();

    void didChangeState(GeneralStatus state);

    void didMuteAudio(boolean isMuted, Rect finalMutedBounds);

    void didMuteVideo(boolean isMuted, Rect finalMutedBounds);
}
