/*
 * Checks Monitoring reads over the paired simulated aids and the order of writes. Answers arrive
 * through callbacks stored in AtomicReference holders, which stay null until the answer comes and
 * are polled by await. The last test uses no aids: a dynamic proxy implements MonitoringManager
 * and records each call, while the test completes writes by hand.
 */
package com.galvemex.remotesupport.model.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.common.dto.ActivityLog;
import com.galvemex.remotesupport.common.dto.MonitoringWearingTime;
import com.galvemex.remotesupport.manager.monitoring.MonitoringManager;
import com.galvemex.remotesupport.model.factory.Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    @Test
    public void readsBatteryAndWearingTimeOfThePairedAids() {
        RemoteSupportTestSupport.start();
        RemoteSupportTestSupport.pairBoth();
        AtomicReference<Map<String, Integer>> battery = new AtomicReference<>();
        AtomicReference<Map<String, MonitoringWearingTime>> wearing = new AtomicReference<>();

        Factory.getMonitoring().readBatteryState(battery::set);
        Factory.getMonitoring().readWearingTime(wearing::set);
        RemoteSupportTestSupport.await(() -> battery.get() != null && wearing.get() != null);

        assertEquals(Integer.valueOf(80), battery.get().get("1801000001"));
        assertEquals(Integer.valueOf(75), battery.get().get("1801000002"));
        // 36000 s is 10 hours and 39600 s is 11 hours of wearing since the last reset.
        assertEquals(36000L, wearing.get().get("1801000001").getSecondsSinceLastReset());
        assertEquals(39600L, wearing.get().get("1801000002").getSecondsSinceLastReset());
    }

    @Test
    public void activityLogReadWithSequenceNumbersIsAnswered() {
        RemoteSupportTestSupport.start();
        RemoteSupportTestSupport.pairBoth();
        Map<String, Integer> lastRead = new HashMap<>();
        lastRead.put("1801000001", 0);
        lastRead.put("1801000002", 0);
        AtomicReference<Map<String, ActivityLog>> logs = new AtomicReference<>();

        // The second map is a separate copy with the same entries, so the two arguments never
        // share one instance.
        Factory.getMonitoring().readActivityLog(lastRead, new HashMap<>(lastRead), 10, logs::set);
        RemoteSupportTestSupport.await(() -> logs.get() != null);

        assertNotNull(logs.get().get("1801000001"));
    }

    @Test
    public void bothActivityLogReadsPendingAtOnceGetTheirOwnAnswers() {
        RemoteSupportTestSupport.start();
        RemoteSupportTestSupport.pairBoth();
        Map<String, Integer> lastRead = new HashMap<>();
        lastRead.put("1801000001", 1000);
        lastRead.put("1801000002", 1000);
        AtomicReference<Map<String, ActivityLog>> first = new AtomicReference<>();
        AtomicReference<Map<String, ActivityLog>> next = new AtomicReference<>();

        Factory.getMonitoring().readActivityLog(10, first::set);
        // This read is issued right after the first one, with no await between them.
        Factory.getMonitoring().readActivityLog(lastRead, new HashMap<>(lastRead), 10, next::set);
        RemoteSupportTestSupport.await(() -> first.get() != null && next.get() != null);

        assertNotEquals(1000, first.get().get("1801000001").getNewLastReadChargingPeriodSeqNo());
        // Only the read given 1000 echoes it back as the new last-read number, which shows the two
        // answers were not swapped.
        assertEquals(1000, next.get().get("1801000001").getNewLastReadChargingPeriodSeqNo());
    }

    @Test
    public void aWriteMadeWhileOneOfItsKindIsPendingIsSentAfterItAndGetsItsOwnAnswer() {
        List<String> sent = new ArrayList<>();
        Monitoring monitoring = new Monitoring((MonitoringManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MonitoringManager.class}, (proxy, method, args) -> {
                    // Each call is recorded as its method name plus its first argument, for
                    // example writeAutoOnState true.
                    sent.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
        List<String> answers = new ArrayList<>();

        monitoring.writeAutoOnState(true, hasError -> answers.add("first " + hasError));
        shadowOf(Looper.getMainLooper()).idle();
        // The second write is made while the first is still awaiting its completion.
        monitoring.writeAutoOnState(false, hasError -> answers.add("second " + hasError));
        // Completing with true answers the first write, and the second write is sent after it.
        monitoring.writeAutoOnStateCompleted(true);
        shadowOf(Looper.getMainLooper()).idle();
        monitoring.writeAutoOnStateCompleted(false);
        shadowOf(Looper.getMainLooper()).idle();

        // subList drops the first recorded call, made before the writes, so only the two writes
        // are compared in order.
        assertEquals(List.of("writeAutoOnState true", "writeAutoOnState false"), sent.subList(1, sent.size()));
        // Each completion reaches its own write's callback: true goes to the first and false to
        // the second.
        assertEquals(List.of("first true", "second false"), answers);
    }
}
