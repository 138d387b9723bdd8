package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

/**
 * Specifies the trackable properties that can be observed on a RemoteControlViewModel object.
 */
enum class RemoteControlViewModelTrackableProperty {
    /**
     * The property that specifies whether preset activation is allowed (true), or not (false).
     */
    PRESET_ACTIVATION_ENABLED,

    /**
     * The property that specifies whether user can interact with the volume control.
     */
    ACTIVE_PRESET_VOLUME_CONTROL_ENABLED,

    /**
     * The property that specifies whether user can interact with the preset adjustment.
     */
    ACTIVE_PRESET_ADJUSTMENT_ENABLED,

    /**
     * The property that specifies what presets are available.
     */
    PRESETS,

    /**
     * The property that specifies the active preset index.
     */
    ACTIVE_PRESET_INDEX,

    /**
     * The property that specifies the active preset volume.
     */
    ACTIVE_PRESET_VOLUME,

    /**
     * The property that specifies the active preset mode.
     */
    ACTIVE_PRESET_MODE,

    /**
     * The property that specifies the active preset mute.
     */
    ACTIVE_PRESET_MUTE,

    /**
     * The property that specifies the templates the active preset consists of.
     */
    ACTIVE_PRESET_MODIFIER_TEMPLATES,

    /**
     * The property that specifies the selected modifier-template.
     */
    ACTIVE_PRESET_SELECTED_MODIFIER_TEMPLATE,

    /**
     * The property that specifies the connectivity state of the hearing instruments.
     */
    HI_CONNECTION_STATE,

    /**
     * The property that specifies the battery state of the hearing instruments.
     */
    HI_BATTERY_STATE,

    /**
     * These are error text properties: one for a popup message and one shown inline.
     */
    POPUP_ERROR_MESSAGE, INLINE_ERROR_MESSAGE
}
