/*
 * Shows the left and right remote-control connection state as a label, a description, a retry
 * button and a progress indicator, then hides these after a delay. It also starts monitoring reads
 * of HiState and wearing time, and forwards their results to the uploader. init must run before
 * anything else, because it binds the lateinit views. Each updateStatus call first records which
 * sides failed, then sets visibility from those flags, then restarts two coroutine timers on the
 * main dispatcher. When the link is ready, it also triggers the reads, and their callbacks hand
 * the data to the uploader.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView

import com.galvemex.distancesupport.manager.uploader.UploadManager
import com.galvemex.distancesupport.model.factory.Factory as DsFactory
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.buttons.RoundButton
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.WeakRefDelegate
import com.galvemex.phonak.dsapp.views.remotecontrol.common.isOneOf
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.getWearingDate
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.setWearingDate
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Side
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotesupport.model.factory.Factory
import com.galvemex.remotesupport.model.monitoring.ReadHiStateJsonCallback
import com.galvemex.remotesupport.model.monitoring.ReadWearingTimeJsonCallback

import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RemoteControlConnectionStatus(
    private val leftRetryClickListener: View.OnClickListener,
    private val rightRetryClickListener: View.OnClickListener
) : ReadHiStateJsonCallback, ReadWearingTimeJsonCallback {
    /**
     * Each ready update cancels and replaces this job, so only the most recently scheduled full
     * hide runs.
     */
    internal var hideConnectionStateJob: Job? = null
    internal var hideStatusKeepRetryJob: Job? = null
    /**
     * Set in the ready branch of updateStatus and reset to a no-op lambda by removeCallbacks.
     */
    internal var hideConnection: (() -> Unit)? = {}
    internal lateinit var connectionProgressStatus: RemoteControlConnectionStatusViewControl
    private lateinit var tvLeftStatus: TextView
    private lateinit var tvRightStatus: TextView
    private lateinit var tvLeftDescription: TextView
    private lateinit var tvRightDescription: TextView
    private lateinit var btnLeftRetry: RoundButton
    private lateinit var btnRightRetry: RoundButton
    /**
     * Held through WeakRefDelegate. When it is null, descriptions fall back to an empty string and
     * sendWearingTime does nothing.
     */
    private var context: Context? by WeakRefDelegate(null)
    /**
     * Limits readHiStateJson to one request per ready period. The non-ready branch of updateStatus
     * clears it so the next ready transition reads again.
     */
    internal var hiStateRead: Boolean = false
    /**
     * True when the left side's last state was ERROR or PAIRED. updateConnectionState sets it, and
     * it decides whether that side keeps only its retry button.
     */
    internal var leftFailed: Boolean = false
    internal var rightFailed: Boolean = false
    private val activityReadout = ActivityReadout()

    companion object {

        // Delay in milliseconds, used by both hide timers.
        private const val HIDE_DELAY = 2000L
        val TAG = RemoteControlConnectionStatus::class.simpleName
    }

    /**
     * The context is taken from the weak reference once, here, so it stays null if the reference
     * was already cleared. The views are lateinit, so calling other methods first throws
     * UninitializedPropertyAccessException.
     */
    fun init(context: WeakReference<Context>, root: View) {
        this.context = context.get()
        connectionProgressStatus = RemoteControlConnectionStatusViewControl().apply {
            init(root)
        }
        tvLeftStatus = root.findViewById(R.id.tv_connection_status_left)
        tvRightStatus = root.findViewById(R.id.tv_connection_status_right)
        tvLeftDescription = root.findViewById(R.id.tv_connection_status_description_left)
        tvRightDescription = root.findViewById(R.id.tv_connection_status_description_right)
        btnLeftRetry = root.findViewById(R.id.btn_connection_status_retry_left)
        btnLeftRetry.setOnClickListener(leftRetryClickListener)
        btnRightRetry = root.findViewById(R.id.btn_connection_status_retry_right)
        btnRightRetry.setOnClickListener(rightRetryClickListener)
    }

    fun updateStatus(status: SideRelated.Individual<out ConnectionState>) {
        status.doIfNeitherNull { connections ->
            updateConnectionState(connections.first, connections.second)
            connectionProgressStatus.show()

            // The flags must be fresh from updateConnectionState. A failed side shows only its
            // retry button; a healthy side shows its label and description. For example, left
            // ERROR and right RC_CONNECTED gives a left retry button plus the right label and
            // description.
            setLeftStatusVisibility(!leftFailed)
            setRightStatusVisibility(!rightFailed)

            // With no failure, any pending partial hide is dropped. Otherwise it restarts, so in
            // the example above the right texts vanish 2 s after the latest update while the left
            // retry button stays.
            if (!leftFailed && !rightFailed) {
                hideStatusKeepRetryJob?.cancel()
            } else {
                // restart the delayed hide of the non-failed side
                hideStatusKeepRetryJob?.takeIf { it.isActive }?.cancel()
                hideStatusKeepRetryJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(HIDE_DELAY)
                    hideStatusAndDescriptionIfFailedButKeepRetry()
                }

            }

            when {
                // Ready means both sides are RC_CONNECTED, or one is NO_DEVICE and the other is
                // RC_CONNECTED.
                status.getBinauralReady() || status.getMonauralReady() -> {

                    hideConnection = {
                        hideStatusAndDescriptionIfFailedButKeepRetry()
                    }

                    // either if connected full binaural or just one side available
                    hideConnectionStateJob?.takeIf { it.isActive }?.cancel()
                    // After HIDE_DELAY this hides the labels, descriptions, retry buttons and
                    // progress for both sides.
                    hideConnectionStateJob = GlobalScope.launch(Dispatchers.Main) {
                        delay(HIDE_DELAY)
                        hideConnectionState()
                    }

                    // Runs on every ready update; the guards inside sendHiState and
                    // sendWearingTime limit the actual reads.
                    sendHiStateWithWearingTime()
                    startActivityReadout()
                }
                else -> {
                    // Leaving the ready state re-arms the HiState read, stops the activity readout
                    // and cancels the pending full hide.
                    hiStateRead = false
                    stopActivityReadout()
                    hideConnectionStateJob?.cancel()
                }
            }
        }
    }


    internal fun startActivityReadout() {
        // intentionally does nothing
    }

    internal fun hideConnectionState() {
        hideLeftStatus()
        hideRightStatus()
        connectionProgressStatus.hide()
    }

    /**
     * Hides only the healthy side's texts, then passes both failure flags to hidePartial so the
     * progress view can keep the failed side visible.
     */
    internal fun hideStatusAndDescriptionIfFailedButKeepRetry() {
        if (!leftFailed) {
            tvLeftStatus.visibility = View.GONE
            tvLeftDescription.visibility = View.GONE
        }
        if (!rightFailed) {
            tvRightStatus.visibility = View.GONE
            tvRightDescription.visibility = View.GONE
        }
        connectionProgressStatus.hidePartial(leftFailed, rightFailed)
    }

    internal fun sendHiStateWithWearingTime() {
        sendHiState()
        sendWearingTime()
    }

    /**
     * The flag is set before the read is requested, so repeated ready updates issue at most one
     * request until it is cleared.
     */
    fun sendHiState() {
        if (!hiStateRead) {
            hiStateRead = true
            Factory.monitoring?.readHiStateJson(this)
        }
    }

    /**
     * Throttles wearing-time reads using the stored wearing date. toHours truncates, so with the
     * last save at 08:00, a call at 19:59 gives 11 h and does nothing, while 20:00 gives 12 h,
     * reads, and stores the new time.
     */
    fun sendWearingTime() {
        context?.let {
            val nowDate = Date(System.currentTimeMillis())
            val diff = nowDate.time - getWearingDate(it)
            if (TimeUnit.MILLISECONDS.toHours(diff) >= 12) {
                Factory.monitoring?.readWearingTimeJson(this)
                setWearingDate(it, nowDate.time)
            }
        }
    }

    /**
     * Forwards the key-value map from the monitoring read to the uploader with no target and
     * HiStateId.NONE.
     */
    override fun readHiStateJsonCompleted(objectsRead: Map<String, String>) {
        DsFactory.instance.uploader.sendHiStates(
            null,
            UploadManager.HiStateId.NONE,
            objectsRead
        )
    }

    override fun readWearingTimeJsonCompleted(objectsRead: Map<String, String>) {
        DsFactory.instance.uploader.sendWearingTimes(objectsRead)
    }

    /**
     * Besides the texts and progress, this sets leftFailed and rightFailed, which updateStatus
     * reads right afterwards for visibility and the hide timers.
     */
    internal fun updateConnectionState(
        leftState: ConnectionState,
        rightState: ConnectionState
    ) {

        with(getProgressAndDescription(leftState)) {
            val progress = first
            val remoteControlDescription = second
            tvLeftStatus.setText(R.string.connection_status_label_left)
            tvLeftDescription.text = remoteControlDescription
            // PAIRED counts as failed alongside ERROR, so a paired but unconnected side also gets
            // a retry button.
            leftFailed = leftState.isOneOf(ConnectionState.ERROR, ConnectionState.PAIRED)
            connectionProgressStatus.setStatus(Side.LEFT, progress)
        }

        with(getProgressAndDescription(rightState)) {
            val progress = first
            val remoteControlDescription = second
            tvRightStatus.setText(R.string.connection_status_label_right)
            tvRightDescription.text = remoteControlDescription
            rightFailed = rightState.isOneOf(ConnectionState.ERROR, ConnectionState.PAIRED)
            connectionProgressStatus.setStatus(Side.RIGHT, progress)
        }
    }

    /**
     * True only when every side is RC_CONNECTED.
     */
    internal fun SideRelated.Individual<out ConnectionState>.getBinauralReady(): Boolean {
        return all { it == ConnectionState.RC_CONNECTED }
    }

    /**
     * NONE does not count here, so NONE with RC_CONNECTED is treated as not ready.
     */
    internal fun SideRelated.Individual<out ConnectionState>.getMonauralReady(): Boolean {
        return any { it == ConnectionState.NO_DEVICE } && any { it == ConnectionState.RC_CONNECTED }
    }

    /**
     * Used for both sides despite the parameter name. Because the when is an exhaustive expression
     * with no else, adding a ConnectionState value will not compile until it is mapped here.
     * CONNECTING and BT_CONNECTED share progress 0 and the same text.
     */
    private fun getProgressAndDescription(rightState: ConnectionState): Pair<Int, String> {
        val status = when (rightState) {
            ConnectionState.CONNECTING -> {
                Pair(
                    0,
                    context?.getString(R.string.rc_connectionstate_connecting)
                        ?: ""
                )
            }
            ConnectionState.BT_CONNECTED -> {
                Pair(
                    0,
                    context?.getString(R.string.rc_connectionstate_connecting)
                        ?: ""
                )
            }
            ConnectionState.RC_CONNECTED -> {
                Pair(
                    1,
                    context?.getString(R.string.rc_connectionstate_connected)
                        ?: ""
                )
            }
            ConnectionState.PAIRED -> {
                Pair(
                    2,
                    context?.getString(R.string.rc_connectionstate_paired)
                        ?: ""
                )
            }
            ConnectionState.ERROR -> {
                Pair(
                    2,
                    context?.getString(R.string.rc_connectionstate_error)
                        ?: ""
                )
            }
            ConnectionState.NO_DEVICE, ConnectionState.NONE -> {
                Pair(
                    4,
                    context?.getString(R.string.rc_connectionstate_nodevice)
                        ?: ""
                )
            }
        }
        return status
    }

    /**
     * success true shows the label and description and hides retry; false does the reverse.
     */
    internal fun setLeftStatusVisibility(success: Boolean) {
        setStatusVisibility(
            tvLeftStatus,
            tvLeftDescription,
            btnLeftRetry,
            success,
            success,
            !success
        )
    }

    /**
     * Hides all three left views regardless of failure; only hideConnectionState calls it.
     */
    private fun hideLeftStatus() {
        setStatusVisibility(tvLeftStatus, tvLeftDescription, btnLeftRetry, false, false, false)
    }

    internal fun setRightStatusVisibility(success: Boolean) {
        setStatusVisibility(
            tvRightStatus,
            tvRightDescription,
            btnRightRetry,
            success,
            success,
            !success
        )
    }

    private fun hideRightStatus() {
        setStatusVisibility(tvRightStatus, tvRightDescription, btnRightRetry, false, false, false)
    }

    /**
     * Each flag maps to VISIBLE or GONE. GONE also removes the view from layout, not just from
     * sight.
     */
    private fun setStatusVisibility(
        tvStatus: TextView,
        tvDescription: TextView,
        btnRetry: RoundButton,
        statusVisibility: Boolean,
        descriptionVisibiblity: Boolean,
        retryVisibility: Boolean
    ) {
        tvStatus.visibility = if (statusVisibility) View.VISIBLE else View.GONE
        tvDescription.visibility = if (descriptionVisibiblity) View.VISIBLE else View.GONE
        val visibility = if (retryVisibility) {
            View.VISIBLE
        } else {
            View.GONE
        }
        btnRetry.visibility = visibility
    }

    /**
     * Delegates to the ActivityReadout instance owned by this object.
     */
    fun stopActivityReadout() {
        Log.d(TAG, "stopActivityReadout()")
        activityReadout.stop()
    }

    /**
     * Cancelling both jobs stops a delayed hide from touching the views later, for example after
     * they are torn down.
     */
    fun removeCallbacks() {
        Handler(Looper.getMainLooper()).removeCallbacks(hideConnection)
        hideConnectionStateJob?.cancel()
        hideStatusKeepRetryJob?.cancel()
        hideConnection = {}
    }
}
