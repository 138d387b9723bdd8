package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import androidx.annotation.DrawableRes

/**
 * Program representation.
 *
 * @param name program name
 * @param value value to select program
 * @param image icon
 */
data class Program(val name: String, var value: Float, @DrawableRes val image: Int?)
