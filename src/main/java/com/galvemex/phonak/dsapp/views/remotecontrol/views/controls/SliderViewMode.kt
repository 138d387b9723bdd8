/*
 * Chooses between one combined slider and separate left and right sliders.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

enum class SliderViewMode {
    COMBINED,
    INDIVIDUAL
}
