package com.galvemex.remotesupport.manager.mobilecore;

import java.util.Timer;
import java.util.TimerTask;

public class Watchdog {

    /**
     * Added once per outstanding start: delayMs 1000 with count 3 gives 1000 + 3*400 = 2200 ms.
     */
    private static final long ADDITIONAL_DELAY_FOR_EACH_ELEMENT = 400;

    private Listener listener;
    private long delayMs;
    private Timer timer;   
    private int count = 0;

    public Watchdog(Listener listener, long delayMs) {
        this.listener = listener;
        this.delayMs = delayMs;
    }

    synchronized public void elapse() {
        // A stop or cancel that got the lock first has already cleared the timer: nothing elapses.
        if (timer == null) {
            return;
        }
    	timer.cancel();
        timer = null;
        listener.didElapse();
        count = 0;
    }

    /**
     * Restarts the countdown from now. The timer is cleared only once stop calls match every
     * start.
     */
    synchronized public void start() {
        count++;
    	if(timer != null) {
    		timer.cancel();
    	}
    	timer = new Timer();
    	final Timer scheduled = timer;
    	timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (Watchdog.this) {
                    // A task from a timer that a later start replaced does nothing.
                    if (timer == scheduled) {
                        elapse();
                    }
                }
            }
        }, delayMs + (count*ADDITIONAL_DELAY_FOR_EACH_ELEMENT));
    }

    synchronized public void stop() {
        // Packets beyond the outstanding starts do not count, so count never drops below zero.
        if (count > 0) {
            count--;
        }
    	if((count == 0) && (timer != null)) {
    		timer.cancel();
    		timer = null;
    	}
    }

    synchronized public void cancel() {
    	if(timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    	count = 0;
    }

    interface Listener {
        public void didElapse();
    }

}
