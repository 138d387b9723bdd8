/*
 * Holds one authentication token and reports it to observers as the delegate of an active/passive
 * observer model. setToken and resetToken change the token and push an update, and resetToken
 * passes an error along. initialize and notify map the general state to an authentication state,
 * and only STARTED carries the token. Start counts as done once a token exists, and stop counts as
 * done once it is cleared.
 */
package com.galvemex.remotesupport.model.authentication

import com.galvemex.remotesupport.common.dto.GeneralStatus
import com.galvemex.remotesupport.common.error.RemoteSupportError
import com.galvemex.remotesupport.model.activepassiveobserver.RSActivePassiveObserverModel

open class RSAuthentication(
    model: RSActivePassiveObserverModel<RSAuthenticationObserver>? = null
) : RSActivePassiveObserverModel.Delegate<RSAuthenticationObserver> {

    /**
     * Uses the injected model if one is given; otherwise it builds one with this object as its
     * delegate.
     */
    private val model_: RSActivePassiveObserverModel<RSAuthenticationObserver> =
        model ?: RSActivePassiveObserverModel(this, "Authentication")

    open fun bindObserver(observer: RSAuthenticationObserver): Boolean {
        return model_.bind(observer)
    }

    /**
     * Unregisters only: the observer stays bound, so the model does not stop and keeps the token,
     * which is set once per sign-in, for the observer's next bind (the next call).
     */
    open fun unbindObserver(observer: RSAuthenticationObserver): Boolean {
        return model_.unregister(observer)
    }

    private var authenticationToken: String? = null

    fun setToken(token: String) {
        authenticationToken = token
        // The token is stored before the update, so a notify triggered by it reads the new value.
        model_.update(null)
    }


    fun resetToken(error: RemoteSupportError?) {
        authenticationToken = null
        model_.update(error)
    }

    override fun initialize(observer: RSAuthenticationObserver?, generalState: GeneralStatus.GeneralState?): Boolean {
        // Returns false when there is no state, so nothing is initialized.
        if (generalState == null) {
            return false
        }

        val (state, token) = when (generalState) {
            GeneralStatus.GeneralState.STARTING -> RSAuthenticationState.STARTING to null
            // Only STARTED exposes the token; every other state gives observers null, even while a
            // token is held.
            GeneralStatus.GeneralState.STARTED -> RSAuthenticationState.STARTED to authenticationToken
            GeneralStatus.GeneralState.STOPPING -> RSAuthenticationState.STOPPING to null
            GeneralStatus.GeneralState.STOPPED -> RSAuthenticationState.STOPPED to null
        }
        observer?.initializeAuthenticationState(state, token)
        return true
    }

    override fun didChange(generalState: GeneralStatus.GeneralState?) {

    }

    override fun starting(): RemoteSupportError? = null

    override fun stopping() {
        // Clearing the token here is what makes allStopped return true.
        authenticationToken = null
    }

    override fun getStoppingDelayMs(): Int = 0

    override fun allStarted(): Boolean {
        // Start is reached once setToken has stored a token.
        return authenticationToken != null
    }

    override fun allStopped(): Boolean {
        return authenticationToken == null
    }


    override fun notify(observer: RSAuthenticationObserver?, generalState: GeneralStatus.GeneralState?, error: RemoteSupportError?) {
        if (generalState == null) {
            return
        }

        val (state, token) = when (generalState) {
            GeneralStatus.GeneralState.STARTING -> RSAuthenticationState.STARTING to null
            GeneralStatus.GeneralState.STARTED -> RSAuthenticationState.STARTED to authenticationToken
            GeneralStatus.GeneralState.STOPPING -> RSAuthenticationState.STOPPING to null
            GeneralStatus.GeneralState.STOPPED -> RSAuthenticationState.STOPPED to null
        }
        observer?.didChangeAuthenticationState(state, token, error)
    }
}
