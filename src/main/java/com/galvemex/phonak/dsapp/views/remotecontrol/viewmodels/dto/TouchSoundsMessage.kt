/*
 * Resource ids for the touch-sounds message's title, body and button.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

data class TouchSoundsMessage(val titleId: Int, val messageId: Int, val buttonTextId: Int)
