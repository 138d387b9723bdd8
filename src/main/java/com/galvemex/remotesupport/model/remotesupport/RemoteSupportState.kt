package com.galvemex.remotesupport.model.remotesupport

/**
 * State of the Conversation with an HCP.
 */
enum class RemoteSupportState {
    /**
     * Not started.
     */
    STOPPED,
    /**
     * Looking for an HCP.
     */
    LOOKING_FOR_HCP,
    /**
     * Calling an looked up HCP.
     */
    CALLING_HCP,
    /**
     * Starting a conversation with an HCP.
     */
    STARTING,
    /**
     * Conversation with an HCP is ongoing.
     */
    CONFERENCE,
    /**
     * Conversation with an HCP is stopping.
     */
    STOPPING
}
