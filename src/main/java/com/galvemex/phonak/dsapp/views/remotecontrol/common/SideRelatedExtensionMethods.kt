/*
 * Gives an Individual view: an Individual passes through unchanged, and a Combined is converted
 * with split.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common

import com.galvemex.remotecontrol.interfacemodel.common.SideRelated

fun <T> SideRelated<@UnsafeVariance T>.ensureIndividual(): SideRelated.Individual<T> =
  when (this) {
    is SideRelated.Individual -> this
    is SideRelated.Combined -> split()
  }
