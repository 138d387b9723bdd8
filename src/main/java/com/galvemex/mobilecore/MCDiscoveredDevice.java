/*
 * Describes one Bluetooth device reported by discovery as read-only attributes such as names,
 * serial numbers, brand and label codes, fitting data, version numbers and a group id.
 * MCBridge.pair takes it, and MCCallback and MCConnectionObserver pass it in their discovery,
 * pairing and connect-success callbacks. The nested CppProxy implements it over a native handle:
 * every getter asks the native object again and no Java-side copy is kept, while the handle is
 * released once through the same destroy-once guard the bridge proxy uses.
 */
package com.galvemex.mobilecore;

import java.util.concurrent.atomic.AtomicBoolean;

public interface MCDiscoveredDevice {
    String getBluetoothName();

    String getSerialNumber();

    int getMainBrand();

    int getPrivateLabel();

    String getDeviceLabel();

    int getDeviceOptions();

    String getProductId();

    int getFittingSide();

    int getSamMajorVersion();

    int getSamMinorVersion();

    int getFittingType();

    String getContraSerialNumber();

    Integer getBinauralGroupId();

    int getDistributor();

    int getHearingSystemType();

    /**
     * Native-backed implementation; its constructor is private, so instances are made by native
     * code, and each getter reads from the native object on every call with nothing cached here.
     */
    final class CppProxy implements MCDiscoveredDevice {
        /**
         * Non-zero handle of the native device object, passed to every native getter.
         */
        private final long nativeRef;
        /**
         * Guards the native release so it happens at most once, whether from an explicit destroy
         * or from finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Rejects a zero handle so no proxy is built without a native object to read from.
            if(nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            } else {
                this.nativeRef = nativeRef;
            }
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // The atomic swap lets only the first of several destroy calls, from any thread, reach
            // nativeDestroy.
            if(!this.destroyed.getAndSet(true)) {
                this.nativeDestroy(this.nativeRef);
            }

        }

        public String getBluetoothName() {
            return this.native_getBluetoothName(this.nativeRef);
        }

        private native String native_getBluetoothName(long nativeRef);

        public String getSerialNumber() {
            return this.native_getSerialNumber(this.nativeRef);
        }

        private native String native_getSerialNumber(long nativeRef);

        public int getMainBrand() {
            return this.native_getMainBrand(this.nativeRef);
        }

        private native int native_getMainBrand(long nativeRef);

        public int getPrivateLabel() {
            return this.native_getPrivateLabel(this.nativeRef);
        }

        private native int native_getPrivateLabel(long nativeRef);

        public String getDeviceLabel() {
            return this.native_getDeviceLabel(this.nativeRef);
        }

        private native String native_getDeviceLabel(long nativeRef);

        public int getDeviceOptions() {
            return this.native_getDeviceOptions(this.nativeRef);
        }

        private native int native_getDeviceOptions(long nativeRef);

        public String getProductId() {
            return this.native_getProductId(this.nativeRef);
        }

        private native String native_getProductId(long nativeRef);

        public int getFittingSide() {
            return this.native_getFittingSide(this.nativeRef);
        }

        private native int native_getFittingSide(long nativeRef);

        public int getSamMajorVersion() {
            return this.native_getSamMajorVersion(this.nativeRef);
        }

        private native int native_getSamMajorVersion(long nativeRef);

        public int getSamMinorVersion() {
            return this.native_getSamMinorVersion(this.nativeRef);
        }

        private native int native_getSamMinorVersion(long nativeRef);

        public int getFittingType() {
            return this.native_getFittingType(this.nativeRef);
        }

        private native int native_getFittingType(long nativeRef);

        public String getContraSerialNumber() {
            return this.native_getContraSerialNumber(this.nativeRef);
        }

        private native String native_getContraSerialNumber(long nativeRef);

        /**
         * Returns a boxed Integer, unlike the int getters, so the value can be null; unboxing it
         * into an int without a check throws NullPointerException when it is null.
         */
        public Integer getBinauralGroupId() {
            return this.native_getBinauralGroupId(this.nativeRef);
        }

        private native Integer native_getBinauralGroupId(long nativeRef);

        public int getDistributor() {
            return this.native_getDistributor(this.nativeRef);
        }

        private native int native_getDistributor(long nativeRef);

        public int getHearingSystemType() {
            return this.native_getHearingSystemType(this.nativeRef);
        }

        private native int native_getHearingSystemType(long nativeRef);

        /**
         * Runs at garbage collection and frees the native object unless destroy already did.
         */
        protected void finalize() throws Throwable {
            this._djinni_private_destroy();
            super.finalize();
        }
    }
}
