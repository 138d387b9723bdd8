package com.galvemex.mobilecore;

/** A remote Bluetooth device identified by its address. */
public class DeviceIdentityImpl implements DeviceIdentity {
    private final String address;

    public DeviceIdentityImpl(String address) {
        this.address = address;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
