package com.galvemex.remotecontrol.interfacemodel.features.exceptionlog

/**
 * Chunk of a large binary blob received on the exception log.
 */
data class ExceptionLogBlobChunkInfo(
    var chunks: List<Short>
)
