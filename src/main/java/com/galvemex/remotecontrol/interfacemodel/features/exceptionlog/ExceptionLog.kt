package com.galvemex.remotecontrol.interfacemodel.features.exceptionlog

/**
 * @property items List of log items.
 * @property blob The binary blob exception log, split into chunks
 */
data class ExceptionLog(
    val items: List<ExceptionLogItemInfo>,
    val blob: List<ExceptionLogBlobChunkInfo>
)
