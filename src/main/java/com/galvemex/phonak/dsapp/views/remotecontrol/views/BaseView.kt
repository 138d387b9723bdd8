/*
 * Declares a view contract that receives a changed list of properties.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

interface BaseView<T> {

    fun onViewModelChanged(properties: List<T>)

}
