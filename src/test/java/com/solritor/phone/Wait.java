package com.solritor.phone;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds: replies arrive from network threads.
 */
public final class Wait {
    public static void until(BooleanSupplier condition) {
        until(condition, 15);
    }

    /**
     * As until, for longer waits: timers the app runs on the real clock (a call rings for 60 s).
     */
    public static void until(BooleanSupplier condition, int seconds) {
        // The deadline uses wall-clock time. The looper's clock is moved on by idling, so it would
        // not measure real waiting for network replies.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // the app's own clock moves on too, so delayed work runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // This is checked after the condition, so a condition met on the last pass still
            // succeeds. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                // The short sleep gives the network threads time to deliver between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
