package com.galvemex.remotecontrol.interfacemodel.features.exceptionlog

/**
 * One exception log entry. The boot cycle ID together with the time since boot places the
 * exception within a boot. Only the exception field is typed; the other codes stay raw numbers.
 */
data class ExceptionLogItemInfo(

    /**
     * Sequence number of the log item.
     */
    val logItemSequenceNumber: Long,

    /**
     * Sequence number of the boot when the exception occurred
     */
    val bootCycleId: Long,

    /**
     * Time since boot
     */
    val timeSinceBoot: Long,

    /**
     * Boot Level
     */
    val bootLevel: Short,


    /**
     * Task ID
     */
    val taskId: Short,
    /**
     * OS Error
     */
    val osError: Short,

    /** Exception ID as defined in DeviceObjectErrorCode */
    val exception: DeviceObjectErrorCode,

    /**
     * DSP Error Status
     */
    val dspErrorStatus: Long,

    /**
     * Shannon System Error Class
     */
    val shannonSysErrorClass: Short,

    /**
     * Shannon System Error Code
     */
    val shannonSysErrorCode: Short,
    /**
     * Shannon System Error Parameter
     */
    val shannonSysErrorParam: Int
)
