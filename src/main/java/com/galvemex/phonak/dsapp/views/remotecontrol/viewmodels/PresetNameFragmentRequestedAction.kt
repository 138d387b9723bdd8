/*
 * Fits wherever a (CustomPresetEditViewModel) -> Unit is expected; the argument is ignored.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

/**
 * No-op callback.
 */
internal object PresetNameFragmentRequestedAction : (CustomPresetEditViewModel) -> Unit {
    override fun invoke(it: CustomPresetEditViewModel) {
    }
}
