/*
 * Keeps a table of scanned devices keyed by serial number and passes scan events from the
 * ScanManager to bound ScanObservers through an RSActivePassiveObserverModel. Each ScanManager
 * callback is posted to a main-looper Handler, so table changes and observer calls run one after
 * another on the main thread. Each added device is converted to model enums and given a
 * compatibility value from HiInfo. The delegate methods starting() and getStoppingDelayMs() issue
 * the start and stop commands, and the two flags make sure each command is sent only once per
 * cycle. When stopping(), initialize() or notify() is called, they clear the table, give a new
 * observer its first snapshot, or forward a state change.
 */
package com.galvemex.remotesupport.model.scan;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.scan.ScanManager;
import com.galvemex.remotesupport.manager.scan.ScanManagerListener;
import com.galvemex.remotesupport.model.activepassiveobserver.RSActivePassiveObserverModel;
import com.galvemex.remotesupport.model.configuration.RSConfiguration;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.hiinfo.HiInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Scan model updates scannedDevices make hash mapWithString serialNumber - scannedDevice with hiInfo
 * notifies change of model to observers
 * didStartManager, didStopManager are flags to ensure start, stop commands of scanner are executed only once
 */
public class Scan implements ScanManagerListener, RSActivePassiveObserverModel.Delegate<ScanObserver> {

    private static final String TAG = Scan.class.getSimpleName();

    /**
     * Receives the start and stop commands. The constructor registers this object as its listener,
     * so its callbacks arrive in the did... methods below.
     */
    private final ScanManager manager;
    /**
     * Gives the whitelist and distributor checks that decide each added device's compatibility.
     */
    private final HiInfo hiInfo;
    /**
     * Supplies the parameters passed to startScan in starting().
     */
    private final RSConfiguration configuration;

    private final RSActivePassiveObserverModel<ScanObserver> model;
    /**
     * Bound to the main looper, so every listener callback body runs on the main thread in the
     * order it was posted.
     */
    private final Handler handler;

    /**
     * Set once startScan has been sent. It is cleared only when the manager reports STOPPED.
     */
    private boolean didStartManager;
    /**
     * Set once stopScan has been sent. While it is true, starting() will not start again until
     * STOPPED clears both flags.
     */
    private boolean didStopManager;

    /**
     * Serial number maps to the device built in didAddDevice. Adding the same serial again
     * replaces the entry, and observers get onDidAdd again.
     */
    private final Hashtable<String, ScannedDevice> scannedDevices;

    /**
     * Stays null until the first didChangeState, so allStarted() and allStopped() both return
     * false before then.
     */
    private State managerState;

    public Scan(ScanManager manager, HiInfo hiInfo, RSConfiguration configuration) {
        this.manager = manager;
        this.hiInfo = hiInfo;
        this.configuration = configuration;

        manager.setScanListener(this);

        this.model = new RSActivePassiveObserverModel<>(this, "Scan");
        this.handler = new Handler(Looper.getMainLooper());

        this.scannedDevices = new Hashtable<>();
    }

    public boolean bindObserver(ScanObserver observer) {
        return this.model.bind(observer);
    }

    public boolean unbindObserver(ScanObserver observer) {
        return this.model.unbind(observer);
    }

    @Override
    public void didChangeState(final State state, final RemoteSupportError error) {

        handler.post(new Runnable() {

            @Override
            public void run() {

                Log.i(TAG, "didChangeState()" +
                        "state=" + state + " error='" + error + "'");

                RemoteSupportError modelError = error;

                switch (state) {

                    // STOPPED falls through on purpose. It resets both command flags so the next
                    // start cycle can send startScan, and then it is recorded like the other known
                    // states.
                    case STOPPED:
                        didStartManager = false;
                        didStopManager = false;
                    case STARTING:
                    case STARTED:
                    case STOPPING:
                        managerState = state;
                        break;
                    default:
                        modelError = new RemoteSupportError("state=" + state + " error='" + error + "'");
                        break;
                }

                // The error, which may be null, goes to the observer model for every reported
                // state.
                model.update(modelError);
            }
        });
    }

