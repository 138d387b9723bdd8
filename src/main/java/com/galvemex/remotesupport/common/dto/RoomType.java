package com.galvemex.remotesupport.common.dto;

/**
 * Kind of room a client id names: one of a subscription or one of a rendezvous id.
 */
public enum RoomType {
    SUBSCRIPTION,
    RENDEZVOUS
}
