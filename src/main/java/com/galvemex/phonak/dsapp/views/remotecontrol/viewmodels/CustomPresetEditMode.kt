/*
 * Tells whether a custom preset is being added or an existing one updated.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

enum class CustomPresetEditMode {
    ADD,
    UPDATE,
}
