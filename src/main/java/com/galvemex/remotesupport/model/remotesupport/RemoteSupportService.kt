/*
 * Combines a room, a conference and a fitting component into one remote-support status that it
 * publishes to registered observers, and sends device connection details to the room. The intended
 * call order is startWithIds, which binds the room, then acceptHcpWithView, which moves from the
 * room to the conference and registers for audio and video mute changes. The fitting observer is
 * bound only while the conference reports STARTED. An error or stop() unbinds everything. Change
 * callbacks are posted to the main looper, so status, flags and cached values are updated and
 * observers notified on that thread.
 */
package com.galvemex.remotesupport.model.remotesupport

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import com.galvemex.remotesupport.common.dto.ConnectionInfo
import com.galvemex.remotesupport.common.dto.GeneralStatus
import com.galvemex.remotesupport.common.dto.RoomType
import com.galvemex.remotesupport.common.error.RemoteSupportError
import com.galvemex.remotesupport.model.authentication.RSAuthentication
import com.galvemex.remotesupport.model.conference.Conference
import com.galvemex.remotesupport.model.conference.ConferenceAudioVideoObserver
import com.galvemex.remotesupport.model.conference.ConferenceDelegate
import com.galvemex.remotesupport.model.configuration.RSConfiguration
import com.galvemex.remotesupport.model.fitting.Fitting
import com.galvemex.remotesupport.model.fitting.FittingObserver
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState.CALLING_HCP
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState.CONFERENCE
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState.LOOKING_FOR_HCP
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState.STARTING
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState.STOPPED
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportState.STOPPING
import com.galvemex.remotesupport.model.room.Room
import com.galvemex.remotesupport.model.room.RoomObserver

import java.util.HashMap

/**
 * Implements all four observer interfaces itself and passes this to each bind or register call, so
 * one instance must be used per session.
 */