    @Override
    public void didAddDevice(final String serialNumber,
                             final int binauralGroupId,
                             final String bluetoothName,
                             final String type,
                             final String version,
                             final Position position,
                             final FittingType fittingType,
                             final int mainBrand,
                             final int privateLabel,
                             final Distributor distributor,
                             final HearingSystemType hearingSystemType) {

        handler.post(new Runnable() {

            @Override
            public void run() {

                Log.i(TAG, "didAddDevice() serialNumber=" + serialNumber);

                Device.Position modelPosition;
                switch (position) {

                    case LEFT:
                        modelPosition = Device.Position.LEFT;
                        break;
                    case RIGHT:
                        modelPosition = Device.Position.RIGHT;
                        break;
                    default:
                        Log.e(TAG, "position=" + position);
                        return;
                }

                Device.FittingType modelFittingType;
                switch (fittingType){

                    case DEFAULT:
                        modelFittingType = Device.FittingType.DEFAULT;
                        break;
                    case UNKNOWN:
                        modelFittingType = Device.FittingType.UNKNOWN;
                        break;
                    case CUSTOMER:
                        modelFittingType = Device.FittingType.CUSTOMER;
                        break;
                    case LOCKED:
                        modelFittingType = Device.FittingType.LOCKED;
                        break;
                    default:
                        Log.e(TAG, "fittingType=" + fittingType);
                        return;
                }

                Device.Distributor modelDistributor;
                switch (distributor) {
                    case NONE:
                        modelDistributor = Device.Distributor.NONE;
                        break;

                    case PHONAK:
                        modelDistributor = Device.Distributor.PHONAK;
                        break;

                    case UNITRON:
                        modelDistributor = Device.Distributor.UNITRON;
                        break;

                    case KIND:
                        modelDistributor = Device.Distributor.KIND;
                        break;

                    case LAPPERRE:
                        modelDistributor = Device.Distributor.LAPPERRE;
                        break;

                    case NHS:
                        modelDistributor = Device.Distributor.NHS;
                        break;

                    case QUEBEC:
                        modelDistributor = Device.Distributor.QUEBEC;
                        break;

                    case SPECSAVER:
                        modelDistributor = Device.Distributor.SPECSAVER;
                        break;

                    case VIA:
                        modelDistributor = Device.Distributor.VIA;
                        break;

                    case LAPPERREBRAND:
                        modelDistributor = Device.Distributor.LAPPERREBRAND;
                        break;

                    case UNITRONGENERICPL:
                        modelDistributor = Device.Distributor.UNITRONGENERICPL;
                        break;

                    case COSTCO:
                        modelDistributor = Device.Distributor.COSTCO;
                        break;

                    case ARGOSYBRAND:
                        modelDistributor = Device.Distributor.ARGOSYBRAND;
                        break;

                    case ISTOK:
                        modelDistributor= Device.Distributor.ISTOK;
                        break;

                    case BALANCE:
                        modelDistributor = Device.Distributor.BALANCE;
                        break;

                    case VA:
                        modelDistributor = Device.Distributor.VA;
                        break;

                    case AUDIONOVA:
                        modelDistributor = Device.Distributor.AUDIONOVA;
                        break;

                    case ADVANCEDBIONICS:
                        modelDistributor = Device.Distributor.ADVANCEDBIONICS;
                        break;

                    case AMPLIFON:
                        modelDistributor = Device.Distributor.AMPLIFON;
                        break;

                    default:
                        Log.e(TAG, "distributor=" + distributor);
                        return;
                }

                Device.HearingSystemType modelHearingSystemType;
                switch (hearingSystemType){

                    case BIMODAL:
                        modelHearingSystemType = Device.HearingSystemType.BIMODAL;
                        break;

                    case UNKNOWN:
                        modelHearingSystemType = Device.HearingSystemType.UNKNOWN;
                        break;

                    default:
                        Log.e(TAG, "HearingSystemType=" + hearingSystemType);
                        return;
                }


                // Determine its compatibility.
                Device.Compatibility compatibility = Device.Compatibility.NOT_WHITELISTED;
                if(hiInfo.isWhiteListed(type, privateLabel)) {
                    compatibility = Device.Compatibility.SUPPORTED;
                    if(distributor != Distributor.NONE && !hiInfo.isFittingSortwareDistributionSupported(type, privateLabel, distributor.name())){
                        compatibility =  Device.Compatibility.NOT_SUPPORTED_FSW_DISTRIBUTOR;
                    } else if(hearingSystemType == HearingSystemType.BIMODAL){
                        compatibility = Device.Compatibility.NOT_SUPPORTED_HEARING_TYPE;
                    }
                }

                ScannedDevice ScannedDevice = new ScannedDevice(serialNumber,
                        binauralGroupId,
                        bluetoothName,
                        type,
                        version,
                        modelPosition,
                        modelFittingType,
                        mainBrand,
                        privateLabel,
                        modelDistributor,
                        compatibility,
                        modelHearingSystemType);

                scannedDevices.put(serialNumber, ScannedDevice);

                for (ScanObserver observer : model.getObservers())
                    observer.onDidAdd(ScannedDevice);
            }
        });
    }

