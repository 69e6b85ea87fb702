/*
 * Checks DGAdTimer on Robolectric's paused main looper. The timer posts to the handler given in
 * setUp, and advance moves the looper's clock so that due firings run. One test covers a repeating
 * timer with pause, resume and invalidate; the other covers a one-shot timer that carries user
 * info.
 */
package com.ixnotia.admediation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DGAdTimerTest {
    /**
     * Each firing adds what the callback hands over: the timer itself in one test, its user info
     * in the other.
     */
    private final List<Object> fired = new ArrayList<>();

    @Before
    public void setUp() {
        // The timer posts through this static handler; on the paused main looper nothing fires
        // until the clock is advanced.
        DGAdTimer.setHandler(new Handler(Looper.getMainLooper()));
    }

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void repeatingTimerFiresAfterEachIntervalAndPauseKeepsTheTimeLeft() {
        DGAdTimer timer = new DGAdTimer(t -> fired.add(t), 1000, true);
        timer.scheduleNow();
        // At 999 ms the first firing is still 1 ms away, so scheduleNow starts the interval rather
        // than firing at once.
        advance(999);
        assertEquals(0, fired.size());
        advance(1);
        // The first firing comes at 1000 ms and the second at 2000 ms.
        advance(1000);
        assertEquals(2, fired.size());

        advance(400);
        // Paused 400 ms into the third interval, so 600 ms remain.
        timer.pause();
        advance(5000);
        assertEquals(2, fired.size());
        timer.resume();
        // Resume keeps the 600 ms that were left: nothing at 599 ms, the third firing at 600 ms,
        // then full 1000 ms intervals again.
        advance(599);
        assertEquals(2, fired.size());
        advance(1);
        assertEquals(3, fired.size());

        // resuming a running timer changes nothing
        timer.resume();
        // The fourth firing comes exactly 1000 ms after the third, so the second resume queued no
        // extra post and did not restart the interval.
        advance(999);
        assertEquals(3, fired.size());
        advance(1);
        assertEquals(4, fired.size());

        timer.invalidate();
        advance(5000);
        assertEquals(4, fired.size());
        // After invalidate no pending firing runs and isValid turns false.
        assertFalse(timer.isValid());
    }

    @Test
    public void oneShotTimerFiresOnceWithItsUserInfoAndEnds() {
        DGAdTimer timer = new DGAdTimer(t -> fired.add(t.getUserInfo()), 500, false, "request");
        timer.scheduleNow();
        assertTrue(timer.isValid());
        advance(500);
        // 2000 ms past the single firing: a non-repeating timer does not fire again and then
        // reports itself invalid.
        advance(2000);
        assertEquals(1, fired.size());
        assertEquals("request", fired.get(0));
        assertFalse(timer.isValid());
    }
}
