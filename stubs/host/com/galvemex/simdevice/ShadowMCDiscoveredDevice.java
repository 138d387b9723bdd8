// Stand-in for the native side of MCDiscoveredDevice.CppProxy (native library MobileCoreJni): a
// discovered device answers its getters from the simulated aid it was made for, and its label with
// the product name the core looked up.
package com.galvemex.simdevice;

import com.galvemex.mobilecore.MCDiscoveredDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.galvemex.mobilecore.MCDiscoveredDevice$CppProxy", isInAndroidSdk = false)
public class ShadowMCDiscoveredDevice {
    /**
     * The references handed out are counter values starting at 1, not addresses of native objects,
     * so they only tell the proxies apart.
     */
    private static final AtomicLong nextRef = new AtomicLong(1);

    SimHearingAids.Aid aid;
    String label;

    /** A native device object for the given aid, as the core hands it to the Java side. */
    static MCDiscoveredDevice of(SimHearingAids.Aid aid, String label) {
        try {
            Class<?> proxyClass = Class.forName("com.galvemex.mobilecore.MCDiscoveredDevice$CppProxy");
            MCDiscoveredDevice device = (MCDiscoveredDevice) ReflectionHelpers.callConstructor(proxyClass,
                    ReflectionHelpers.ClassParameter.from(long.class, nextRef.getAndIncrement()));
            ShadowMCDiscoveredDevice shadow = Shadow.extract(device);
            shadow.aid = aid;
            shadow.label = label;
            return device;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static SimHearingAids.Aid aidOf(MCDiscoveredDevice device) {
        return device == null ? null : ((ShadowMCDiscoveredDevice) Shadow.extract(device)).aid;
    }

    /**
     * This does nothing here, whereas the native method releases the object behind nativeRef; no
     * native object exists, so each shadow keeps its aid and label until the proxy is garbage
     * collected.
     */
    @Implementation
    protected void nativeDestroy(long nativeRef) {
    }

    @Implementation
    protected String native_getBluetoothName(long nativeRef) {
        return aid.bluetoothName;
    }

    @Implementation
    protected String native_getSerialNumber(long nativeRef) {
        return aid.serialNumber;
    }

    @Implementation
    protected int native_getMainBrand(long nativeRef) {
        return 1;
    }

    @Implementation
    protected int native_getPrivateLabel(long nativeRef) {
        return 0;
    }

    @Implementation
    protected String native_getDeviceLabel(long nativeRef) {
        return label;
    }

    @Implementation
    protected int native_getDeviceOptions(long nativeRef) {
        return 0;
    }

    @Implementation
    protected String native_getProductId(long nativeRef) {
        return SimHearingAids.PRODUCT_ID;
    }

    @Implementation
    protected int native_getFittingSide(long nativeRef) {
        return aid.side;
    }

    @Implementation
    protected int native_getSamMajorVersion(long nativeRef) {
        return 1;
    }

    @Implementation
    protected int native_getSamMinorVersion(long nativeRef) {
        return 0;
    }

    @Implementation
    protected int native_getFittingType(long nativeRef) {
        return 1;
    }

    @Implementation
    protected String native_getContraSerialNumber(long nativeRef) {
        return aid.contraSerialNumber;
    }

    @Implementation
    protected Integer native_getBinauralGroupId(long nativeRef) {
        return null;
    }

    @Implementation
    protected int native_getDistributor(long nativeRef) {
        return 1;
    }

    @Implementation
    protected int native_getHearingSystemType(long nativeRef) {
        return 0;
    }
}
