/*
 * One of three side choices: left, right or both.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

enum class Side { LEFT, RIGHT, BOTH }
