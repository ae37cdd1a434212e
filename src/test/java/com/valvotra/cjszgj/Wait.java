package com.valvotra.cjszgj;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, its clock moving with real time, while the app's worker threads go on,
 * until a condition holds.
 */
final class Wait {
    private Wait() {
    }

    static void until(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each pass moves the paused main-looper clock 20 ms and then sleeps 20 ms of real
            // time, so the looper clock keeps pace with worker threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last pass still
            // succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Polls without running the main looper, so that nothing is laid out while a worker thread
     * changes a list that an adapter shows.
     */
    static void forWorker(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // Nothing the workers post to the main looper runs here; it waits in the queue.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The extra 1000 ms lets the last passes finish before the timeout fires.
        until(() -> System.currentTimeMillis() >= end, ms + 1000);
    }
}
