/*
 * Accepts a connection state only when it is ERROR or PAIRED; null and every other state are
 * rejected.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState

internal object ConnectionStateFilter : (ConnectionState?) -> Boolean {
    override fun invoke(value: ConnectionState?): Boolean {
        return value == ConnectionState.ERROR || value == ConnectionState.PAIRED
    }
}
