// Stand-in for the hearing aids themselves: a simulated left and right aid of one binaural pair,
// with the state a real aid keeps (objects, files, link, pairing). Used by ShadowMCBridge and
// ShadowMOBridge, which stand in for the native cores MobileCoreJni and MonitoringJni.
package com.galvemex.simdevice;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimHearingAids {

    /** Product id ("family;version") of both aids; MobileInfoData.sqlite3 holds its info items. */
    public static final String PRODUCT_ID = "SimHI;1.0";

    // Objects the aids hold (ids of the simulation; the monitoring stand-in reads them).
    public static final short OBJ_BATTERY = 0x0101;           // 1 byte, percent
    public static final short OBJ_WEARING_TIME = 0x0102;      // 8 bytes seconds since reset, 8 bytes reset date (ms)
    public static final short OBJ_RENDEZVOUS_ID = 0x0103;     // UTF-8
    public static final short OBJ_AUTO_ON = 0x0104;           // 1 byte boolean
    public static final short OBJ_HFP_WIDE_BAND = 0x0105;     // 1 byte boolean
    public static final short OBJ_DOUBLE_TAP = 0x0106;        // 1 byte boolean, 1 byte action ordinal
    public static final short OBJ_LAST_CHARGING_SEQ = 0x0107; // 4 bytes
    public static final short OBJ_LAST_INTERVAL_SEQ = 0x0108; // 4 bytes
    public static final short OBJ_CHARGING_LOG = 0x0109;      // UTF-8 JSON array of entries with "seqNo"
    public static final short OBJ_INTERVAL_LOG = 0x010A;      // UTF-8 JSON array of entries with "seqNo"
    public static final short OBJ_SELF_TEST = 0x010B;         // UTF-8 JSON
    public static final short OBJ_ERROR_REPORT = 0x010C;      // UTF-8 JSON
    // Remote-control state of the aid (read and written by SimRemoteControlCore).
    public static final short OBJ_RC_ACTIVE_PRESET = 0x0110;  // 4 bytes, id of the active program
    public static final short OBJ_RC_LEVELS = 0x0111;         // UTF-8 JSON array, the active program's modifier values
    public static final short OBJ_RC_SOUND_TYPE = 0x0112;     // UTF-8, the classifier's dominant sound type (SoundType name)
    public static final short OBJ_RC_ROGER = 0x0113;          // UTF-8 JSON array of {"category","status"}
    public static final short OBJ_RC_KIT = 0x0114;            // UTF-8 JSON array, custom programs stored in the aid

    /** One simulated aid. */
    public static final class Aid {
        public final String serialNumber;
        public final String contraSerialNumber;
        public final String bluetoothName;
        public final String deviceId;
        public final int side;
        public final Map<Short, byte[]> objects = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        /** false: pairing fails with REMOTE_NOT_PAIRABLE. */
        public volatile boolean pairable = true;
        /** false: the aid is out of reach, connecting fails. */
        public volatile boolean inRange = true;
        public volatile boolean connected;
        public volatile boolean paired;
        public volatile int rebootCount;
        public volatile String connectionMode;

        Aid(String serialNumber, String contraSerialNumber, int side) {
            this.serialNumber = serialNumber;
            this.contraSerialNumber = contraSerialNumber;
            this.bluetoothName = "SimHI " + (side == 0 ? "L" : "R");
            this.deviceId = "sim-" + serialNumber;
            this.side = side;
        }

        public synchronized byte[] getObject(short id) {
            return objects.get(id);
        }

        public synchronized void putObject(short id, byte[] content) {
            objects.put(id, content);
        }
    }

    private static final List<Aid> aids = new ArrayList<>();

    static {
        reset();
    }

    private SimHearingAids() {
    }

    /** Puts both aids back to their factory state: unpaired, not connected, fresh data. */
    public static synchronized void reset() {
        aids.clear();
        aids.add(newAid("1801000001", "1801000002", 0, 80, "rv-left"));
        aids.add(newAid("1801000002", "1801000001", 1, 75, "rv-right"));
    }

    private static Aid newAid(String serial, String contra, int side, int battery, String rendezvousId) {
        Aid aid = new Aid(serial, contra, side);
        aid.objects.put(OBJ_BATTERY, new byte[]{(byte) battery});
        aid.objects.put(OBJ_WEARING_TIME, ByteBuffer.allocate(16).putLong(3600L * (10 + side)).putLong(1_700_000_000_000L).array());
        aid.objects.put(OBJ_RENDEZVOUS_ID, utf8(rendezvousId));
        aid.objects.put(OBJ_AUTO_ON, new byte[]{1});
        aid.objects.put(OBJ_HFP_WIDE_BAND, new byte[]{0});
        aid.objects.put(OBJ_DOUBLE_TAP, new byte[]{1, 1});
        aid.objects.put(OBJ_LAST_CHARGING_SEQ, ByteBuffer.allocate(4).putInt(0).array());
        aid.objects.put(OBJ_LAST_INTERVAL_SEQ, ByteBuffer.allocate(4).putInt(0).array());
        aid.objects.put(OBJ_CHARGING_LOG, utf8("[{\"seqNo\":1,\"minutes\":120},{\"seqNo\":2,\"minutes\":90}]"));
        aid.objects.put(OBJ_INTERVAL_LOG, utf8("[{\"seqNo\":1,\"wearingMinutes\":30}]"));
        aid.objects.put(OBJ_SELF_TEST, utf8("{\"microphone\":\"ok\",\"receiver\":\"ok\"}"));
        aid.objects.put(OBJ_ERROR_REPORT, utf8("{\"errors\":[]}"));
        aid.objects.put(OBJ_RC_ACTIVE_PRESET, ByteBuffer.allocate(4).putInt(1).array());
        aid.objects.put(OBJ_RC_LEVELS, utf8("[]"));
        aid.objects.put(OBJ_RC_SOUND_TYPE, utf8("SPQUIET"));
        aid.objects.put(OBJ_RC_ROGER, utf8("[{\"category\":\"ADULT_03\",\"status\":\"" + (side == 0 ? "INSTALLED" : "NOT_INSTALLED") + "\"}]"));
        aid.objects.put(OBJ_RC_KIT, utf8("[]"));
        aid.files.put("SharedClientData.bin", new byte[0]);
        aid.files.put("FittingBlob", utf8("fitting of " + serial));
        aid.files.put("UserAdjustmentBlob.bin", new byte[0]);
        return aid;
    }

    public static synchronized List<Aid> all() {
        return new ArrayList<>(aids);
    }

    public static Aid left() {
        return all().get(0);
    }

    public static Aid right() {
        return all().get(1);
    }

    public static synchronized Aid byDeviceId(String deviceId) {
        for (Aid aid : aids) {
            if (aid.deviceId.equals(deviceId)) {
                return aid;
            }
        }
        return null;
    }

    public static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
