package com.galvemex.mobilecore;

/** The device identity serializer handed to the core. */
public class DeviceIdentitySerializerImpl implements DeviceIdentitySerializer {
}
