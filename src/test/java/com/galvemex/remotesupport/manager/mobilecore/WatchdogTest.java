/*
 * Checks Watchdog, built with a callback that counts elapses and a limit of 50, by waiting 700 ms
 * after each sequence. A stop received before any start, followed by a start answered by a stop,
 * ends with no elapse. A single unanswered start elapses exactly once.
 */
package com.galvemex.remotesupport.manager.mobilecore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class WatchdogTest {

    @Test
    public void answerBeyondTheSendsDoesNotLeaveTheNextSendUnguarded() throws InterruptedException {
        AtomicInteger elapsed = new AtomicInteger();
        Watchdog watchdog = new Watchdog(elapsed::incrementAndGet, 50);

        watchdog.stop();   // a packet the device sent on its own
        watchdog.start();  // a send ...
        watchdog.stop();   // ... and its answer
        Thread.sleep(700);

        assertEquals(0, elapsed.get());
    }

    @Test
    public void unansweredSendElapses() throws InterruptedException {
        AtomicInteger elapsed = new AtomicInteger();
        Watchdog watchdog = new Watchdog(elapsed::incrementAndGet, 50);

        watchdog.start();
        Thread.sleep(700);

        assertEquals(1, elapsed.get());
    }
}
