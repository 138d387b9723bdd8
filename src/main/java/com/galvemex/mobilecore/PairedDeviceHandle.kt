package com.galvemex.mobilecore

/** Handle the core gives a paired device. */
typealias PairedDeviceHandle = String
