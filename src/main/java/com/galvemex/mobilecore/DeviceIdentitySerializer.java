package com.galvemex.mobilecore;

/** Stores and restores device identities for the core, which alone calls it. */
public interface DeviceIdentitySerializer {
}