    @Override
    public void didRemoveDevice(final String serialNumber) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "didRemoveDevice() serialNumber=" + serialNumber);

                ScannedDevice ScannedDevice;
                if ((ScannedDevice = scannedDevices.get(serialNumber)) == null) {

                    Log.w(TAG, "didRemoveDevice() scannedDevice=" + ScannedDevice
                            + " serialNumber=" + serialNumber);
                    return;
                }

                scannedDevices.remove(serialNumber);

                for (ScanObserver observer : model.getObservers())
                    observer.onDidRemove(ScannedDevice);
            }
        });
    }

    @Override
    public void didPressButton(final String serialNumber) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "didPressButton() serialNumber=" + serialNumber);

                ScannedDevice ScannedDevice;
                if ((ScannedDevice = scannedDevices.get(serialNumber)) == null) {

                    Log.w(TAG, "didPressButton() scannedDevice=" + ScannedDevice
                            + " serialNumber=" + serialNumber);
                    return;
                }

                for (ScanObserver observer : model.getObservers())
                    observer.onDidPressButton(ScannedDevice);
            }
        });
    }

    @Override
    public boolean allStarted() {
        return this.managerState == State.STARTED;
    }

    @Override
    public boolean allStopped() {
        return this.managerState == State.STOPPED;
    }

    @Override
    public RemoteSupportError starting() {
        Log.d(TAG, "starting()");

        if (!didStartManager && !didStopManager) {
            manager.startScan(configuration.getParameters());
            didStartManager = true;
        }

        return null;
    }

    @Override
    public int getStoppingDelayMs() {

        if (managerState != State.STOPPED) {

            if (didStartManager && !didStopManager) {
                manager.stopScan();
                didStopManager = true;
            }
        }

        return -1;
    }

    @Override
    public void stopping() {
        Log.d(TAG, "stopping()");

        ArrayList<ScannedDevice> devicesToRemove = new ArrayList<>(scannedDevices.values());
        for (final ScannedDevice ScannedDevice : devicesToRemove) {

            scannedDevices.remove(ScannedDevice.getSerialNumber());

            for (ScanObserver observer : model.getObservers())
                observer.onDidRemove(ScannedDevice);
        }
    }

    @Override
    public void didChange(GeneralStatus.GeneralState state) {

    }

    @Override
    public boolean initialize(ScanObserver observer, GeneralStatus.GeneralState modelGeneralState) {

        ArrayList<ScannedDevice> scannedDevicesArrayList;
        GeneralStatus.GeneralState generalState;

        switch (modelGeneralState) {

            case STARTED:
                generalState = GeneralStatus.GeneralState.STARTED;
                scannedDevicesArrayList = new ArrayList<>(scannedDevices.values());
                break;
            case STARTING:
                generalState = GeneralStatus.GeneralState.STARTING;
                scannedDevicesArrayList = null;
                break;
            case STOPPED:
                generalState = GeneralStatus.GeneralState.STOPPED;
                scannedDevicesArrayList = null;
                break;
            case STOPPING:
                generalState = GeneralStatus.GeneralState.STOPPING;
                scannedDevicesArrayList = null;
                break;

            default:
                Log.e(TAG, "initialize() modelGeneralGeneralState=" + modelGeneralState);
                return false;
        }

        return observer.initializeScan(generalState, scannedDevicesArrayList);
    }

    @Override
    public void notify(ScanObserver observer, GeneralStatus.GeneralState modelGeneralState, RemoteSupportError modelError) {

        GeneralStatus.GeneralState generalState;

        switch (modelGeneralState) {

            case STARTED:
                generalState = GeneralStatus.GeneralState.STARTED;
                break;
            case STARTING:
                generalState = GeneralStatus.GeneralState.STARTING;
                break;
            case STOPPED:
                generalState = GeneralStatus.GeneralState.STOPPED;
                break;
            case STOPPING:
                generalState = GeneralStatus.GeneralState.STOPPING;
                break;

            default:
                Log.e(TAG, "notify() modelGeneralGeneralState=" + modelGeneralState);
                return;
        }

        // Observers get a new error object with the model error's message and throwable, not the
        // model's own instance.
        RemoteSupportError error = modelError == null ? null : new RemoteSupportError(modelError.getErrorMsg(), modelError.getThrowable());
        observer.onDidChangeScan(generalState, error);
    }
}
