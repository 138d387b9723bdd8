package com.galvemex.remotecontrol.interfacemodel.features.exceptionlog

/**
 * Exception id of an exception log item.
 */
enum class DeviceObjectErrorCode
