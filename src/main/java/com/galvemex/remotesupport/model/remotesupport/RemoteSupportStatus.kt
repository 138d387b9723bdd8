package com.galvemex.remotesupport.model.remotesupport

/**
 * Container for status information.
 */
data class RemoteSupportStatus(
        /**
         * State of the Conversation with an HCP.
         */
        val state: RemoteSupportState,
        /**
         * Information about the HCP.
         */
        val hcpInfo: HcpInfo?
) {
    /**
     * Here super is Any, so the text starts with the class name and hash code, not the generated
     * data-class form.
     */
    override fun toString(): String = super.toString() + " state: " + state + ", hcpInfo: " + hcpInfo
}
