/*
 * Checks timers made by TimerFactory with an interval of 0.02. A non-repeating timer must tick
 * exactly once, and a repeating timer must tick at least three times and then stop ticking after
 * stop(). Latches bound each wait at two seconds, so a timer that never fires fails rather than
 * hangs.
 */
package com.galvemex.monitoring.timer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvemex.monitoring.MOTimer;
import com.galvemex.monitoring.MOTimerObserver;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerFactoryTest {

    @Test
    public void oneShotTimerTicksOnceAndRepeatingTimerStopsTicking() throws Exception {
        CountDownLatch ticked = new CountDownLatch(1);
        AtomicInteger oneShotTicks = new AtomicInteger();
        // The false flag makes this timer one-shot; only the repeating one below is ever stopped.
        new TimerFactory().createTimer(0.02, false, new MOTimerObserver() {
            @Override
            public void onTick() {
                oneShotTicks.incrementAndGet();
                ticked.countDown();
            }
        });
        CountDownLatch threeTicks = new CountDownLatch(3);
        AtomicInteger repeatingTicks = new AtomicInteger();
        MOTimer repeating = new TimerFactory().createTimer(0.02, true, new MOTimerObserver() {
            @Override
            public void onTick() {
                repeatingTicks.incrementAndGet();
                threeTicks.countDown();
            }
        });

        assertTrue(ticked.await(2, TimeUnit.SECONDS));
        assertTrue(threeTicks.await(2, TimeUnit.SECONDS));
        repeating.stop();
        // The count is taken right after stop. The 100 ms sleep gives time for any tick that stop
        // did not prevent to show up as a difference.
        int ticksAtStop = repeatingTicks.get();
        Thread.sleep(100);

        assertEquals(1, oneShotTicks.get());
        assertEquals(ticksAtStop, repeatingTicks.get());
    }
}
