package com.galvemex.remotesupport.model.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.common.dto.ActivityLog;
import com.galvemex.remotesupport.common.dto.MonitoringWearingTime;
import com.galvemex.remotesupport.model.factory.Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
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
        Factory.getMonitoring().readActivityLog(lastRead, new HashMap<>(lastRead), 10, next::set);
        RemoteSupportTestSupport.await(() -> first.get() != null && next.get() != null);

        assertNotEquals(1000, first.get().get("1801000001").getNewLastReadChargingPeriodSeqNo());
        assertEquals(1000, next.get().get("1801000001").getNewLastReadChargingPeriodSeqNo());
    }
}
