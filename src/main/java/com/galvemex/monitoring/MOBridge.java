/*
 * Exposes a native monitoring engine to Java as an abstract API whose implementation here,
 * CppProxy, forwards every call through JNI to a native object. create passes four Java
 * collaborators to native code (a monitoring delegate, an interactor delegate, an info access
 * point and a timer factory) and returns the bridge built from them. The request methods all
 * return void, so no result comes back to the caller directly. The did* methods pass data such as
 * device states, file bytes, success flags and timer ids into the native object. The native handle
 * is released at most once, either explicitly or on finalization.
 */
package com.galvemex.monitoring;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MOBridge {

    /**
     * Static factory that delegates straight to the native CppProxy.create, so construction, and
     * any checks on the four arguments, happen in native code. The private CppProxy constructor
     * throws if that code supplies a zero handle.
     */
    public static MOBridge create(MOMonitoringDelegate delegate, MOInteractorDelegate interactor, MOInfoAccessPoint infoAccessPoint, MOTimerFactory timerFactory) {
        return CppProxy.create(delegate, interactor, infoAccessPoint, timerFactory);
    }

    public abstract void sendString(String message);

    /**
     * Devices go in as whole MODevice records, while removal takes only a serial number string.
     */
    public abstract void addDevice(MODevice device);

    public abstract void removeDevice(String serialNumber);

    public abstract void removeAllDevices();

    public abstract void readWearingtimeJson();

    public abstract void readSelfTestInfoJson();

    public abstract void readErrorReportingJson();

    public abstract void readBatteryStateJson();

    public abstract void readWearingtime();

    public abstract void readBatterystate();

    public abstract void readAutoonstate();

    public abstract void writeAutoonstate(boolean onState);

    public abstract void readHfpSupportWideBandSpeech();

    public abstract void writeHfpSupportWideBandSpeech(boolean state);

    public abstract void readDoubleTapControl();

    /**
     * The list is sent unchanged to native code. Its element type matches what
     * MOMonitoringDelegate's didReadDoubleTapControl and didWriteDoubleTapControl receive.
     */
    public abstract void writeDoubleTapControl(ArrayList<MODeviceDoubleTapControl> control);

    public abstract void readHistateJson();

    public abstract void readRendezvousId();

    public abstract void readLastReadChargingPeriodSeqNo();

    public abstract void readLastReadIntervalLoggingSeqNo();

    /**
     * Each write takes one list of per-device sequence-number records. MOMonitoringDelegate has a
     * didWrite callback named after each one, and didWriteLastReadSeqNo receives MODeviceResult
     * entries instead of the written type.
     */
    public abstract void writeLastReadChargingPeriodSeqNo(ArrayList<MODeviceLastReadChargingPeriodSeqNo> seqNr);

    public abstract void writeLastReadIntervalLoggingSeqNo(ArrayList<MODeviceLastReadIntervalLoggingSeqNo> seqNr);

    public abstract void writeLastReadSeqNo(ArrayList<MODeviceLastReadSeqNo> seqNr);

    public abstract void readActivityLog(ArrayList<MODeviceActivityLogReadParameter> parameters);

    /**
     * Unlike the other activity-log reads, this one takes only an int chunk size rather than a
     * list of MODeviceActivityLogReadParameter entries.
     */
    public abstract void readFirstActivityLog(int chunkSize);

    public abstract void readChargingPeriodActivityLog(ArrayList<MODeviceActivityLogReadParameter> parameters);

    public abstract void readIntervalLoggingActivityLog(ArrayList<MODeviceActivityLogReadParameter> parameters);

    /**
     * The did* methods run the other way from the requests above. They pass per-device data keyed
     * by serial number into the native object, such as a new MODeviceState, read object messages,
     * file bytes or success flags.
     */
    public abstract void didChangeMonitoringDevice(String serialNumber, MODeviceState deviceState, String info);

    public abstract void didReadSamObjectsOfDevice(String serialNumber, ArrayList<MOObjectMessage> objectMessages);

    public abstract void didWriteSamObjectsOfDevice(String serialNumber, boolean success);

    public abstract void didReadFileOfDevice(String serialNumber, byte[] data);

    public abstract void didWriteFileOfDevice(String serialNumber, boolean success);

    /**
     * Takes an int timer id, the same type that MOInteractorDelegate.startTimer receives.
     */
    public abstract void didElapseTimer(int timerId);

    /**
     * JNI-backed implementation that holds the handle of a native object. Each override passes
     * nativeRef, plus its own arguments unchanged, to a matching private native method.
     */
    private static final class CppProxy extends MOBridge
    {
        /**
         * Opaque native handle, fixed for the life of the proxy; the constructor guarantees it is
         * never zero.
         */
        private final long nativeRef;
        /**
         * Set once the native object has been released, so that nativeDestroy runs at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so instances come only from native code. A zero handle fails here at once
         * instead of being passed to later native calls.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet makes the check and the flag update one atomic step. Repeated calls, or an
            // explicit call racing with finalize, therefore release the native object only once.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        private native void nativeDestroy(long nativeRef);

        @Override
        protected void finalize() throws Throwable
        {
            // Releases the native object when the garbage collector reclaims a proxy that was
            // never destroyed explicitly. Otherwise the flag makes the release a no-op, and
            // super.finalize still runs either way.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Implemented in native code with no Java body; it is the target of MOBridge.create.
         */
        public static native MOBridge create(MOMonitoringDelegate delegate, MOInteractorDelegate interactor, MOInfoAccessPoint infoAccessPoint, MOTimerFactory timerFactory);

        @Override
        public void sendString(String message)
        {
            // The handle goes first so the native side can locate its object; every method below
            // follows the same pattern.
            native_sendString(this.nativeRef, message);
        }
        private native void native_sendString(long _nativeRef, String message);

        @Override
        public void addDevice(MODevice device)
        {
            // The MODevice is passed as one Java object reference rather than split into its
            // fields.
            native_addDevice(this.nativeRef, device);
        }
        private native void native_addDevice(long _nativeRef, MODevice device);

        @Override
        public void removeDevice(String serialNumber)
        {
            native_removeDevice(this.nativeRef, serialNumber);
        }
        private native void native_removeDevice(long _nativeRef, String serialNumber);

        @Override
        public void removeAllDevices()
        {
            native_removeAllDevices(this.nativeRef);
        }
        private native void native_removeAllDevices(long _nativeRef);

        @Override
        public void readWearingtimeJson()
        {
            native_readWearingtimeJson(this.nativeRef);
        }
        private native void native_readWearingtimeJson(long _nativeRef);

        @Override
        public void readSelfTestInfoJson()
        {
            native_readSelfTestInfoJson(this.nativeRef);
        }
        private native void native_readSelfTestInfoJson(long _nativeRef);

        @Override
        public void readErrorReportingJson()
        {
            native_readErrorReportingJson(this.nativeRef);
        }
        private native void native_readErrorReportingJson(long _nativeRef);

        @Override
        public void readBatteryStateJson()
        {
            native_readBatteryStateJson(this.nativeRef);
        }
        private native void native_readBatteryStateJson(long _nativeRef);

        @Override
        public void readWearingtime()
        {
            native_readWearingtime(this.nativeRef);
        }
        private native void native_readWearingtime(long _nativeRef);

        @Override
        public void readBatterystate()
        {
            native_readBatterystate(this.nativeRef);
        }
        private native void native_readBatterystate(long _nativeRef);

        @Override
        public void readAutoonstate()
        {
            native_readAutoonstate(this.nativeRef);
        }
        private native void native_readAutoonstate(long _nativeRef);

        @Override
        public void writeAutoonstate(boolean onState)
        {
            native_writeAutoonstate(this.nativeRef, onState);
        }
        private native void native_writeAutoonstate(long _nativeRef, boolean onState);

        @Override
        public void readHfpSupportWideBandSpeech()
        {
            native_readHfpSupportWideBandSpeech(this.nativeRef);
        }
        private native void native_readHfpSupportWideBandSpeech(long _nativeRef);

        @Override
        public void writeHfpSupportWideBandSpeech(boolean state)
        {
            native_writeHfpSupportWideBandSpeech(this.nativeRef, state);
        }
        private native void native_writeHfpSupportWideBandSpeech(long _nativeRef, boolean state);

        @Override
        public void readDoubleTapControl()
        {
            native_readDoubleTapControl(this.nativeRef);
        }
        private native void native_readDoubleTapControl(long _nativeRef);

        @Override
        public void writeDoubleTapControl(ArrayList<MODeviceDoubleTapControl> control)
        {
            native_writeDoubleTapControl(this.nativeRef, control);
        }
        private native void native_writeDoubleTapControl(long _nativeRef, ArrayList<MODeviceDoubleTapControl> control);

        @Override
        public void readHistateJson()
        {
            native_readHistateJson(this.nativeRef);
        }
        private native void native_readHistateJson(long _nativeRef);

        @Override
        public void readRendezvousId()
        {
            native_readRendezvousId(this.nativeRef);
        }
        private native void native_readRendezvousId(long _nativeRef);

        @Override
        public void readLastReadChargingPeriodSeqNo()
        {
            native_readLastReadChargingPeriodSeqNo(this.nativeRef);
        }
        private native void native_readLastReadChargingPeriodSeqNo(long _nativeRef);

        @Override
        public void readLastReadIntervalLoggingSeqNo()
        {
            native_readLastReadIntervalLoggingSeqNo(this.nativeRef);
        }
        private native void native_readLastReadIntervalLoggingSeqNo(long _nativeRef);

        @Override
        public void writeLastReadChargingPeriodSeqNo(ArrayList<MODeviceLastReadChargingPeriodSeqNo> seqNr)
        {
            native_writeLastReadChargingPeriodSeqNo(this.nativeRef, seqNr);
        }
        private native void native_writeLastReadChargingPeriodSeqNo(long _nativeRef, ArrayList<MODeviceLastReadChargingPeriodSeqNo> seqNr);

        @Override
        public void writeLastReadIntervalLoggingSeqNo(ArrayList<MODeviceLastReadIntervalLoggingSeqNo> seqNr)
        {
            native_writeLastReadIntervalLoggingSeqNo(this.nativeRef, seqNr);
        }
        private native void native_writeLastReadIntervalLoggingSeqNo(long _nativeRef, ArrayList<MODeviceLastReadIntervalLoggingSeqNo> seqNr);

        @Override
        public void writeLastReadSeqNo(ArrayList<MODeviceLastReadSeqNo> seqNr)
        {
            native_writeLastReadSeqNo(this.nativeRef, seqNr);
        }
        private native void native_writeLastReadSeqNo(long _nativeRef, ArrayList<MODeviceLastReadSeqNo> seqNr);

        @Override
        public void readActivityLog(ArrayList<MODeviceActivityLogReadParameter> parameters)
        {
            native_readActivityLog(this.nativeRef, parameters);
        }
        private native void native_readActivityLog(long _nativeRef, ArrayList<MODeviceActivityLogReadParameter> parameters);

        @Override
        public void readFirstActivityLog(int chunkSize)
        {
            // chunkSize is a plain Java int passed with no range check on this side, so zero or
            // negative sizes reach native code unchanged.
            native_readFirstActivityLog(this.nativeRef, chunkSize);
        }
        private native void native_readFirstActivityLog(long _nativeRef, int chunkSize);

        @Override
        public void readChargingPeriodActivityLog(ArrayList<MODeviceActivityLogReadParameter> parameters)
        {
            native_readChargingPeriodActivityLog(this.nativeRef, parameters);
        }
        private native void native_readChargingPeriodActivityLog(long _nativeRef, ArrayList<MODeviceActivityLogReadParameter> parameters);

        @Override
        public void readIntervalLoggingActivityLog(ArrayList<MODeviceActivityLogReadParameter> parameters)
        {
            native_readIntervalLoggingActivityLog(this.nativeRef, parameters);
        }
        private native void native_readIntervalLoggingActivityLog(long _nativeRef, ArrayList<MODeviceActivityLogReadParameter> parameters);

        @Override
        public void didChangeMonitoringDevice(String serialNumber, MODeviceState deviceState, String info)
        {
            // deviceState and info pass as object references; nothing here checks them, so a null
            // info reaches native code as is.
            native_didChangeMonitoringDevice(this.nativeRef, serialNumber, deviceState, info);
        }
        private native void native_didChangeMonitoringDevice(long _nativeRef, String serialNumber, MODeviceState deviceState, String info);

        @Override
        public void didReadSamObjectsOfDevice(String serialNumber, ArrayList<MOObjectMessage> objectMessages)
        {
            native_didReadSamObjectsOfDevice(this.nativeRef, serialNumber, objectMessages);
        }
        private native void native_didReadSamObjectsOfDevice(long _nativeRef, String serialNumber, ArrayList<MOObjectMessage> objectMessages);

        @Override
        public void didWriteSamObjectsOfDevice(String serialNumber, boolean success)
        {
            native_didWriteSamObjectsOfDevice(this.nativeRef, serialNumber, success);
        }
        private native void native_didWriteSamObjectsOfDevice(long _nativeRef, String serialNumber, boolean success);

        @Override
        public void didReadFileOfDevice(String serialNumber, byte[] data)
        {
            // The byte array reference is handed to native code as it is, with no copy or length
            // check in Java.
            native_didReadFileOfDevice(this.nativeRef, serialNumber, data);
        }
        private native void native_didReadFileOfDevice(long _nativeRef, String serialNumber, byte[] data);

        @Override
        public void didWriteFileOfDevice(String serialNumber, boolean success)
        {
            native_didWriteFileOfDevice(this.nativeRef, serialNumber, success);
        }
        private native void native_didWriteFileOfDevice(long _nativeRef, String serialNumber, boolean success);

        @Override
        public void didElapseTimer(int timerId)
        {
            // Delivers a timer id into the native object. It is the only did* method without a
            // serial number.
            native_didElapseTimer(this.nativeRef, timerId);
        }
        private native void native_didElapseTimer(long _nativeRef, int timerId);
    }
}
