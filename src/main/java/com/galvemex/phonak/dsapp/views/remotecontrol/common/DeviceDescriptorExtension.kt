/*
 * Reads the type and version as the first and second semicolon-separated parts of productId.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common

import com.galvemex.mobilecore.DeviceDescriptor

val DeviceDescriptor.type: String
  get() = productId.split(";")[0]

val DeviceDescriptor.version: String
  get() = productId.split(";")[1]
