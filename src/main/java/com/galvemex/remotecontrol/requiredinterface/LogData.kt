/*
 * Holds a mutable key and value string, and data-class equality and hashing use both fields.
 */
package com.galvemex.remotecontrol.requiredinterface

data class LogData(
var key: String,
var value: String
)