class RemoteSupportService(
        private val authentication: RSAuthentication,
        private val room: Room,
        private val conference: Conference,
        private val fitting: Fitting,
        private val configuration: RSConfiguration
) : RoomObserver, ConferenceDelegate, FittingObserver, ConferenceAudioVideoObserver {

    private val observers: MutableList<RemoteSupportObserver> = mutableListOf()
    /**
     * Last published status. updateWithError compares against it so observers hear only real
     * changes.
     */
    private var status: RemoteSupportStatus = RemoteSupportStatus(STOPPED, null)

    /**
     * Each binding flag holds the return value of the last bind or unbind call for that component.
     * updateWithError picks its branch from these flags, and posted callbacks re-check them when
     * they run.
     */
    private var didBindRoom: Boolean = false
    private var didBindConference: Boolean = false
    private var didBindFitting: Boolean = false
    /**
     * True only while conference.bindDelegate is executing, so an updateWithError run inside that
     * call returns early instead of computing a status.
     */
    private var bindingConference: Boolean = false
    private var didRegisterAudioVideo: Boolean = false

    private var hcpInfo: HcpInfo? = null
    private var roomState: GeneralStatus.GeneralState = GeneralStatus.GeneralState.STOPPED
    /**
     * Nullable because the conference can report a null state, which the status mapping treats as
     * STOPPED.
     */
    private var conferenceState: GeneralStatus.GeneralState? = GeneralStatus.GeneralState.STOPPED
    /**
     * Its setters return whether the value changed, and the setters below send the info to the
     * room only on a change.
     */
    private val connectionInformation: ConnectionInfo = ConnectionInfo()

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * A second registration of the same observer returns true without re-initialising it. A new
     * observer first gets the current status and is kept only if it returns true.
     */
    fun registerObserver(observer: RemoteSupportObserver): Boolean {
        if (observers.contains(observer))
            return true
        if (observer.initializeRemoteSupportStatus(status)) {
            observers.add(observer)
            return true
        }
        return false
    }

    fun unregisterObserver(observer: RemoteSupportObserver): Boolean {
        return observers.remove(observer)
    }

    /**
     * Does nothing while the room is already bound. The status is reset to STOPPED without
     * notifying observers, and the ids are cleared before the new lists are applied.
     */
    fun startWithIds(rendezvousIds: List<String>, subscriptionIds: List<String>) {
        if (!didBindRoom) {
            status = RemoteSupportStatus(STOPPED, null)
            room.resetIds()
            room.setRendezvousIds(rendezvousIds)
            room.setSubscriptionIds(subscriptionIds)
            didBindRoom = room.bindObserver(this)
        }
    }

    /**
     * Only acts while the room is bound. Unbinding the room makes later updates use the conference
     * branch of updateWithError.
     */
    fun acceptHcpWithView(view: ViewGroup) {
        if (didBindRoom) {
            didBindRoom = room.unbindObserver(this)
            if (!didBindConference) {
                bindingConference = true
                didBindConference = conference.bindDelegate(this, view)
                bindingConference = false
            }
            if (!didRegisterAudioVideo) {
                didRegisterAudioVideo = conference.registerAudioVideoObserver(this)
            }
        }
    }

    /**
     * Cleanup runs immediately. The status is recomputed in a later main-looper message, after all
     * unbinds have been applied.
     */
    fun stop() {
        cleanup()
        handler.post(object : Runnable {
            override fun run() {
                updateWithError(null)
            }
        })
    }

    fun setToken(token: String) {
        authentication.setToken(token)
    }

    fun resetTokenWithError(error: RemoteSupportError?) {
        authentication.resetToken(error)
    }

    /**
     * WWAN reports its technology string, or "unknown" if none. WiFi reports "WIFI", and anything
     * else reports "unknown".
     */
    fun setInternetReachability(status: InternetReachabilityStatus) {
        val type: String = when (status.reachability) {
            InternetReachability.ViaWWAN -> status.technology ?: "unknown"
            InternetReachability.ViaWiFi -> "WIFI"
            else -> "unknown"
        }
        val didChange = connectionInformation.setConnectionType(type)
        if (didChange) {
            sendConnectionInfromation()
        }
    }

    fun setConnectionStrength(connectionStrength: Double) {
        val didChange = connectionInformation.setConnectionStrength(connectionStrength)
        if (didChange) {
            sendConnectionInfromation()
        }
    }

    fun setBatteryStatus(status: Double) {
        val didChange = connectionInformation.setBatteryStatus(status)
        if (didChange) {
            sendConnectionInfromation()
        }
    }

    fun setConnectionStrengthAndBatteryStatus(connectionStrength: Double, batteryStatus: Double) {
        // Both setters run before the check, so the battery value is stored even when the strength
        // already changed; || alone would skip the second call.
        val strengthChanged = connectionInformation.setConnectionStrength(connectionStrength)
        val batteryChanged = connectionInformation.setBatteryStatus(batteryStatus)
        if (strengthChanged || batteryChanged) {
            sendConnectionInfromation()
        }
    }

    fun setApplicationInBackground(applicationInBackground: Boolean) {
        val backgroundChanged = connectionInformation.setIsAppInBackground(applicationInBackground)
        // A backgrounded app is also reported with video muted, and returning to the foreground
        // reports video unmuted.
        val videoMutedChanged = connectionInformation.setIsVideoMuted(applicationInBackground)
        if (backgroundChanged || videoMutedChanged) {
            sendConnectionInfromation()
        }
    }

    //region Observe Room
    override fun initializeRoomState(generalState: GeneralStatus.GeneralState?, authenticationToken: String?, roomId: String?, roomType: RoomType?, payload: Any?, info: HashMap<String, String>?): Boolean {
        // Runs synchronously during binding, but the status update is posted so it happens after
        // bindObserver returns and didBindRoom is set.
        roomState = generalState ?: GeneralStatus.GeneralState.STOPPED
        hcpInfo = hcpInfo(info)
        handler.post(object : Runnable {
            override fun run() {
                updateWithError(null)
            }
        })
        return true
    }

    override fun didChangeRoomState(generalState: GeneralStatus.GeneralState?, authenticationToken: String?, roomId: String?, roomType: RoomType?, payload: Any?, info: HashMap<String, String>?, error: RemoteSupportError?) {
        handler.post(object : Runnable {
            override fun run() {
                // Checked when the message runs, not when the callback arrives.
                if (didBindRoom) {
                    roomState = generalState ?: GeneralStatus.GeneralState.STOPPED
                    hcpInfo = hcpInfo(info)
                    updateWithError(error)
                }
            }
        })
    }
    //endregion

    //region Observe Conference
    override fun initializeConferenceState(generalState: GeneralStatus.GeneralState?): Boolean {
        // Unlike the other state callbacks, this one updates the status synchronously. If
        // bindDelegate is still running, bindingConference makes that update return early.
        conferenceState = generalState
        updateWithError(null)
        return true
    }

    override fun conferenceStateDidChange(generalState: GeneralStatus.GeneralState?, error: RemoteSupportError?) {
        handler.post(object : Runnable {
            override fun run() {
                if (didBindConference) {
                    conferenceState = generalState
                    updateWithError(error)
                }
            }
        })
    }
    //endregion

    //region Observe AudioVideo
    override fun didChangeAudioState(audioState: ConferenceAudioVideoObserver.State?, localVideoViewRectOnWindow: Rect?) {
        handler.post(object : Runnable {
            override fun run() {
                if (didRegisterAudioVideo) {
                    // Only the MUTED state counts as muted; null and any other state count as
                    // unmuted.
                    val didChange = connectionInformation.setIsAudioMuted(mapMuteState(audioState))
                    if (didChange) {
                        sendConnectionInfromation()
                    }
                }
            }
        })
    }

    override fun didChangeVideoState(videoState: ConferenceAudioVideoObserver.State?, localVideoViewRectOnWindow: Rect?) {
        handler.post(object : Runnable {
            override fun run() {
                if (didRegisterAudioVideo) {
                    val didChange = connectionInformation.setIsVideoMuted(mapMuteState(videoState))
                    if (didChange) {
                        sendConnectionInfromation()
                    }
                }
            }
        })
    }

    /**
     * Seeds both mute flags at registration and sends the info once if either differs from the
     * stored value.
     */
    override fun initialize(audioState: ConferenceAudioVideoObserver.State?, videoState: ConferenceAudioVideoObserver.State?, localVideoViewRectOnWindow: Rect?): Boolean {
        val audioMutedChanged = connectionInformation.setIsAudioMuted(mapMuteState(audioState))
        val videoMutedChanged = connectionInformation.setIsVideoMuted(mapMuteState(videoState))
        if (audioMutedChanged || videoMutedChanged) {
            sendConnectionInfromation()
        }
        return true
    }

    private fun mapMuteState(state: ConferenceAudioVideoObserver.State?): Boolean {
        return state == ConferenceAudioVideoObserver.State.MUTED
    }
    //endregion

    //region Observe Fitting
    override fun initializeFittingState(generalState: GeneralStatus.GeneralState?): Boolean {
        // Fitting state is accepted but not used in the status.
        return true
    }
    override fun didChangeFittingState(generalState: GeneralStatus.GeneralState?, error: RemoteSupportError?) {
    }
    //endregion

    //region Support methods
    private fun hcpInfo(info: HashMap<String, String>?): HcpInfo? {
        // Names are dropped only when the anonymous entry is exactly "true". For example,
        // {"PRESENCE_INFO_IS_ANONYMOUS":"true","PRESENCE_INFO_FIRST_NAME":"A"} gives null names
        // but keeps the session id and image URL.
        return if (info == null) {
            null
        } else {
            var firstName: String? = null
            var lastName: String? = null
            val isAnonymous = info["PRESENCE_INFO_IS_ANONYMOUS"]
            if (isAnonymous != "true") {
                firstName = info["PRESENCE_INFO_FIRST_NAME"]
                lastName = info["PRESENCE_INFO_LAST_NAME"]
            }
            val sessionId = info["PRESENCE_INFO_SESSION_ID"]
            val imageUrl = info["PRESENCE_INFO_IMAGE_URL"]
            HcpInfo(firstName, lastName, sessionId, imageUrl)
        }
    }

    /**
     * With an error, it clears the HCP info, unbinds everything and notifies every observer with
     * STOPPED and the error, even if the status was already STOPPED. Without an error, the state
     * comes from the room while it is bound, otherwise from the conference.
     */
    private fun updateWithError(error: RemoteSupportError?) {
        if (error != null) {
            hcpInfo = null
            status = RemoteSupportStatus(STOPPED, hcpInfo)
            cleanup()
            for (observer in observers) {
                observer.didChangeRemoteSupportStatus(status, error)
            }
        } else {
            val remoteSupportState: RemoteSupportState
            val hcpInfo: HcpInfo?
            if (didBindRoom) {
                when (roomState) {
                    GeneralStatus.GeneralState.STARTING -> {
                        // For example, a room STARTED state gives CALLING_HCP with the cached HCP
                        // info, while STARTING gives LOOKING_FOR_HCP with no info.
                        remoteSupportState = LOOKING_FOR_HCP
                        hcpInfo = null
                    }
                    GeneralStatus.GeneralState.STARTED -> {
                        remoteSupportState = CALLING_HCP
                        hcpInfo = this.hcpInfo
                    }
                    GeneralStatus.GeneralState.STOPPING,
                    GeneralStatus.GeneralState.STOPPED -> {
                        remoteSupportState = STOPPED
                        hcpInfo = null
                    }
                }
            } else if (didBindConference) {
                // A null conference state is caught here. The null branch of the when below
                // repeats the same mapping.
                if (conferenceState == null) {
                    remoteSupportState = STOPPED
                    hcpInfo = null
                } else when (conferenceState) {
                    GeneralStatus.GeneralState.STARTING -> {
                        remoteSupportState = STARTING
                        hcpInfo = this.hcpInfo
                    }
                    GeneralStatus.GeneralState.STARTED -> {
                        remoteSupportState = CONFERENCE
                        hcpInfo = this.hcpInfo
                    }
                    GeneralStatus.GeneralState.STOPPING -> {
                        remoteSupportState = STOPPING
                        hcpInfo = null
                    }
                    GeneralStatus.GeneralState.STOPPED,
                    null -> {
                        remoteSupportState = STOPPED
                        hcpInfo = null
                    }
                }
                // Fitting is bound on entering STARTED and unbound on any other conference state.
                // The flags keep repeated updates from binding twice.
                if (conferenceState == GeneralStatus.GeneralState.STARTED) {
                    if (!didBindFitting) {
                        didBindFitting = fitting.bindObserver(this)
                    }
                } else {
                    if (didBindFitting) {
                        didBindFitting = fitting.unbindObserver(this)
                    }
                }
            } else {
                // Skip updates while the conference delegate is being bound
                if (bindingConference) {
                    return
                }
                // With nothing bound, the state is STOPPED but the last cached HCP info is kept.
                remoteSupportState = STOPPED
                hcpInfo = this.hcpInfo
            }

            val status = RemoteSupportStatus(remoteSupportState, hcpInfo)
            // RemoteSupportStatus is a data class, so this compares state and hcpInfo by value.
            if (status != this.status) {
                this.status = status
                for (observer in observers) {
                    observer.didChangeRemoteSupportStatus(status, null)
                }
            }
        }
    }

    /**
     * Releases components in reverse order of binding: fitting, audio/video, conference, then
     * room. Each one is released only if its flag is set.
     */
    private fun cleanup() {
        if (didBindFitting) {
            didBindFitting = fitting.unbindObserver(this)
        }
        if (didRegisterAudioVideo) {
            didRegisterAudioVideo = conference.unregisterAudioVideoObserver(this)
        }
        if (didBindConference) {
            didBindConference = conference.unbindDelegate(this)
        }
        if (didBindRoom) {
            didBindRoom = room.unbindObserver(this)
        }
    }

    /**
     * Sends the whole accumulated connection info, not just the field that changed.
     */
    private fun sendConnectionInfromation() {
        room.sendConnectionInfo(connectionInformation)
    }
    //endregion

}
