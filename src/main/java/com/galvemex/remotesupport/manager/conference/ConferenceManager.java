/*
 * Declares the controls of a conference: start takes call parameters, the local video size as
 * strings, a room type and a container view, while other methods switch camera, mute, route audio
 * and stop.
 */
package com.galvemex.remotesupport.manager.conference;

import android.view.ViewGroup;

import com.galvemex.remotesupport.common.dto.RoomType;

import java.util.Map;

public interface ConferenceManager {
    void addListener(ConferenceListener listener);

    void start(final Map<String, Object> startParameters, final Object callInvitationParameters, final String localVideoViewHeight, final String localVideoViewWidth,
               final RoomType roomType, ViewGroup relativeLayoutContainer);

    void stop();

    void useNextVideoDevice();

    void muteVideo(boolean doMuteVideo);

    void muteAudio(boolean doMuteAudio);

    void muteRemoteAudio(boolean doMuteAudio);

    void setSpeakerAsOutput();

    void pauseLocalVideo();

    void resumeLocalVideo();
}
