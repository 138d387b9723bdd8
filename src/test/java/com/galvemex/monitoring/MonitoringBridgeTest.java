/*
 * Drives MonitoringBridge against the simulated left and right hearing aids that DeviceTestSupport
 * boots and pairs. The delegate is a dynamic proxy that records every callback's method name and
 * first argument into a blocking queue. answer() takes those records in order and checks the name,
 * so each read or write call is matched with the callback it should produce. The bridge works on
 * its own HandlerThread, and each result is a map keyed by the serial number of each side.
 */
package com.galvemex.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.galvemex.mobilecore.Device;
import com.galvemex.mobilecore.DeviceTestSupport;
import com.galvemex.mobilecore.MobileCore;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlue;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlueForMonitoring;
import com.galvemex.simdevice.ShadowMOBridge;
import com.galvemex.simdevice.SimHearingAids;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MonitoringBridgeTest {

    /**
     * Filled from the bridge's handler thread and drained by the test thread; the blocking queue
     * makes that hand-off wait-safe across threads.
     */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    private MonitoringBridge bridge;
    private String left;
    private String right;

    @Before
    public void setUp() {
        MobileCore core = DeviceTestSupport.boot();
        List<Device> devices = DeviceTestSupport.pairBoth(core);
        // Bridge work runs on this thread's looper rather than the test thread, which is why
        // results are fetched with a blocking poll.
        HandlerThread thread = new HandlerThread("MobileCoreManager");
        thread.start();
        // Every delegate method the bridge calls must take at least one argument, because the
        // handler reads args[0] unconditionally.
        MonitoringBridge.MonitoringDelegate delegate = (MonitoringBridge.MonitoringDelegate) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MonitoringBridge.MonitoringDelegate.class},
                (proxy, method, args) -> answers.add(new Object[]{method.getName(), args[0]}));
        bridge = new MonitoringBridge(delegate, new Handler(thread.getLooper()), new InfoDbGlueForMonitoring(new InfoDbGlue(RuntimeEnvironment.getApplication())));
        // The two paired devices from pairBoth are handed over in list order; every later call
        // reports on both of them.
        bridge.storeDevicesForMonitoring(devices.get(0), devices.get(1));
        left = SimHearingAids.left().serialNumber;
        right = SimHearingAids.right().serialNumber;
    }

    @SuppressWarnings("unchecked")
    private <T> Map<String, T> answer(String name) throws InterruptedException {
        // If no callback arrives within 20 seconds, poll gives null and the next line throws
        // NullPointerException, failing the test.
        Object[] answer = answers.poll(20, TimeUnit.SECONDS);
        assertEquals(name, answer[0]);
        // The cast is unchecked; T is fixed by the variable the caller assigns the result to.
        return (Map<String, T>) answer[1];
    }

    @Test
    public void readsBatteryWearingTimeAndRendezvousId() throws Exception {
        // Only the left aid's battery object is overwritten with 42; the right keeps its default,
        // which the assertions expect to read as 75 percent.
        SimHearingAids.left().putObject(SimHearingAids.OBJ_BATTERY, new byte[]{42});

        bridge.readBatterystate();
        Map<String, MOBatterystate> battery = answer("didReadBatteryState");
        bridge.readWearingtime();
        Map<String, MOWearingtime> wearingTime = answer("didReadWearingtime");
        bridge.readRendezvousId();
        Map<String, MORendezvousId> rendezvousIds = answer("didReadRendezvousId");

        assertEquals(42, battery.get(left).getPercentage());
        assertEquals(75, battery.get(right).getPercentage());
        assertEquals(36000, wearingTime.get(left).getSecondsSinceLastReset());
        assertEquals("rv-right", rendezvousIds.get(right).getRendezvousId());
        assertFalse(rendezvousIds.get(left).getHasError());
    }

    @Test
    public void aidOutOfReachIsReportedAsError() throws Exception {
        // With the right aid out of range, the read still answers for both sides, and only the
        // right entry carries the error flag.
        SimHearingAids.right().inRange = false;

        bridge.readBatterystate();
        Map<String, MOBatterystate> battery = answer("didReadBatteryState");

        assertFalse(battery.get(left).getHasError());
        assertTrue(battery.get(right).getHasError());
    }

    @Test
    public void settingsWrittenAreReadBack() throws Exception {
        // Each write is followed by taking its answer, so that the read answers below are not
        // matched against leftover write callbacks.
        bridge.writeAutoonstate(false);
        Map<String, MOAutoonstate> written = answer("didWriteAutoonState");
        bridge.writeHfpSupportWideBandSpeech(true);
        answer("didWriteHfpSupportWideBandSpeech");
        // Only the left side is written; the right side's double-tap action stays at its default,
        // STREAMPAUSERESUME, as asserted below.
        bridge.writeDoubleTapControl(Collections.singletonMap(left, new MODoubleTapControl(false, MODoubleTapControlAction.VOICEASSISTANT, false)));
        answer("didWriteDoubleTapControl");

        bridge.readAutoonstate();
        Map<String, MOAutoonstate> autoOn = answer("didReadAutoonState");
        bridge.readHfpSupportWideBandSpeech();
        Map<String, MOHfpSupportWideBandSpeech> hfp = answer("didReadHfpSupportWideBandSpeech");
        bridge.readDoubleTapControl();
        Map<String, MODoubleTapControl> doubleTap = answer("didReadDoubleTapControl");

        assertFalse(written.get(right).getHasError());
        assertFalse(autoOn.get(left).getAutoOnState());
        assertTrue(hfp.get(right).getAdaptiveBandwidthEnabled());
        assertEquals(MODoubleTapControlAction.VOICEASSISTANT, doubleTap.get(left).getAction());
        assertEquals(MODoubleTapControlAction.STREAMPAUSERESUME, doubleTap.get(right).getAction());
    }

    @Test
    public void activityLogIsReadInChunksAfterTheLastReadSequenceNumbers() throws Exception {
        // The first read, with argument 1, leaves the left log incomplete. The left side's new
        // last-read numbers are then written back for the left only, so the stored charging-period
        // number reads 1 on the left and stays 0 on the right. Reading again from stored number 1
        // then yields a completed log whose first charging period has seqNo 2, the entry after the
        // last one read.
        bridge.readActivityLog(1);
        Map<String, MOActivityLog> first = answer("didReadActivityLog");
        ArrayList<MODeviceLastReadSeqNo> seqNos = new ArrayList<>();
        seqNos.add(new MODeviceLastReadSeqNo(left, first.get(left).getNewLastReadChargingPeriodSeqNo(), first.get(left).getNewLastReadIntervalLoggingSeqNo()));
        bridge.writeLastSeqNo(seqNos);
        Map<String, Boolean> errors = answer("didWriteLastReadSeqNo");
        bridge.readLastReadChargingPeriodSeqNo();
        Map<String, MOLastReadChargingPeriodSeqNo> stored = answer("didReadLastReadChargingPeriodSeqNo");
        ArrayList<MODeviceActivityLogReadParameter> parameters = new ArrayList<>();
        parameters.add(new MODeviceActivityLogReadParameter(left, new MOActivityLogReadParameter(stored.get(left).getSeqNo(), null, 10)));
        bridge.readActivityLog(parameters);
        Map<String, MOActivityLog> rest = answer("didReadActivityLog");

        assertFalse(first.get(left).getIsCompleted());
        assertFalse(errors.get(left));
        assertEquals(1, stored.get(left).getSeqNo());
        assertEquals(0, stored.get(right).getSeqNo());
        assertTrue(rest.get(left).getIsCompleted());
        assertEquals(2, new JSONObject(rest.get(left).getActivityLogJson()).getJSONArray("chargingPeriods").getJSONObject(0).getInt("seqNo"));
    }

    @Test
    public void timerRequestedByTheCoreElapses() {
        // ShadowMOBridge.latest() gives the most recently shadowed bridge. The lambda advances
        // Robolectric's system clock by 300 ms, and runTimer must report true.
        assertTrue(ShadowMOBridge.latest().runTimer(7, () -> ShadowSystemClock.advanceBy(Duration.ofMillis(300))));
    }

    @Test
    public void hiStateJsonReflectsTheAid() throws Exception {
        bridge.readHistateJson();
        Map<String, MOJsonString> histate = answer("didReadHistateJson");

        // The right side's HI state JSON carries the same default battery value of 75 as the
        // battery read.
        assertEquals(75, new JSONObject(histate.get(right).getJson()).getInt("battery"));
    }
}
