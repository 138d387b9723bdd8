// Stand-in for the native remote-control core (RemoteControlJni): the remote-control service, the
// preset kit service and the tuning service of the simulated pair in SimHearingAids, behind the
// Robolectric shadows ShadowCppBootstrapper, ShadowRemoteControlService, ShadowPresetKitService and
// ShadowTuningService. It works with the platform objects handed to CppBootstrapper.create: every
// request runs on the "Core" queue, a timer polls the aids, the key-value store and the persistent
// storage keep the preset kit, and the aids are reached through the pairing service (objects
// OBJ_RC_* and OBJ_BATTERY of SimHearingAids). On initialize it asks the fitting-state service,
// through the fitting-state client the factory makes, for the state of each aid's fitting blob,
// and takes the aids' family from their product's DeviceInfo item, read through the info access.
// Observers are called back from the core's threads.
package com.galvemex.simdevice;

import com.galvemex.remotecontrol.AdjustmentStoppedReason;
import com.galvemex.remotecontrol.AppLogger;
import com.galvemex.remotecontrol.BinauralDeviceModelState;
import com.galvemex.remotecontrol.BinauralError;
import com.galvemex.remotecontrol.BinauralOptionalInteger;
import com.galvemex.remotecontrol.Device;
import com.galvemex.remotecontrol.DeviceDescriptor;
import com.galvemex.remotecontrol.DeviceInfo;
import com.galvemex.remotecontrol.DeviceModelState;
import com.galvemex.remotecontrol.DeviceModelStateBox;
import com.galvemex.remotecontrol.DeviceModelStateObserver;
import com.galvemex.remotecontrol.ErrorObserver;
import com.galvemex.remotecontrol.FactoryPresetType;
import com.galvemex.remotecontrol.FactoryPresetTypeBox;
import com.galvemex.remotecontrol.FamilyInfo;
import com.galvemex.remotecontrol.FittingStateClientFactory;
import com.galvemex.remotecontrol.FittingStateErrorType;
import com.galvemex.remotecontrol.InfoAccess;
import com.galvemex.remotecontrol.HearingDeviceStateObserver;
import com.galvemex.remotecontrol.KeyValueStore;
import com.galvemex.remotecontrol.Level;
import com.galvemex.remotecontrol.MessageSeverity;
import com.galvemex.remotecontrol.ModifierLevels;
import com.galvemex.remotecontrol.ModifierTemplateSelection;
import com.galvemex.remotecontrol.ModifierTemplateSet;
import com.galvemex.remotecontrol.ModifierValues;
import com.galvemex.remotecontrol.ObjectMessage;
import com.galvemex.remotecontrol.PairingService;
import com.galvemex.remotecontrol.PersistencyObserver;
import com.galvemex.remotecontrol.PersistentStorage;
import com.galvemex.remotecontrol.PersistentStorageError;
import com.galvemex.remotecontrol.PersistentStorageErrorType;
import com.galvemex.remotecontrol.PersistentStorageRepository;
import com.galvemex.remotecontrol.PersistentStorageType;
import com.galvemex.remotecontrol.Preset;
import com.galvemex.remotecontrol.PresetDeleteStatus;
import com.galvemex.remotecontrol.PresetKitObserver;
import com.galvemex.remotecontrol.PresetSaveStatus;
import com.galvemex.remotecontrol.PresetType;
import com.galvemex.remotecontrol.PrivateLabel;
import com.galvemex.remotecontrol.ProgramInstanceKey;
import com.galvemex.remotecontrol.ProgramType;
import com.galvemex.remotecontrol.ReadObjectRequest;
import com.galvemex.remotecontrol.ReadObjectsResponse;
import com.galvemex.remotecontrol.RemoteControlError;
import com.galvemex.remotecontrol.RemoteControlErrorCode;
import com.galvemex.remotecontrol.RogerLicense;
import com.galvemex.remotecontrol.RogerLicenseCategory;
import com.galvemex.remotecontrol.RogerLicenseStatus;
import com.galvemex.remotecontrol.SequentialDispatchQueue;
import com.galvemex.remotecontrol.Side;
import com.galvemex.remotecontrol.SideBox;
import com.galvemex.remotecontrol.SoundType;
import com.galvemex.remotecontrol.SoundTypeBox;
import com.galvemex.remotecontrol.StreamingSourceInfo;
import com.galvemex.remotecontrol.StreamingSourceType;
import com.galvemex.remotecontrol.StreamingSourceTypeBox;
import com.galvemex.remotecontrol.SupportedFeatures;
import com.galvemex.remotecontrol.Timer;
import com.galvemex.remotecontrol.TimerFactory;
import com.galvemex.remotecontrol.TuningDeviceSyncReadError;
import com.galvemex.remotecontrol.TuningDeviceSyncWriteError;
import com.galvemex.remotecontrol.TuningObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SimRemoteControlCore {
    /** Modifier order of ModifierLevels/ModifierValues: volume ... tinnitusNoiser. */
    static final int MODIFIERS = 11;
    private static final int VC_VOLUME = 7;
    private static final int MUTE = 8;
    /** Per modifier: min, max, steps, nominal (the fitting of the simulated pair). */
    private static final double[][] RANGES = {
            {-12, 12, 24, 0}, {-6, 6, 12, 0}, {-6, 6, 12, 0}, {-6, 6, 12, 0}, {0, 10, 10, 0}, {0, 10, 10, 0},
            {-5, 5, 10, 0}, {-8, 8, 16, 0}, {0, 1, 1, 0}, {-4, 4, 8, 0}, {0, 10, 10, 0}};
    /**
     * addCustomPreset takes the lowest free id from here upward, so the first custom program gets
     * 100 and the next gets 101, and a removed id is handed out again.
     */
    private static final int FIRST_CUSTOM_ID = 100;
    private static final String KIT_KEY = "presetKit";
    private static final String ACTIVE_KEY = "activePresetId";
    /** Seconds between two looks at the aids' battery and classifier. */
    public static final double POLL_SECONDS = 0.2;

    /**
     * Set by each constructor, so it names the most recently built core and replaces any earlier
     * one.
     */
    private static volatile SimRemoteControlCore latest;

    private final AppLogger logger;
    private final SequentialDispatchQueue queue;
    private final TimerFactory timerFactory;
    private final KeyValueStore keyValueStore;
    private final PersistentStorageRepository storageRepository;
    private final PairingService pairingService;
    private final FittingStateClientFactory fittingStateClientFactory;
    private final InfoAccess infoAccess;

    private final List<DeviceModelStateObserver> modelStateObservers = new CopyOnWriteArrayList<>();
    private final List<ErrorObserver> errorObservers = new CopyOnWriteArrayList<>();
    private final List<HearingDeviceStateObserver> deviceStateObservers = new CopyOnWriteArrayList<>();
    private final List<PresetKitObserver> presetKitObservers = new CopyOnWriteArrayList<>();
    private final List<PersistencyObserver> persistencyObservers = new CopyOnWriteArrayList<>();

    /** The initialized sides: the aid and the client handle the app connected it with. */
    private final Map<Side, Device> devices = new EnumMap<>(Side.class);
    private final Map<Side, Integer> handles = new EnumMap<>(Side.class);
    private final Map<Side, DeviceModelState> states = new EnumMap<>(Side.class);
    private final Map<Side, Integer> battery = new EnumMap<>(Side.class);
    private final Map<Side, byte[]> fittingStates = new EnumMap<>(Side.class);
    private DeviceInfo deviceInfo;
    private boolean noHdAccess;
    private final LinkedHashMap<Integer, SimPreset> presets = new LinkedHashMap<>();
    private int activeId = -1;
    private SoundType soundType = SoundType.UNDEFINED;
    private TuningObserver session;
    /**
     * While true, notifyPresetList sends nothing; releaseList clears the flag and sends the list.
     */
    private boolean holdingList;
    private Timer pollTimer;

    /** One program of the kit with its modifier values per side. */
    static final class SimPreset {
        int id;
        PresetType type;
        ProgramType programType;
        FactoryPresetType factoryType;
        StreamingSourceType streamingSource;
        String name;
        ModifierTemplateSelection template = ModifierTemplateSelection.NONE;
        final double[][] values = new double[2][MODIFIERS];

        SimPreset(int id, PresetType type) {
            this.id = id;
            this.type = type;
            for (int side = 0; side < 2; side++) {
                for (int i = 0; i < MODIFIERS; i++) {
                    values[side][i] = RANGES[i][3];
                }
            }
        }
    }

    SimRemoteControlCore(AppLogger logger, SequentialDispatchQueue queue, TimerFactory timerFactory,
                         KeyValueStore keyValueStore, PersistentStorageRepository storageRepository,
                         PairingService pairingService, FittingStateClientFactory fittingStateClientFactory,
                         InfoAccess infoAccess) {
        this.logger = logger;
        this.queue = queue;
        this.timerFactory = timerFactory;
        this.keyValueStore = keyValueStore;
        this.storageRepository = storageRepository;
        this.pairingService = pairingService;
        this.fittingStateClientFactory = fittingStateClientFactory;
        this.infoAccess = infoAccess;
        states.put(Side.LEFT, DeviceModelState.NOT_READY);
        states.put(Side.RIGHT, DeviceModelState.NOT_READY);
        latest = this;
    }

    /** The core made last (tests wait on it). */
    public static SimRemoteControlCore latest() {
        return latest;
    }

    /** Blocks until the core has run all requests made so far. */
    public void waitUntilIdle() {
        // Because the queue runs tasks one after another, this empty task finishes only after
        // every earlier request; poll tasks that the timer queues later are not waited for.
        queue.enqueueAndWait(() -> { });
    }

    /**
     * A failing request is logged and then rethrown, so the queue sees the exception as well.
     */
    private void run(Runnable work) {
        queue.enqueue(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                log(MessageSeverity.ERROR, "core request failed: " + e);
                throw e;
            }
        });
    }

    private void log(MessageSeverity severity, String message) {
        logger.logMessage(severity, "SimRemoteControlCore", "", 0, message);
    }

    // region RemoteControlService

    void registerDeviceModelStateObserver(DeviceModelStateObserver observer) {
        run(() -> modelStateObservers.add(observer));
    }

    void unregisterDeviceModelStateObserver(DeviceModelStateObserver observer) {
        run(() -> modelStateObservers.remove(observer));
    }

    void registerErrorObserver(ErrorObserver observer) {
        run(() -> errorObservers.add(observer));
    }

    void unregisterErrorObserver(ErrorObserver observer) {
        run(() -> errorObservers.remove(observer));
    }

    void registerHearingDeviceStateObserver(HearingDeviceStateObserver observer) {
        run(() -> deviceStateObservers.add(observer));
    }

    void unregisterHearingDeviceStateObserver(HearingDeviceStateObserver observer) {
        run(() -> deviceStateObservers.remove(observer));
    }

    void getHearingDeviceStates() {
        run(() -> {
            readBatteries();
            notifyBattery();
        });
    }

    void getDeviceModelStates() {
        run(() -> notifyModelState(modelStateObservers));
    }

    void initialize(ArrayList<SideBox> sides) {
        // The list is copied before queueing, so later changes made by the caller do not reach the
        // queued work.
        ArrayList<SideBox> copy = new ArrayList<>(sides);
        run(() -> {
            noHdAccess = false;
            devices.clear();
            handles.clear();
            RemoteControlError[] errors = new RemoteControlError[2];
            for (SideBox box : copy) {
                Device device = pairedDevice(box.getUnboxed());
                RemoteControlError error = null;
                if (device == null) {
                    error = new RemoteControlError(RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED, "no paired aid on this side");
                } else if (!device.isConnected(box.getClientHandle())) {
                    error = new RemoteControlError(RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_CONNECTED, "aid not connected");
                } else {
                    devices.put(box.getUnboxed(), device);
                    handles.put(box.getUnboxed(), box.getClientHandle());
                }
                errors[box.getUnboxed().ordinal()] = error;
            }
            // For a side that was reached, the fitting-state result replaces the access error, so
            // the entry stays null only when both steps succeed.
            for (Side side : devices.keySet()) {
                errors[side.ordinal()] = fetchFittingState(side);
            }
            for (Side side : Side.values()) {
                states.put(side, devices.containsKey(side) ? DeviceModelState.READY : DeviceModelState.NOT_READY);
            }
            loadKit();
            deviceInfo = readDeviceInfo();
            notifyError(errors[0] == null && errors[1] == null ? null : new BinauralError(null, errors[0], errors[1]));
            notifyModelState(modelStateObservers);
            if (devices.isEmpty()) {
                return;
            }
            // In sync: the aids' active program and classifier are the kit's.
            readActiveFromAids();
            // Once the active id has been taken from the aids, it is written back with its values
            // to every initialized aid, so both sides hold the same program.
            writeActiveToAids();
            for (Side side : devices.keySet()) {
                states.put(side, DeviceModelState.READY_AND_IN_SYNCH_WITH_HD);
            }
            readBatteries();
            startPolling();
            notifyModelState(modelStateObservers);
            notifyPresetList();
            notifyActive();
        });
    }

    void initializeNoHdAccess() {
        run(() -> {
            noHdAccess = true;
            devices.clear();
            handles.clear();
            loadKit();
            // without the aids, the device info read when they were last connected
            if (deviceInfo == null) {
                deviceInfo = readDeviceInfo();
            }
            states.put(Side.LEFT, DeviceModelState.READY_FOR_NON_CONNECTED_OPERATIONS);
            states.put(Side.RIGHT, DeviceModelState.READY_FOR_NON_CONNECTED_OPERATIONS);
            notifyModelState(modelStateObservers);
            notifyPresetList();
        });
    }

    void teardown() {
        run(() -> {
            stopPolling();
            stopSession(AdjustmentStoppedReason.CONNECTION_FAILURE);
            devices.clear();
            handles.clear();
            noHdAccess = false;
            states.put(Side.LEFT, DeviceModelState.NOT_READY);
            states.put(Side.RIGHT, DeviceModelState.NOT_READY);
            notifyModelState(modelStateObservers);
        });
    }

    void clearDeviceRelatedData(DeviceModelStateObserver observer) {
        run(() -> {
            storage().deleteElement(KIT_KEY, new StorageError());
            keyValueStore.removeKey(ACTIVE_KEY);
            presets.clear();
            activeId = -1;
            deviceInfo = null;
            battery.clear();
            fittingStates.clear();
            states.put(Side.LEFT, DeviceModelState.NOT_READY);
            states.put(Side.RIGHT, DeviceModelState.NOT_READY);
            List<DeviceModelStateObserver> one = new ArrayList<>();
            one.add(observer);
            notifyModelState(one);
        });
    }

    // endregion

    // region PresetKitService

    void registerPresetKitObserver(PresetKitObserver observer) {
        run(() -> presetKitObservers.add(observer));
    }

    void unregisterPresetKitObserver(PresetKitObserver observer) {
        run(() -> presetKitObservers.remove(observer));
    }

    void getPresetList() {
        run(this::notifyPresetList);
    }

    void getActivePreset() {
        run(this::notifyActive);
    }

    void enterCustomPresetChange() {
        run(() -> holdingList = true);
    }

    void cancelCustomPresetChange() {
        run(this::releaseList);
    }

    void addCustomPreset(int templateId, String name, boolean activate) {
        run(() -> {
            // The values come from the active program, and from the template only when no program
            // is active; if neither exists, nothing is added.
            SimPreset source = presets.get(activeId);
            if (source == null) {
                source = presets.get(templateId);
            }
            if (source == null) {
                return;
            }
            int id = FIRST_CUSTOM_ID;
            while (presets.containsKey(id)) {
                id++;
            }
            SimPreset custom = new SimPreset(id, PresetType.CUSTOM_PRESET);
            custom.name = name;
            copyValues(source, custom);
            presets.put(id, custom);
            saveKit();
            releaseList();
            if (activate) {
                activate(id);
            }
        });
    }

    void updateActiveCustomPreset(int presetId, String name) {
        run(() -> {
            SimPreset target = presets.get(presetId);
            SimPreset active = presets.get(activeId);
            if (target == null || target.type != PresetType.CUSTOM_PRESET || active == null) {
                return;
            }
            copyValues(active, target);
            target.name = name;
            saveKit();
            notifyContent(target);
            releaseList();
            if (presetId != activeId) {
                activate(presetId);
            }
        });
    }

    void renamePreset(int presetId, String name) {
        run(() -> {
            SimPreset preset = presets.get(presetId);
            if (preset == null) {
                return;
            }
            preset.name = name;
            saveKit();
            notifyContent(preset);
            notifyPresetList();
        });
    }

    void removePreset(int presetId) {
        run(() -> {
            SimPreset preset = presets.get(presetId);
            if (preset == null || preset.type != PresetType.CUSTOM_PRESET) {
                return;
            }
            presets.remove(presetId);
            saveKit();
            releaseList();
            if (presetId == activeId) {
                // Removing the active program activates the first one left in insertion order,
                // normally id 1.
                activate(presets.keySet().iterator().next());
            }
        });
    }

    void activatePreset(int presetId) {
        run(() -> {
            if (presets.containsKey(presetId)) {
                activate(presetId);
            }
        });
    }

    // endregion

    // region TuningService

    void startAdjustmentSession(TuningObserver observer) {
        run(() -> {
            SimPreset active = presets.get(activeId);
            if (active == null) {
                observer.startAdjustmentSessionFailed(AdjustmentStoppedReason.GENERIC_FAILURE);
            } else if (connectedSides().isEmpty()) {
                observer.startAdjustmentSessionFailed(AdjustmentStoppedReason.CONNECTION_FAILURE);
            } else {
                session = observer;
                observer.adjustmentSessionStarted(record(active));
            }
        });
    }

    void stopAdjustmentSession(AdjustmentStoppedReason reason) {
        run(() -> stopSession(reason));
    }

    void registerPersistencyObserver(PersistencyObserver observer) {
        run(() -> persistencyObservers.add(observer));
    }

    void unregisterPersistencyObserver(PersistencyObserver observer) {
        run(() -> persistencyObservers.remove(observer));
    }

    void setAndActivateModifierValues(int presetId, ModifierValues left, ModifierValues right) {
        run(() -> {
            SimPreset preset = presets.get(presetId);
            if (preset == null) {
                return;
            }
            apply(preset, 0, left);
            apply(preset, 1, right);
            saveKit();
            if (presetId != activeId) {
                activate(presetId);
            } else if (!writeActiveToAids()) {
                stopSession(AdjustmentStoppedReason.CONNECTION_FAILURE);
            }
            notifyContent(preset);
        });
    }

    void selectModifierTemplate(ModifierTemplateSelection selection) {
        run(() -> {
            SimPreset active = presets.get(activeId);
            if (active == null || active.type == PresetType.CUSTOM_PRESET) {
                return;
            }
            active.template = selection;
            saveKit();
            writeActiveToAids();
            notifyContent(active);
        });
    }

    /** Synchronous: the mean of both sides' values, in the range of the first side given. */
    static ModifierLevels combine(ModifierLevels left, ModifierLevels right) {
        if (left == null || right == null) {
            return left != null ? left : right;
        }
        Level[] l = levels(left);
        Level[] r = levels(right);
        Level[] combined = new Level[MODIFIERS];
        for (int i = 0; i < MODIFIERS; i++) {
            if (l[i] == null || r[i] == null) {
                combined[i] = l[i] != null ? l[i] : r[i];
            } else {
                combined[i] = new Level((l[i].getValue() + r[i].getValue()) / 2, l[i].getMinValue(), l[i].getMaxValue(),
                        l[i].getNumSteps(), l[i].getNominalValue());
            }
        }
        return modifierLevels(combined);
    }

    void synchronizeToConnectedDevices() {
        run(() -> {
            TuningDeviceSyncWriteError error = writeKitToAids();
            for (PersistencyObserver observer : persistencyObservers) {
                observer.onSynchronizeToConnectedDevices(error);
            }
        });
    }

    void synchronizeFromConnectedDevices() {
        run(() -> {
            TuningDeviceSyncReadError error = readKitFromAids();
            for (PersistencyObserver observer : persistencyObservers) {
                observer.onSynchronizeFromConnectedDevices(error);
            }
        });
    }

    void resetAllPresetsFromConnectedDevices() {
        run(() -> {
            stopSession(AdjustmentStoppedReason.GENERIC_FAILURE);
            presets.clear();
            defaultKit();
            activeId = 1;
            saveKit();
            TuningDeviceSyncWriteError error = writeKitToAids();
            if (error == null && !writeActiveToAids()) {
                error = TuningDeviceSyncWriteError.COMMUNICATION_ERROR;
            }
            notifyPresetList();
            notifyActive();
            for (PersistencyObserver observer : persistencyObservers) {
                observer.onResetAllPresetsFromConnectedDevices(error);
            }
        });
    }

    // endregion

    // region The aids

    private Device pairedDevice(Side side) {
        if (pairingService == null) {
            return null;
        }
        for (Device device : pairingService.getPairedDevices()) {
            // The fitting side is compared with the Side ordinal, 0 for LEFT and 1 for RIGHT; the
            // first paired device that matches is used.
            if (device.getDeviceDescriptor().getFittingSide() == side.ordinal()) {
                return device;
            }
        }
        return null;
    }

    /** The initialized sides whose aid answers. */
    private List<Side> connectedSides() {
        List<Side> connected = new ArrayList<>();
        for (Side side : devices.keySet()) {
            // In this simulation a side counts as connected when its active-program object can be
            // read.
            if (read(side, SimHearingAids.OBJ_RC_ACTIVE_PRESET) != null) {
                connected.add(side);
            }
        }
        return connected;
    }

    /** The object's content, or null when the aid can't be read. */
    private byte[] read(Side side, short objectId) {
        Device device = devices.get(side);
        if (device == null || !device.isConnected(handles.get(side))) {
            return null;
        }
        ArrayList<ReadObjectRequest> requests = new ArrayList<>();
        requests.add(new ReadObjectRequest(objectId, null));
        ReadObjectsResponse response = device.readObjects(requests);
        if (response.getFailure() != null || response.getObjects().isEmpty()) {
            return null;
        }
        return response.getObjects().get(0).getSerializedObjectPayload();
    }

    private boolean write(Side side, short objectId, byte[] content) {
        Device device = devices.get(side);
        if (device == null || !device.isConnected(handles.get(side))) {
            return false;
        }
        ArrayList<ObjectMessage> messages = new ArrayList<>();
        messages.add(new ObjectMessage(objectId, null, content));
        return device.writeObjects(messages) == null;
    }

    /** The fitting state the service gave for the side's aid, or null. */
    public byte[] fittingState(Side side) {
        return fittingStates.get(side);
    }

    /** Asks the fitting-state service for the state of the side's fitting blob; the error, or null. */
    private RemoteControlError fetchFittingState(Side side) {
        DeviceDescriptor descriptor = devices.get(side).getDeviceDescriptor();
        // The callback fills these arrays. The check below sees only a callback made before
        // getFittingState returns; without one, the result stays an unspecified error.
        FittingStateErrorType[] type = {FittingStateErrorType.INTERNAL_ERROR};
        String[] message = {"no fitting state"};
        try {
            byte[] blob = devices.get(side).readFile("FittingBlob").getData();
            byte[] state = fittingStateClientFactory.createFittingStateClient().getFittingState(descriptor.getProductId(),
                    descriptor.getPrivateLabel().name(), String.valueOf(descriptor.getMainBrand()), blob,
                    (errorType, errorMessage) -> {
                        type[0] = errorType;
                        message[0] = errorMessage;
                    });
            if (type[0] == FittingStateErrorType.NONE) {
                fittingStates.put(side, state);
                return null;
            }
        } catch (RuntimeException e) {
            message[0] = e.toString();
        }
        switch (type[0]) {
            case NO_INTERNET_CONNECTION:
                return new RemoteControlError(RemoteControlErrorCode.UNKNOWN_FITTING_STATE_NO_INTERNET_CONNECTION, message[0]);
            case REQUEST_TIMEOUT:
                return new RemoteControlError(RemoteControlErrorCode.UNKNOWN_FITTING_STATE_REQUEST_TIMEOUT, message[0]);
            case GENERAL_SERVER_ERROR:
                return new RemoteControlError(RemoteControlErrorCode.UNKNOWN_FITTING_STATE_SERVICE_UNAVAILABLE, message[0]);
            default:
                return new RemoteControlError(RemoteControlErrorCode.UNKNOWN_FITTING_STATE_UNSPECIFIED_ERROR, message[0]);
        }
    }

    private DeviceInfo readDeviceInfo() {
        PrivateLabel privateLabel = PrivateLabel.NO;
        FamilyInfo family = FamilyInfo.NONE;
        for (Device device : devices.values()) {
            // With both sides initialized, the right aid's values win, because EnumMap iterates
            // LEFT before RIGHT; with no device, the result is NO and NONE.
            privateLabel = PrivateLabel.valueOf(device.getDeviceDescriptor().getPrivateLabel().name());
            family = family(device.getDeviceDescriptor().getProductId());
        }
        return new DeviceInfo(family, privateLabel, rogerLicenses(Side.LEFT), rogerLicenses(Side.RIGHT));
    }

    /** The family that the DeviceInfo item of the product ("family;version") names; NONE if it is no FamilyInfo. */
    private FamilyInfo family(String productId) {
        String[] product = productId.split(";");
        String xml = infoAccess.getInfoItemXml(product[0], product[1], "DeviceInfo");
        // Without a Family element the whole XML is left as the name, which matches no FamilyInfo
        // and gives NONE.
        String name = xml.replaceAll("(?s).*<Family>(.*)</Family>.*", "$1");
        for (FamilyInfo family : FamilyInfo.values()) {
            if (family.name().equals(name)) {
                return family;
            }
        }
        return FamilyInfo.NONE;
    }

    private ArrayList<RogerLicense> rogerLicenses(Side side) {
        ArrayList<RogerLicense> licenses = new ArrayList<>();
        byte[] content = read(side, SimHearingAids.OBJ_RC_ROGER);
        if (content == null) {
            return licenses;
        }
        try {
            JSONArray array = new JSONArray(text(content));
            for (int i = 0; i < array.length(); i++) {
                JSONObject licence = array.getJSONObject(i);
                licenses.add(new RogerLicense(RogerLicenseCategory.valueOf(licence.getString("category")),
                        RogerLicenseStatus.valueOf(licence.getString("status"))));
            }
        } catch (JSONException e) {
            log(MessageSeverity.WARNING, "unreadable Roger licences: " + e);
        }
        return licenses;
    }

    private void readBatteries() {
        for (Side side : Side.values()) {
            byte[] content = read(side, SimHearingAids.OBJ_BATTERY);
            if (content != null) {
                battery.put(side, content[0] & 0xff);
            } else {
                battery.remove(side);
            }
        }
    }

    private void readActiveFromAids() {
        for (Side side : devices.keySet()) {
            byte[] content = read(side, SimHearingAids.OBJ_RC_ACTIVE_PRESET);
            if (content != null && presets.containsKey(ByteBuffer.wrap(content).getInt())) {
                activeId = ByteBuffer.wrap(content).getInt();
                break;
            }
        }
        SoundType classified = readSoundType();
        if (classified != null) {
            soundType = classified;
        }
    }

    private SoundType readSoundType() {
        for (Side side : devices.keySet()) {
            byte[] content = read(side, SimHearingAids.OBJ_RC_SOUND_TYPE);
            if (content != null) {
                return SoundType.valueOf(text(content));
            }
        }
        return null;
    }

    /** Writes the active program and its values to each initialized aid; false if one failed. */
    private boolean writeActiveToAids() {
        SimPreset active = presets.get(activeId);
        if (active == null) {
            return false;
        }
        keyValueStore.storeString(ACTIVE_KEY, String.valueOf(activeId));
        boolean written = true;
        for (Side side : devices.keySet()) {
            JSONArray values = new JSONArray();
            for (double value : active.values[side.ordinal()]) {
                try {
                    values.put(value);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The && skips writing the levels once the program write has failed, and &= keeps the
            // result false from then on, for every later side as well.
            written &= write(side, SimHearingAids.OBJ_RC_ACTIVE_PRESET, ByteBuffer.allocate(4).putInt(activeId).array())
                    && write(side, SimHearingAids.OBJ_RC_LEVELS, values.toString().getBytes(StandardCharsets.UTF_8));
        }
        return written;
    }

    private TuningDeviceSyncWriteError writeKitToAids() {
        if (devices.isEmpty()) {
            return TuningDeviceSyncWriteError.SYNC_NOT_SUPPORTED;
        }
        byte[] kit = customsToJson().getBytes(StandardCharsets.UTF_8);
        for (Side side : devices.keySet()) {
            if (!write(side, SimHearingAids.OBJ_RC_KIT, kit)) {
                return TuningDeviceSyncWriteError.COMMUNICATION_ERROR;
            }
        }
        return null;
    }

    private TuningDeviceSyncReadError readKitFromAids() {
        if (devices.isEmpty()) {
            return TuningDeviceSyncReadError.SYNC_NOT_SUPPORTED;
        }
        String kit = null;
        for (Side side : devices.keySet()) {
            byte[] content = read(side, SimHearingAids.OBJ_RC_KIT);
            if (content == null) {
                return TuningDeviceSyncReadError.COMMUNICATION_ERROR;
            }
            // Both aids must hold byte-identical kit text; any difference is reported as a
            // binaural mismatch and the kit is left as it was.
            if (kit != null && !kit.equals(text(content))) {
                return TuningDeviceSyncReadError.BINAURAL_MISMATCH_ERROR;
            }
            kit = text(content);
        }
        presets.values().removeIf(p -> p.type == PresetType.CUSTOM_PRESET);
        fromJson(kit);
        if (!presets.containsKey(activeId)) {
            activeId = 1;
            writeActiveToAids();
        }
        saveKit();
        notifyPresetList();
        notifyActive();
        return null;
    }

    private void startPolling() {
        stopPolling();
        // The repeating timer only queues poll on the core queue, so polling never runs at the
        // same time as a request.
        pollTimer = timerFactory.createTimer(POLL_SECONDS, true, () -> run(this::poll));
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.stop();
            pollTimer = null;
        }
    }

    /** Looks at the aids: battery charge and the classifier's sound type. */
    private void poll() {
        if (devices.isEmpty()) {
            return;
        }
        Map<Side, Integer> before = new EnumMap<>(battery);
        readBatteries();
        if (!before.equals(battery)) {
            notifyBattery();
        }
        SoundType classified = readSoundType();
        if (classified != null && classified != soundType) {
            soundType = classified;
            for (SimPreset preset : presets.values()) {
                if (preset.programType == ProgramType.AUTO) {
                    notifyContent(preset);
                }
            }
        }
    }

    // endregion

    // region Kit

    private void activate(int presetId) {
        if (session != null) {
            stopSession(AdjustmentStoppedReason.ACTIVE_PRESET_CHANGE);
        }
        activeId = presetId;
        writeActiveToAids();
        notifyActive();
    }

    private void stopSession(AdjustmentStoppedReason reason) {
        // The session is cleared before the callback, so a stop triggered from inside the callback
        // finds no session and does nothing.
        TuningObserver observer = session;
        session = null;
        if (observer != null) {
            observer.adjustmentSessionStopped(reason);
        }
    }

    private void releaseList() {
        holdingList = false;
        notifyPresetList();
    }

    private static void copyValues(SimPreset from, SimPreset to) {
        for (int side = 0; side < 2; side++) {
            System.arraycopy(from.values[side], 0, to.values[side], 0, MODIFIERS);
        }
    }

    private static void apply(SimPreset preset, int side, ModifierValues values) {
        if (values == null) {
            return;
        }
        Double[] given = {values.getVolume(), values.getBass(), values.getMiddle(), values.getTreble(),
                values.getNoiseReduction(), values.getFocus(), values.getSoftLoudSounds(), values.getVcVolume(),
                values.getMute(), values.getAmbientBalance(), values.getTinnitusNoiser()};
        for (int i = 0; i < MODIFIERS; i++) {
            if (given[i] != null) {
                // Each given value is clamped to its modifier's range; for example, a volume of 20
                // becomes 12 and a mute of -1 becomes 0.
                preset.values[side][i] = Math.max(RANGES[i][0], Math.min(RANGES[i][1], given[i]));
            }
        }
    }

    private PersistentStorage storage() {
        return storageRepository.getStorage(PersistentStorageType.APP_DATA_NO_BACKUP, "presetkit");
    }

    /** The kit as stored before, else the fitting of the pair. */
    private void loadKit() {
        // The kit is loaded only once per core, so a later initialize keeps the kit held in memory
        // rather than reading storage again.
        if (!presets.isEmpty()) {
            return;
        }
        StorageError error = new StorageError();
        PersistentStorage storage = storage();
        if (storage.hasElement(KIT_KEY, error)) {
            fromJson(text(storage.readElement(KIT_KEY, error)));
        }
        if (presets.isEmpty()) {
            defaultKit();
        }
        // The active id comes from the key-value store, or 1 when none is stored; it is not
        // checked against the kit here.
        activeId = Integer.parseInt(keyValueStore.retrieveString(ACTIVE_KEY, "1"));
    }

    private void defaultKit() {
        SimPreset auto = new SimPreset(1, PresetType.FITTED_PRESET);
        auto.programType = ProgramType.AUTO;
        SimPreset speech = new SimPreset(2, PresetType.FITTED_PRESET);
        speech.programType = ProgramType.SPEECH_IN_NOISE;
        speech.values[0][4] = speech.values[1][4] = 6;
        presets.put(1, auto);
        presets.put(2, speech);
        int id = 3;
        for (FactoryPresetType type : FactoryPresetType.values()) {
            SimPreset factory = new SimPreset(id, PresetType.FACTORY_PRESET);
            factory.factoryType = type;
            presets.put(id++, factory);
        }
        // a fitted program for the Roger microphone
        SimPreset roger = new SimPreset(id, PresetType.FITTED_PRESET);
        roger.programType = ProgramType.CALM_SITUATION_FM;
        roger.streamingSource = StreamingSourceType.ROGER_ADULT_03;
        presets.put(id, roger);
    }

    private void saveKit() {
        JSONArray all = new JSONArray();
        for (SimPreset preset : presets.values()) {
            all.put(toJson(preset));
        }
        storage().writeElement(KIT_KEY, all.toString().getBytes(StandardCharsets.UTF_8), new StorageError());
    }

    private String customsToJson() {
        JSONArray customs = new JSONArray();
        for (SimPreset preset : presets.values()) {
            if (preset.type == PresetType.CUSTOM_PRESET) {
                customs.put(toJson(preset));
            }
        }
        return customs.toString();
    }

    private static JSONObject toJson(SimPreset preset) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", preset.id);
            json.put("type", preset.type.name());
            json.put("name", preset.name);
            json.put("program", preset.programType == null ? null : preset.programType.name());
            json.put("factory", preset.factoryType == null ? null : preset.factoryType.name());
            json.put("source", preset.streamingSource == null ? null : preset.streamingSource.name());
            json.put("template", preset.template.name());
            JSONArray values = new JSONArray();
            for (int side = 0; side < 2; side++) {
                for (double value : preset.values[side]) {
                    values.put(value);
                }
            }
            json.put("values", values);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fromJson(String text) {
        try {
            JSONArray all = new JSONArray(text);
            for (int i = 0; i < all.length(); i++) {
                JSONObject json = all.getJSONObject(i);
                SimPreset preset = new SimPreset(json.getInt("id"), PresetType.valueOf(json.getString("type")));
                preset.name = json.optString("name", null);
                // org.json drops a key that is put with a null value, so a field missing from the
                // JSON reads back as null.
                preset.programType = json.has("program") ? ProgramType.valueOf(json.getString("program")) : null;
                preset.factoryType = json.has("factory") ? FactoryPresetType.valueOf(json.getString("factory")) : null;
                preset.streamingSource = json.has("source") ? StreamingSourceType.valueOf(json.getString("source")) : null;
                preset.template = ModifierTemplateSelection.valueOf(json.getString("template"));
                JSONArray values = json.getJSONArray("values");
                // The values are stored flat, the 11 left values followed by the 11 right ones;
                // for example, v = 13 fills side 1, modifier 2.
                for (int v = 0; v < 2 * MODIFIERS; v++) {
                    preset.values[v / MODIFIERS][v % MODIFIERS] = values.getDouble(v);
                }
                presets.put(preset.id, preset);
            }
        } catch (JSONException e) {
            log(MessageSeverity.ERROR, "unreadable preset kit: " + e);
        }
    }

    // endregion

    // region Callbacks

    private Preset record(SimPreset preset) {
        boolean custom = preset.type == PresetType.CUSTOM_PRESET;
        // In this simulation the instance number is always 0, the streaming-source count 1, and
        // the template names are fixed; every preset is saveable and deletable, and only custom
        // programs carry a name.
        return new Preset(preset.id, preset.type, custom ? preset.name : null,
                preset.factoryType == null ? null : new FactoryPresetTypeBox(preset.factoryType),
                preset.programType == null ? null : new ProgramInstanceKey(preset.programType, (short) 0),
                preset.streamingSource == null ? null : new StreamingSourceInfo(new StreamingSourceTypeBox(preset.streamingSource), 1),
                preset.programType == ProgramType.AUTO ? new SoundTypeBox(soundType) : null,
                sideLevels(preset, 0), sideLevels(preset, 1),
                custom ? null : new ModifierTemplateSet("templateA", "templateB"), preset.template,
                false, custom, PresetSaveStatus.SAVEABLE, PresetDeleteStatus.DELETABLE, new ArrayList<>());
    }

    private static ModifierLevels sideLevels(SimPreset preset, int side) {
        Level[] levels = new Level[MODIFIERS];
        // Only the factory programs have the volatile ambient balance and tinnitus noiser (the last
        // two modifiers), so the fitted and custom programs are adjusted and saved persistently.
        int count = preset.type == PresetType.FACTORY_PRESET ? MODIFIERS : MODIFIERS - 2;
        for (int i = 0; i < count; i++) {
            levels[i] = new Level(preset.values[side][i], RANGES[i][0], RANGES[i][1], (int) RANGES[i][2], RANGES[i][3]);
        }
        return modifierLevels(levels);
    }

    private static ModifierLevels modifierLevels(Level[] l) {
        return new ModifierLevels(l[0], l[1], l[2], l[3], l[4], l[5], l[6], l[7], l[8], l[9], l[10]);
    }

    private static Level[] levels(ModifierLevels m) {
        return new Level[]{m.getVolume(), m.getBass(), m.getMiddle(), m.getTreble(), m.getNoiseReduction(), m.getFocus(),
                m.getSoftLoudSounds(), m.getVcVolume(), m.getMute(), m.getAmbientBalance(), m.getTinnitusNoiser()};
    }

    private void notifyModelState(List<DeviceModelStateObserver> observers) {
        BinauralDeviceModelState state = new BinauralDeviceModelState(new DeviceModelStateBox(states.get(Side.LEFT)),
                new DeviceModelStateBox(states.get(Side.RIGHT)));
        // These features are fixed in this simulation, whatever aids are connected.
        SupportedFeatures features = new SupportedFeatures(true, true, false, true);
        for (DeviceModelStateObserver observer : observers) {
            observer.onDeviceModelStateChanged(state, features, deviceInfo);
        }
    }

    private void notifyError(BinauralError error) {
        for (ErrorObserver observer : errorObservers) {
            observer.deviceErrorChanged(error);
        }
    }

    private void notifyBattery() {
        BinauralOptionalInteger charge = new BinauralOptionalInteger(battery.get(Side.LEFT), battery.get(Side.RIGHT));
        for (HearingDeviceStateObserver observer : deviceStateObservers) {
            observer.batteryStateOfChargeChanged(charge);
        }
    }

    private void notifyPresetList() {
        if (holdingList || presets.isEmpty()) {
            return;
        }
        ArrayList<Preset> list = new ArrayList<>();
        ArrayList<Integer> activatable = new ArrayList<>();
        for (SimPreset preset : presets.values()) {
            list.add(record(preset));
            // Without initialized aids and outside no-HD-access mode, the programs are listed but
            // none is reported as activatable.
            if (!devices.isEmpty() || noHdAccess) {
                activatable.add(preset.id);
            }
        }
        for (PresetKitObserver observer : presetKitObservers) {
            observer.presetListChanged(list, activatable);
        }
    }

    private void notifyActive() {
        SimPreset active = presets.get(activeId);
        if (active == null || devices.isEmpty()) {
            return;
        }
        Preset record = record(active);
        for (PresetKitObserver observer : presetKitObservers) {
            observer.activePresetChanged(record);
        }
    }

    private void notifyContent(SimPreset preset) {
        Preset record = record(preset);
        for (PresetKitObserver observer : presetKitObservers) {
            observer.presetContentChanged(record);
        }
    }

    private static String text(byte[] content) {
        return new String(content, StandardCharsets.UTF_8);
    }

    /** Error out-parameter of the persistent storage. */
    private final class StorageError implements PersistentStorageError {
        @Override
        public void setError(PersistentStorageErrorType type, String message) {
            if (message != null) {
                log(MessageSeverity.DEBUG, "storage: " + type + " " + message);
            }
        }
    }

    // endregion
}
