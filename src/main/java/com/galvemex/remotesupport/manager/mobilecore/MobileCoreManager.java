/*
 * Bridges the app's connection, pairing, scan and monitoring interfaces to the MobileCore
 * hearing-device library. Every public operation except the getters and listener setters is posted
 * to one Handler on a dedicated HandlerThread, and every MobileCore callback is reposted there
 * too, so the shared tables and the two paired-device fields are changed in one order on one
 * thread. The usual sequence is: startScan fills discoveryResults, pair looks a device up there,
 * and a pairing success stores it as pairedLeft or pairedRight and persists it. connect then picks
 * one of those paired devices, maps the app's deviceHandle to it and requests a MobileCore
 * connection. Connection callbacks, incoming packets and a per-device Watchdog report status and
 * data back through connectionManagerListener.
 */
package com.galvemex.remotesupport.manager.mobilecore;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.galvemex.mobilecore.ConnectionFailureReason;
import com.galvemex.mobilecore.Device;
import com.galvemex.mobilecore.DeviceDiscoveryService;
import com.galvemex.mobilecore.DevicePrivateLabel;
import com.galvemex.mobilecore.DeviceSerializer;
import com.galvemex.mobilecore.DisconnectReason;
import com.galvemex.mobilecore.DiscoveredDevice;
import com.galvemex.mobilecore.FittingChannel;
import com.galvemex.mobilecore.HDSide;
import com.galvemex.mobilecore.MobileCore;
import com.galvemex.mobilecore.OpenOptions;
import com.galvemex.mobilecore.PairingService;
import com.galvemex.remotesupport.common.dto.ConnectionStatus;
import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.DoubleTapControl;
import com.galvemex.remotesupport.common.dto.LastReadSequenceNumbers;
import com.galvemex.remotesupport.common.dto.PairedDevice;
import com.galvemex.remotesupport.common.dto.RendezvousIdRead;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.common.preferences.PairedDevicesPreferences;
import com.galvemex.remotesupport.manager.connection.ConnectionManager;
import com.galvemex.remotesupport.manager.connection.ConnectionManagerListener;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlue;
import com.galvemex.remotesupport.manager.monitoring.MonitoringListener;
import com.galvemex.remotesupport.manager.monitoring.MonitoringManager;
import com.galvemex.remotesupport.manager.pairing.PairingManager;
import com.galvemex.remotesupport.manager.pairing.PairingManagerListener;
import com.galvemex.remotesupport.manager.scan.ScanManager;
import com.galvemex.remotesupport.manager.scan.ScanManagerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MobileCoreManager implements ConnectionManager, PairingManager, ScanManager, MonitoringManager {
    private final static String TAG = MobileCoreManager.class.getSimpleName();

    // Binding delay in order to ensure release of connection
    private final static int releaseDelayMs = 2000;

    /**
     * The two paired devices, one per fitting side, restored from preferences at construction and
     * written back by storePairingSettings whenever they change.
     */
    private Device pairedLeft;
    private Device pairedRight;

    private ConnectionManagerListener connectionManagerListener;
    private ScanManagerListener scanListener;
    private ManagerDiscoveredDeviceListener managerDiscoveredDeviceListener;
    private ManagerPairingListener managerPairingListener;
    private ManagerConnectionObserver managerConnectionObserver;
    private ManagerPacketReceivedObserver managerPacketReceivedObserver;
    private PairingManagerListener pairingManagerListener;

    private MobileCore mobileCore;
    private DeviceDiscoveryService deviceDiscoveryService;
    private PairingService pairingService;
    private InfoDbGlue infoDbGlue;
    private DeviceSerializer deviceSerializer;
    /**
     * Filled by connect() and cleared only by onConnectionFailed, so after a normal disconnect the
     * entry stays and send() still finds the device.
     */
    private Hashtable<Integer, Device> devicesByHandle;  // DeviceHandle, Device
    /**
     * Reverse map that lets MobileCore callbacks, which only hand over a Device, find the app's
     * deviceHandle by serial number; the callbacks unbox the result to int, so the mapping must
     * exist.
     */
    private Hashtable<String, Integer> deviceHandleBySerialNumber;
    /**
     * Serial number to the client handle returned by requestConnection; an entry means the
     * connection request is still held and must be released once, after which it is removed.
     */
    private Hashtable<String, Integer> clientHandle;
    /**
     * Null until the first startScan, which replaces it with an empty table on every scan.
     */
    private Hashtable<String, DiscoveredDevice> discoveryResults; // SerialNumber, DiscoveredDeviceInfo
    /**
     * One watchdog per connected deviceHandle: started by send, stopped by a received packet, and
     * on timeout it makes MobileCore reboot the device.
     */
    private Hashtable<Integer, Watchdog> watchdogs; // DeviceHandle, Watchdog

    // for monitoring data
    private MonitoringHelper monitoringHelper;

    private Handler handler;
    private Context context;

    /**
     * Order matters here: the handler must exist before MobileCore.get receives it, and
     * deviceSerializer and monitoringHelper must be set before loadPairingSettings, which uses
     * both to restore and register the stored pairings.
     */
    public MobileCoreManager(Context context, MobileCoreAnalyticsLoggerListener mobileCoreAnalyticsLoggerListener) {
        mobileCore = new MobileCore();
        HandlerThread bluetoothHandler = new HandlerThread(MobileCoreManager.class.getSimpleName());
        bluetoothHandler.start();
        // This handler is shared with MobileCore and MonitoringHelper, so all work posted by this
        // class and theirs runs in sequence on the one HandlerThread.
        handler = new Handler(bluetoothHandler.getLooper());
        this.context = context;
        watchdogs = new Hashtable<>();
        infoDbGlue = new InfoDbGlue(this.context);
        mobileCore = MobileCore.get(this.context, handler, infoDbGlue);
        deviceSerializer = mobileCore.getDeviceSerializer();
        deviceDiscoveryService = mobileCore.getDiscoveryService();
        pairingService = mobileCore.getPairingService();
        managerDiscoveredDeviceListener = new ManagerDiscoveredDeviceListener();
        managerPairingListener = new ManagerPairingListener();
        managerConnectionObserver = new ManagerConnectionObserver();
        managerPacketReceivedObserver = new ManagerPacketReceivedObserver();
        devicesByHandle = new Hashtable<>();
        deviceHandleBySerialNumber = new Hashtable<>();
        clientHandle = new Hashtable<>();
        monitoringHelper = new MonitoringHelper(this.handler, infoDbGlue);

        loadPairingSettings();

        // Forwards MobileCore analytics log events to the listener passed in; only the method
        // reference is registered, so the listener object itself is not kept by this class.
        mobileCore.getAnalyticsLoggerService().registerObserver(mobileCoreAnalyticsLoggerListener::onAnalyticsLogger);
    }

    public MobileCore getMobileCore() {
        return mobileCore;
    }

    public InfoDbGlue getInfoDbGlue(){
        return infoDbGlue;
    }

    ////////////////////////////
    // ConnectionManager
    ////////////////////////////

    /**
     * Add a listener for the connection state of a Parano
     *
     * @param connectionManagerListener container with callbacks of type ConnectionManagerListener
     */
    @Override
    public void addListener(ConnectionManagerListener connectionManagerListener) {
        // Only one listener is kept; a second call replaces the first. It must be set before
        // connect, since connect and the connection callbacks call it without a null check.
        this.connectionManagerListener = connectionManagerListener;
    }

    /**
     * connect to device
     *
     * @param deviceHandle id - can be an iOS bluetooth handle or an Android remote supporte handle
     */
    @Override
    public void connect(int deviceHandle, String pairedDeviceHandle) {
        // pairedDeviceHandle selects which paired device to use, while deviceHandle is the app's
        // own id under which the device, watchdog and status events are tracked from now on.
        this.handler.post(() -> {
            Device deviceToConnect = getDeviceToConnect(pairedDeviceHandle);

            if (deviceToConnect != null) {
                String serialNumber = deviceToConnect.getDescriptor().getSerialNumber();
                Log.i(TAG, "connect() deviceHandle=" + deviceHandle + " SerialNumber " + serialNumber + " serializedPairedDeviceHandle=" + pairedDeviceHandle);
                this.devicesByHandle.put(deviceHandle, deviceToConnect);
                this.deviceHandleBySerialNumber.put(serialNumber, deviceHandle);
                // A new watchdog is put for this deviceHandle on every connect; the listener
                // captures the handle so a timeout reboots the right device.
                final Watchdog.Listener watchdogListener = new MyWatchdogListener(deviceHandle);
                this.watchdogs.put(deviceHandle, new Watchdog(watchdogListener, 16000L));

                // Notify connecting
                this.connectionManagerListener.didChangeConnectionStatus(new ConnectionStatus(deviceHandle,
                        ConnectionStatus.State.CONNECTING, null));
                OpenOptions.ConnectionObject connectionObject = new OpenOptions.ConnectionObject(0,
                        (short)10,
                        (short)10,
                        OpenOptions.ConfidentialityLevel.HealthData,
                        OpenOptions.IntegrityLevel.PersistentDenialOfService);

                OpenOptions openOptions = new OpenOptions(OpenOptions.ConnectionMode.HighThroughput,
                        20,
                        11,
                        false,
                        connectionObject,
                        false,
                        true,
                        false);
                // The client handle identifies this request to MobileCore and is needed later to
                // release it in disconnect, rebootHd or the failure and disconnect callbacks.
                Integer clientHandle = deviceToConnect.requestConnection(openOptions, managerConnectionObserver);
                this.clientHandle.put(serialNumber, clientHandle);
            } else {
                // No status is reported in this case, so the app gets no callback for a handle
                // that matches neither paired device.
                Log.i(TAG, "serializedPairedDeviceHandle doesn't match any of the paired devices.");
            }
        });
    }

    /**
     * Send data to the device
     *
     * @param deviceHandle id - can be an iOS bluetooth handle or an Android remote supporte handle
     * @param data         bytearray
     */
    @Override
    public void send(int deviceHandle, byte[] data) {
        // The data array is not copied before posting, so changes the caller makes to it before
        // the handler runs would be sent.
        this.handler.post(() -> {
            Log.i(TAG, "send() deviceHandle=" + deviceHandle + " data=" + Arrays.toString(data));
            Device device = this.devicesByHandle.get(deviceHandle);
            if (device != null) {
                Log.i(TAG, "send() SerialNumber=" + device.getDescriptor().getSerialNumber());
                // Starting the watchdog before sending arms the response timeout;
                // ManagerPacketReceivedObserver stops it when any packet from this device arrives,
                // and if none comes MyWatchdogListener calls rebootHd. The watchdog exists
                // whenever the device does, because connect adds both and onConnectionFailed
                // removes both.
                this.watchdogs.get(deviceHandle).start();
                device.sendPacket(data);
            } else {
                Log.w(TAG, "deviceChannels already removed for deviceHandle=" + deviceHandle);
            }
        });
    }

    /**
     * reboot device
     *
     * @param deviceHandle id - can be an iOS bluetooth handle or an Android remote supporte handle
     */
    @Override
    public void rebootHd(int deviceHandle) {
        // Also reached from MyWatchdogListener.didElapse, which may run on another thread; posting
        // keeps the work on the handler thread either way.
        this.handler.post(() -> {
            Log.i(TAG, "rebootHd() deviceHandle=" + deviceHandle);
            Device device = this.devicesByHandle.get(deviceHandle);
            if (device != null) {
                // reboot hearing device
                device.reboot();
                String serialNumber = device.getDescriptor().getSerialNumber();
                // Releasing only when a client handle is stored, and removing it right after,
                // makes a second release impossible if disconnect, rebootHd and the callbacks race
                // for the same serial number.
                if (this.clientHandle.get(serialNumber) != null) {
                    device.releaseConnection(this.clientHandle.get(serialNumber), 0); // direct unbinding
                    this.clientHandle.remove(serialNumber);
                }
            } else {
                Log.w(TAG, "deviceChannels already removed for deviceHandle=" + deviceHandle);
            }
        });
    }

    /**
     * Disconnect from device
     *
     * @param deviceHandle id - can be an iOS bluetooth handle or an Android remote supporte handle
     */
    @Override
    public void disconnect(int deviceHandle) {
        this.handler.post(() -> {
            Log.i(TAG, "disconnect() deviceHandle=" + deviceHandle);

            // The device and its handle mapping stay in the tables after this call; MobileCore's
            // onDisconnected later reports DISCONNECTED through the same mapping.
            Device device = this.devicesByHandle.get(deviceHandle);
            if (device != null) {
                String serialNumber = device.getDescriptor().getSerialNumber();
                if (this.clientHandle.get(serialNumber) != null) {
                    // Releasing with releaseDelayMs here, whereas the other release paths pass 0.
                    device.releaseConnection(this.clientHandle.get(serialNumber), releaseDelayMs); // delayed unbinding
                    this.clientHandle.remove(serialNumber);
                }
            } else {
                Log.w(TAG, "deviceChannels already removed for deviceHandle=" + deviceHandle);
            }
        });
    }

    ////////////////////////////
    // PairingManager
    ////////////////////////////

    /**
     * Add a listener for the pairing state of a Parano
     *
     * @param pairingManagerListener container with callbacks of type PairingManagerListener
     */
    @Override
    public void setPairingListener(PairingManagerListener pairingManagerListener) {
        // Single listener, replaced on each call; onPairingSuccess and onPairingFailed call it
        // without a null check, so it must be set before pair.
        this.pairingManagerListener = pairingManagerListener;
    }

    /**
     * Pair device
     *
     * @param serialNumber serial number of the device to pair to
     */
    @Override
    public void pair(String serialNumber) {
        this.handler.post(() -> {
            // discoveryResults is created by startScan, so pairing needs a prior scan, and only
            // devices seen in the latest scan can be paired; without a scan the pair is only logged.
            DiscoveredDevice discoveryResult = discoveryResults != null ? discoveryResults.get(serialNumber) : null;
            if (discoveryResult != null) {
                Log.i(TAG, "pair() serialNumber=" + serialNumber);
                pairingService.startPairing(discoveryResult, managerPairingListener);
            } else {
                Log.e(TAG, "pair(): discoveryResult=null serialNumber=" + serialNumber);
            }
        });
    }

    /**
     * Returns a list of paired devices
     *
     * @return array of PairedDevice
     */
    @Override
    public List<PairedDevice> getPairedDevices() {
        // Runs on the caller's thread rather than the handler, reading pairedLeft and pairedRight
        // as they are at that moment; the list has 0, 1 or 2 entries, left first.
        List<PairedDevice> pairedDeviceList = new ArrayList<>();

        if (this.pairedLeft != null) {
            pairedDeviceList.add(getPairedDeviceFromDevice(this.pairedLeft));
        }
        if (this.pairedRight != null) {
            pairedDeviceList.add(getPairedDeviceFromDevice(this.pairedRight));
        }

        return pairedDeviceList;
    }

    /**
     * Same as getPairedDevices but returns the MobileCore Device objects themselves instead of
     * converted PairedDevice values.
     */
    public List<Device> getPairedMobileCoreDevices() {
        List<Device> pairedDeviceList = new ArrayList<>();

        if (this.pairedLeft != null) {
            pairedDeviceList.add(this.pairedLeft);
        }
        if (this.pairedRight != null) {
            pairedDeviceList.add(this.pairedRight);
        }

        return pairedDeviceList;
    }

    /**
     * Remove paired devices with serial numbers
     *
     * @param serialNumber
     */
    @Override
    public void remove(String serialNumber) {
        // Only the local references are cleared; unlike removeAllPairedDevices this does not call
        // the pairing service. Both sides are checked, so a serial number matching both clears
        // both, and one matching neither still rewrites the stored settings.
        this.handler.post(() -> {
            if (this.pairedLeft != null && this.pairedLeft.getDescriptor().getSerialNumber().equals(serialNumber)) {
                this.pairedLeft = null;
            }
            if (this.pairedRight != null && this.pairedRight.getDescriptor().getSerialNumber().equals(serialNumber)) {
                this.pairedRight = null;
            }
            storePairingSettings();
        });
    }

    /**
     * Remove all paired devices.
     */
    @Override
    public void removeAllPairedDevices() {
        this.handler.post(() -> {
            Log.d(TAG, "removeAllPairedDevices");
            // Clears the pairings inside MobileCore as well as the local fields, then persists the
            // now empty state.
            this.pairingService.removeAllPairings();
            this.pairedLeft = null;
            this.pairedRight = null;
            storePairingSettings();
        });
    }

    /**
     * Stops pairing process if one is active
     */
    @Override
    public void stopPair() {
        this.handler.post(() -> {
            Log.i(TAG, "stopPair()");
            // Aborting only when a pairing is in process makes stopPair a no-op when nothing is
            // running.
            if (this.pairingService.isPairingInProcess()) {
                this.pairingService.abortPairing();
            }
        });
    }

    ////////////////////////////
    // ScanManager
    ////////////////////////////

    /**
     * Add a listener for scan status
     *
     * @param scanListener container with callbacks of type ScanManagerListener
     */
    @Override
    public void setScanListener(ScanManagerListener scanListener) {
        // Must be set before startScan, stopScan or any discovery callback, since those call it
        // without a null check.
        this.scanListener = scanListener;
    }

    /**
     * Start scanning for advertising devices
     *
     * @param scanOptions -- optional scan options
     */
    @Override
    public void startScan(Map<String, Object> scanOptions) {
        this.handler.post(() -> {
            Log.i(TAG, "startScan()");
            this.scanListener.didChangeState(ScanManagerListener.State.STARTING, null);
            // A fresh table per scan means pair() can only find devices reported since the most
            // recent startScan; results from earlier scans are dropped.
            this.discoveryResults = new Hashtable<>();
            deviceDiscoveryService.start(managerDiscoveredDeviceListener);
            // STARTED is sent right after start returns, not on any confirmation from the
            // discovery service.
            this.scanListener.didChangeState(ScanManagerListener.State.STARTED, null);
        });
    }

    /**
     * Stop scanning
     */
    @Override
    public void stopScan() {
        this.handler.post(() -> {
            Log.i(TAG, "stopScan()");
            this.scanListener.didChangeState(ScanManagerListener.State.STOPPING, null);
            deviceDiscoveryService.stop();
            this.scanListener.didChangeState(ScanManagerListener.State.STOPPED, null);
        });
    }

    ////////////////////////////
    //  MonitoringManager

    /**
     * Add callbacks for monitoring.
     *
     * @param monitoringListener with the callbacks.
     */
    @Override
    public void addListener(MonitoringListener monitoringListener) {
        // Even registering the listener is posted, so it is in place before any monitoring read
        // queued after this call runs.
        this.handler.post(() ->monitoringHelper.addListener(monitoringListener));
    }


    /**
     * Read wearing time JSON and send result to callback.
     */
    @Override
    public void readWearingTimeJson() {
        // Each monitoring call from here on only posts the matching MonitoringHelper method to the
        // handler, so reads and writes run in the order they were called and after any queued
        // connect or pairing work.
        this.handler.post(() -> monitoringHelper.readWearingTimeJson());
    }

    /**
     * Read hearing instrument state JSON  and send result to callback.
     */
    @Override
    public void readHiStateJson(){
        this.handler.post(()-> monitoringHelper.readHiStateJson());
    }

    /**
     * Read wearing time and send result to callback.
     */
    @Override
    public void readWearingTime(){
        this.handler.post(() ->monitoringHelper.readWearingTime());
    }


    /**
     * Read battery state.
     */
    @Override
    public void readBatteryState() {
        this.handler.post(() -> monitoringHelper.readBatterystate());
    }

    /**
     * Read rendezvous ID
     */
    @Override
    public void readRendezvousId() {
        this.handler.post(() -> monitoringHelper.readRendezvousId());
    }

    /**
     * Read the HI settings auo-on mode
     */
    @Override
    public void readAutoOnState() {
        this.handler.post(() -> monitoringHelper.readAutoOnState());
    }

    /**
     * Read double tap control
     */
    @Override
    public void readDoubleTapControl() {
        this.handler.post(() -> monitoringHelper.readDoubleTapControl());
   }


    /**
      * Read activity logs
      */
    @Override
    public void readActivityLog(Map<String, Integer> heightMap,
                         Map<String, Integer> weightMap,
                         int gender) {

        // Two overloads exist; this one passes the height and weight maps along with gender, the
        // other only gender.
        this.handler.post(() -> monitoringHelper.readActivityLog(heightMap, weightMap, gender));
    }

    /**
     * Read activity log
     */
    @Override
    public void readActivityLog(int gender){
        this.handler.post(() -> monitoringHelper.readActivityLog(gender));
    }

    /**
     * Write the last read sequence number for every value read by readValues.
     *
     * @param lastReadSequenceDictionary dictionary with lest read sequence numbers
     */
    @Override
    public void writeLastReadSeqNo(Map<String, LastReadSequenceNumbers> lastReadSequenceDictionary) {
        // The dictionary is handed over without copying, so it should not be changed until the
        // posted write has run.
        this.handler.post(() -> monitoringHelper.writeLastSeqNo(lastReadSequenceDictionary));
    }

    /**
     * write double tap control
     *
     * @param  doubleTapControlDictionary -- dictionary with <SerialNumber, DoubleTapControl >
     */
    @Override
    public void writeDoubleTapControl(Map<String, DoubleTapControl> doubleTapControlDictionary) {
        this.handler.post(() -> monitoringHelper.writeDoubleTapControl(doubleTapControlDictionary));
    }

    /**
     * write auto on
     *
     * @param enabled -- Auto on enabled
     */
    @Override
    public void writeAutoOnState(boolean enabled) {
        this.handler.post(() -> monitoringHelper.writeAutoOnState(enabled));
    }

    /**
     * read HFP wide band speech support
     *
     */
    @Override
    public void readHfpSupportWideBandSpeech(){
        this.handler.post(()-> monitoringHelper.readHfpSupportWideBandSpeech());
    }

    /**
     * write HFP wide band speech support
     *
     */
    @Override
    public void writeHfpSupportWideBandSpeech(boolean enabled){
        this.handler.post(() -> monitoringHelper.writeHfpSupportWideBandSpeech(enabled));
    }

    ////////////////////////////
    // Private methods
    ////////////////////////////

    /**
     * Search the serialized deviceHandle of the paired devices to find the device that the app
     * should connect to by comparing the serialized deviceHandle from the app.
     *
     * @param serializedDeviceHandle
     * @return Device to connect to, null if the serialized deviceHandle doesn't match any paired device.
     */
    private Device getDeviceToConnect(String serializedDeviceHandle) {
        Device deviceToConnect = null;

        // Left is checked first, so if both paired devices had the same handle the left one would
        // win. serializedDeviceHandle is dereferenced, so it must not be null whenever a device is
        // paired.
        if (this.pairedLeft != null && serializedDeviceHandle.equals(this.pairedLeft.getPairedDeviceHandle())) {
            deviceToConnect = this.pairedLeft;
        } else if (this.pairedRight != null && serializedDeviceHandle.equals(this.pairedRight.getPairedDeviceHandle())) {
            deviceToConnect = this.pairedRight;
        }

        return deviceToConnect;
    }

    /**
     * persists the current pairings
     */
    private void storePairingSettings() {
        // Both sides are always written together, so a side that is null here is stored as null
        // and erased from preferences.
        Log.w(TAG, "storePairingSettings left:" + this.pairedLeft + " right:" + this.pairedRight);
        final String leftDevice = this.pairedLeft != null ? this.deviceSerializer.serialize(this.pairedLeft).getData() : null;
        final String rightDevice = this.pairedRight != null?this.deviceSerializer.serialize(this.pairedRight).getData() : null;
        PairedDevicesPreferences.set(this.context, leftDevice, rightDevice);
        // Keeps MonitoringHelper's device list in step with the pairings on every change,
        // including when both are cleared.
        monitoringHelper.storeDevicesForMonitoring(this.pairedLeft,this.pairedRight);
    }

    /**
     * restores previous pairings if available
     */
    private void loadPairingSettings() {
        // Any exception while reading or deserializing either side drops both, so a corrupt right
        // entry also discards a left device that loaded fine.
        try {
            if (PairedDevicesPreferences.getLeftDevice(this.context) != null) {
                this.pairedLeft = this.deviceSerializer.deserialize(new DeviceSerializer.SerializedDevice(PairedDevicesPreferences.getLeftDevice(this.context)));
            }
            if (PairedDevicesPreferences.getRightDevice(this.context) != null) {
                this.pairedRight = this.deviceSerializer.deserialize(new DeviceSerializer.SerializedDevice(PairedDevicesPreferences.getRightDevice(this.context)));
            }

        } catch (Exception ex) {
            Log.w(TAG, "loadPairingSettings failed:" + ex.getMessage());
            this.pairedLeft = null;
            this.pairedRight = null;
        }
        // Runs after the try block, so MonitoringHelper is told the result even when loading
        // failed and both are null.
        monitoringHelper.storeDevicesForMonitoring(this.pairedLeft,this.pairedRight);
    }

    /**
     * private method to get the correct Pairing object from the device wrapper
     *
     * @param device
     */
    private PairedDevice getPairedDeviceFromDevice(Device device){

        // A missing binaural group id becomes 0 rather than leaving the field unset.
        int binauralGroup = 0;
        if(device.getDescriptor().getBinauralGroupId() != null){
            binauralGroup = device.getDescriptor().getBinauralGroupId();
        }

        // Any fitting side other than HDSide.Left is reported as RIGHT here, whereas
        // getPositionFromFittingSide treats every side other than Right as LEFT.
        return new PairedDevice(device.getDescriptor().getSerialNumber(),
                binauralGroup,
                device.getBluetoothName(),
                device.getDescriptor().getProductId(),
                device.getPairedDeviceHandle(),
                (device.getDescriptor().getFittingSide()) == HDSide.Left ? DeviceFittingSide.LEFT : DeviceFittingSide.RIGHT,
                device.getDescriptor().getPrivateLabel().getValue());
    }

    /**
     * Get the device fitting side.
     * Private methods that map values to types directly used from the upper layer.
     *
     * @param discoveredDeviceInfo
     * @return position
     */
    private ScanManagerListener.Position getPositionFromFittingSide(DiscoveredDevice discoveredDeviceInfo) {

        // LEFT is the default, so only HDSide.Right changes the result; any other side value stays
        // LEFT.
        ScanManagerListener.Position position = ScanManagerListener.Position.LEFT;

        switch(discoveredDeviceInfo.getDescriptor().getFittingSide()){
            case Left:
                // keep left
                break;
            case Right:
                position = ScanManagerListener.Position.RIGHT;
                break;
        }

        return position;
    }
    /**
     * Gets the distributor of the device.
     * Private methods that map values to types directly used from the upper layer.
     *
     * @param discoveredDeviceInfo
     * @return distributor
     */
    private ScanManagerListener.Distributor getDistributorFromDiscoveredDevice(DiscoveredDevice discoveredDeviceInfo) {

        // Distributors without a case here, through the default branch, are reported as NONE.
        ScanManagerListener.Distributor distributor = ScanManagerListener.Distributor.NONE;

        switch(discoveredDeviceInfo.getDescriptor().getDistributor()){
            case Phonak:
                distributor = ScanManagerListener.Distributor.PHONAK;
                break;
            case Unitron:
                distributor = ScanManagerListener.Distributor.UNITRON;
                break;
            case NHS:
                distributor = ScanManagerListener.Distributor.NHS;
                break;
            case Quebec:
                distributor = ScanManagerListener.Distributor.QUEBEC;
                break;
            case Kind:
                distributor = ScanManagerListener.Distributor.KIND;
                break;
            case Lapperre:
                distributor = ScanManagerListener.Distributor.LAPPERRE;
                break;
            case SpecSaver:
                distributor = ScanManagerListener.Distributor.SPECSAVER;
                break;
            case Via:
                distributor = ScanManagerListener.Distributor.VIA;
                break;
            case LapperreBrand:
                distributor = ScanManagerListener.Distributor.LAPPERREBRAND;
                break;
            case UnitronGenericPL:
                distributor = ScanManagerListener.Distributor.UNITRONGENERICPL;
                break;
            case Costco:
                distributor = ScanManagerListener.Distributor.COSTCO;
                break;
            case ArgosyBrand:
                distributor = ScanManagerListener.Distributor.ARGOSYBRAND;
                break;
            case Istok:
                distributor = ScanManagerListener.Distributor.ISTOK;
                break;
            case Balance:
                distributor = ScanManagerListener.Distributor.BALANCE;
                break;
            case VA:
                distributor = ScanManagerListener.Distributor.VA;
                break;
            case AudioNova:
                distributor = ScanManagerListener.Distributor.AUDIONOVA;
                break;
            case AdvancedBionics:
                distributor = ScanManagerListener.Distributor.ADVANCEDBIONICS;
                break;
            case Amplifon:
                distributor = ScanManagerListener.Distributor.AMPLIFON;
                break;
            default:
                break;
        }

        return distributor;
    }

    /**
     * Private method for hearing system type.
     * Private methods that map values to types directly used from the upper layer.
     *
     * @param discoveredDeviceInfo
     * @return ScanManagerListener.HearingSystemType
     */
    private ScanManagerListener.HearingSystemType getHearingSystemType(DiscoveredDevice discoveredDeviceInfo){
        // Only CiBimodalHi is distinguished; every other hearing system type maps to UNKNOWN.
        switch (discoveredDeviceInfo.getDescriptor().getHearingSystemType()) {
            case CiBimodalHi:
                return ScanManagerListener.HearingSystemType.BIMODAL;
            default:
                return ScanManagerListener.HearingSystemType.UNKNOWN;
        }
    }

    /**
     * get device fitting type information
     * @param discoveredDeviceInfo
     * @return FittingType
     */
    private ScanManagerListener.FittingType getDeviceFittingType(DiscoveredDevice discoveredDeviceInfo){
        // The explicit Unknown case and the default branch both give UNKNOWN, so new fitting types
        // added to MobileCore also end up as UNKNOWN.
        switch(discoveredDeviceInfo.getDescriptor().getFittingType()){
            case Unknown:
                return ScanManagerListener.FittingType.UNKNOWN;
            case Default:
                return ScanManagerListener.FittingType.DEFAULT;
            case Customer:
                return ScanManagerListener.FittingType.CUSTOMER;
            case Locked:
                return ScanManagerListener.FittingType.LOCKED;
            default:
                return ScanManagerListener.FittingType.UNKNOWN;
        }
    }

    ////////////////////////////
    // MobileCore -- Device Discovery Listener
    ////////////////////////////

    private class ManagerDiscoveredDeviceListener implements DeviceDiscoveryService.DiscoveredDeviceListener {

        /**
         * Reposting onto the handler makes discovery results land in discoveryResults in order
         * with startScan and pair, which run on that same thread.
         */
        @Override
        public void onDeviceDiscovered(DiscoveredDevice discoveredDeviceInfo) {
            handler.post(() -> {
                String serialNumber = discoveredDeviceInfo.getDescriptor().getSerialNumber();
                Log.i(TAG, "deviceDiscovered() serialNumber=" + serialNumber);

                ScanManagerListener.Position position = getPositionFromFittingSide(discoveredDeviceInfo);
                ScanManagerListener.Distributor distributor = getDistributorFromDiscoveredDevice(discoveredDeviceInfo);
                ScanManagerListener.HearingSystemType hearingSystemType = getHearingSystemType(discoveredDeviceInfo);
                // Stored before the product id is parsed, so the device can be paired even if the
                // parse below throws; a repeated discovery of the same serial number replaces the
                // earlier entry.
                discoveryResults.put(serialNumber, discoveredDeviceInfo);

                // The product id must hold at least two fields separated by ';': for "A;B;C"
                // firmware is "A", protocol is "B" and "C" is ignored, while a value without ';'
                // gives a one-element array and reading index 1 throws.
                final String[] productIds = discoveredDeviceInfo.getDescriptor().getProductId().split(";");
                final String firmware = productIds[0];
                final String protocol  = productIds[1];
                // getBinauralGroupId is called twice; a null result is sent as 0, as in
                // getPairedDeviceFromDevice.
                final int binauralGroupId = discoveredDeviceInfo.getDescriptor().getBinauralGroupId() !=null ? discoveredDeviceInfo.getDescriptor().getBinauralGroupId() : 0;

                ScanManagerListener.FittingType fittingType = getDeviceFittingType(discoveredDeviceInfo);
                int mainBrand = discoveredDeviceInfo.getDescriptor().getMainBrand();
                DevicePrivateLabel deviceLabel = discoveredDeviceInfo.getDescriptor().getPrivateLabel();
                scanListener.didAddDevice(serialNumber,
                        binauralGroupId,
                        discoveredDeviceInfo.getBluetoothName(),
                        firmware,
                        protocol,
                        position,
                        fittingType,
                        mainBrand,
                        deviceLabel.getValue(),
                        distributor,
                        hearingSystemType);
            });
        }

        /**
         * Forwards only the serial number; discoveryResults is not touched.
         */
        @Override
        public void onDeviceButtonPressed(DiscoveredDevice discoveredDeviceInfo) {
            handler.post(() -> {
                scanListener.didPressButton(discoveredDeviceInfo.getDescriptor().getSerialNumber());
            });
        }

        /**
         * The entry stays in discoveryResults, so a device that has disappeared can still be
         * passed to pair until the next startScan clears the table.
         */
        @Override
        public void onDeviceDisappeared(DiscoveredDevice discoveredDeviceInfo) {
            handler.post(() -> {
                scanListener.didRemoveDevice(discoveredDeviceInfo.getDescriptor().getSerialNumber());
            });
        }
    }

    ////////////////////////////
    // MobileCore - Pairing Listener
    ////////////////////////////

    private class ManagerPairingListener implements PairingService.PairingListener {

        /**
         * The side decides which field the device replaces; a device whose side is neither Left
         * nor Right is not kept, yet the settings are still stored and its rendezvous id is still
         * read.
         */
        @Override
        public void onPairingSuccess(Device device) {
            handler.post(() -> {
                Log.i(TAG, "Pairing success: " + device.getPairedDeviceHandle());
                if (device.getDescriptor().getFittingSide() == HDSide.Left) {
                    pairedLeft = device;
                } else if (device.getDescriptor().getFittingSide() == HDSide.Right) {
                    pairedRight = device;
                }
                storePairingSettings();

                // didFinishPairing is only sent after the rendezvous id read calls back, so the
                // app's pairing result waits for that read. The callback's first argument is named
                // serialNumber but is used as a Device, giving both the serial number and the
                // paired device handle.
                monitoringHelper.readRendezvousId(device, (serialNumber, rendezvousIdDictionary) -> {
                    handler.post(() -> {
                        // Stays null when the dictionary has no entry for this device or the entry
                        // reports an error; pairing is still reported as successful in both cases.
                        String rendezvous_id = null;
                        if(rendezvousIdDictionary.keySet().contains(serialNumber.getDescriptor().getSerialNumber())){
                            RendezvousIdRead rendezvousIdRead = rendezvousIdDictionary.get(serialNumber.getDescriptor().getSerialNumber());
                            if(!rendezvousIdRead.hasError()){
                                rendezvous_id = rendezvousIdRead.rendezvousId();
                            }
                        }
                        pairingManagerListener.didFinishPairing(serialNumber.getDescriptor().getSerialNumber(), serialNumber.getPairedDeviceHandle(), rendezvous_id, null);
                    });
                });
            });
        }

        @Override
        public void onPairingFailed(String serialNumber, PairingService.PairingFailedReason pairingFailedReason) {
            // The error text carries the reason's enum name, so the app only gets that name, with
            // no paired device handle or rendezvous id.
            handler.post(() -> {
                Log.e(TAG, "Pairing failed: " + pairingFailedReason.name());
                pairingManagerListener.didFinishPairing(serialNumber, null, null, new RemoteSupportError("Pairing failed: " + pairingFailedReason.name()));
            });
        }
    }

    ////////////////////////////
    // Callback listener from Watchdog class.
    ////////////////////////////
    private class MyWatchdogListener implements Watchdog.Listener {
        /**
         * Captured at connect() so the timeout acts on the handle that was current then, even if
         * the tables change later.
         */
        private int deviceHandle;

        MyWatchdogListener(int deviceHandle) {
            this.deviceHandle = deviceHandle;
        }

        @Override
        public void didElapse() {
            Log.w(TAG, "Watchdog elapsed, deviceHandle=" + this.deviceHandle);
            // Calls the public rebootHd, which posts to the handler, so this is fine on whatever
            // thread the Watchdog calls from.
            rebootHd(deviceHandle);
        }
    }

    ////////////////////////////
    // MobileCore - Connection Manager
    ////////////////////////////

    private class ManagerConnectionObserver implements com.galvemex.mobilecore.ConnectionManager.ConnectionObserver {

        /**
         * The packet observer is registered only once connected and unregistered in
         * onDisconnected, so packets are forwarded only between those two events.
         */
        @Override
        public void onConnected(Device device) {
            handler.post(() -> {
                // Unboxing to int throws if no mapping exists, so each connection callback relies
                // on connect() having mapped this serial number beforehand.
                int deviceHandle = deviceHandleBySerialNumber.get(device.getDescriptor().getSerialNumber());
                device.registerObserver(managerPacketReceivedObserver);
                Log.i(TAG, "onConnected() deviceHandle=" + deviceHandle + " SerialNumber " + device.getDescriptor().getSerialNumber());
                connectionManagerListener.didChangeConnectionStatus(new ConnectionStatus(deviceHandle, ConnectionStatus.State.CONNECTED, null));
            });
        }

        @Override
        public void onConnecting(Device device) {
            handler.post(() -> {
                int deviceHandle = deviceHandleBySerialNumber.get(device.getDescriptor().getSerialNumber());
                Log.e(TAG, "onConnecting(): " + deviceHandle + " SerialNumber " + device.getDescriptor().getSerialNumber());
                connectionManagerListener.didChangeConnectionStatus(new ConnectionStatus(deviceHandle, ConnectionStatus.State.CONNECTING, null));
            });
        }

        @Override
        public void onDisconnecting(Device device) {
            handler.post(() -> {
                int deviceHandle = deviceHandleBySerialNumber.get(device.getDescriptor().getSerialNumber());
                Log.d(TAG, "onDisconnecting(): " + deviceHandle + " SerialNumber " + device.getDescriptor().getSerialNumber());
                connectionManagerListener.didChangeConnectionStatus(new ConnectionStatus(deviceHandle, ConnectionStatus.State.DISCONNECTING, null));
            });
        }

        /**
         * Unlike onConnectionFailed, this leaves the device and handle mappings and the watchdog
         * object in place, so a later send for the same handle still finds them.
         */
        @Override
        public void onDisconnected(Device device, DisconnectReason disconnectReason) {
            handler.post(() -> {
                String serialNumber = device.getDescriptor().getSerialNumber();
                int deviceHandle = deviceHandleBySerialNumber.get(serialNumber);
                Log.i(TAG, "onDisconnected() deviceHandle=" + deviceHandle + " SerialNumber " + serialNumber + " disconnectReason " + disconnectReason);
                // A LocalTerminated disconnect skips the release, and disconnect() or rebootHd
                // have normally removed the client handle already; other reasons release it at
                // once with delay 0 so the request is not left held.
                if (disconnectReason != DisconnectReason.LocalTerminated && clientHandle.get(serialNumber) != null) {
                    device.releaseConnection(clientHandle.get(serialNumber), 0); // direct unbinding
                    clientHandle.remove(serialNumber);
                }
                connectionManagerListener.didChangeConnectionStatus(new ConnectionStatus(deviceHandle, ConnectionStatus.State.DISCONNECTED, null));
                // The watchdog is cancelled but kept in the table, so a later send can start it
                // again.
                watchdogs.get(deviceHandle).cancel();
                device.unregisterObserver(managerPacketReceivedObserver);
            });
        }

        @Override
        public void onConnectionFailed(Device device, ConnectionFailureReason connectionFailedReason) {
            // A failed connection is reported as DISCONNECTED with the text "Connection failed",
            // then every table entry for this handle is removed, so later send, disconnect or
            // rebootHd calls only log a warning.
            handler.post(() -> {
                String serialNumber = device.getDescriptor().getSerialNumber();
                int deviceHandle = deviceHandleBySerialNumber.get(serialNumber);
                Log.e(TAG, "onConnectionFailed() deviceHandle=" + deviceHandle + " SerialNumber " + serialNumber + " connectionFailureReason " + connectionFailedReason);
                if (clientHandle.get(serialNumber) != null) {
                    device.releaseConnection(clientHandle.get(serialNumber), 0); // direct unbinding
                    clientHandle.remove(serialNumber);
                }
                connectionManagerListener.didChangeConnectionStatus(new ConnectionStatus(deviceHandle, ConnectionStatus.State.DISCONNECTED, "Connection failed"));
                // cleanup
                devicesByHandle.remove(deviceHandle);
                deviceHandleBySerialNumber.remove(device.getDescriptor().getSerialNumber());
                watchdogs.get(deviceHandle).cancel();
                watchdogs.remove(deviceHandle);
            });
        }

        /**
         * Left empty: changed open options are neither stored nor reported.
         */
        @Override
        public void onOpenOptionsChanged(Device device, OpenOptions openOptions) {
        }
    }

    private class ManagerPacketReceivedObserver implements FittingChannel.PacketReceivedObserver {
        @Override
        public void onPacketReceived(Device device, byte[] data) {
            handler.post(() -> {
                // The containsKey check drops packets from devices whose mapping was removed by
                // onConnectionFailed, instead of throwing on the unboxing.
                if (deviceHandleBySerialNumber.containsKey(device.getDescriptor().getSerialNumber())) {
                    int deviceHandle = deviceHandleBySerialNumber.get(device.getDescriptor().getSerialNumber());
                    Log.i(TAG, "packetReceived() deviceHandle=" + deviceHandle + " SerialNumber=" + device.getDescriptor().getSerialNumber() + " data=" + Arrays.toString(data));
                    // Any packet from the device counts as a response and stops the timeout
                    // started in send.
                    watchdogs.get(deviceHandle).stop();
                    connectionManagerListener.didReceiveConnectionData(deviceHandle, data);
                }
            });
        }
    }
}
