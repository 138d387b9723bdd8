/*
 * Reads the muted flag from a MuteState, for use where a selector function is expected.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState

private object MuteStateSelector : (MuteState) -> Boolean {
    override fun invoke(it: MuteState): Boolean = it.muted
}
