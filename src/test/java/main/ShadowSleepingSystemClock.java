package main;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host set-up: under Robolectric SystemClock.sleep only advances the fake clock, so the loading
 * thread would flood the main looper; here it really sleeps. The rest of the clock stays Robolectric's.
 */
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            // Blocks only the calling thread; the main looper is still driven by Host.runUntil.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Unlike Android's SystemClock.sleep, which sleeps the full time through interrupts,
            // this returns early but keeps the interrupt flag set.
            Thread.currentThread().interrupt();
        }
    }
}
