package com.ixnotia.admediation.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A timer on the main looper. scheduleNow starts it and the first fire comes one interval later;
 * a repeating timer then fires every interval until invalidate, and a one-shot timer becomes
 * invalid once it has fired. pause keeps the time left, and resume waits only that long.
 */
public class DGAdTimer {

    public interface TimerRunnable {
        void run(DGAdTimer timer);
    }

    private static Handler sHandler = null;

    private final TimerRunnable mRunnable;
    private final long mInterval;
    private final boolean mRepeats;
    private final Object mUserInfo;
    private boolean mValid = true;
    private boolean mPaused = false;
    private long mFireTime = 0;
    private long mRemaining = 0;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            fire();
        }
    };

    /**
     * Callbacks run on this handler. Until one is set, a handler on the main looper is used.
     */
    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    private static Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public DGAdTimer(TimerRunnable runnable, long interval, boolean repeats) {
        this(runnable, interval, repeats, null);
    }

    public DGAdTimer(TimerRunnable runnable, long interval, boolean repeats, Object userInfo) {
        mRunnable = runnable;
        mInterval = interval;
        mRepeats = repeats;
        mUserInfo = userInfo;
    }

    public void scheduleNow() {
        if (mValid) {
            mPaused = false;
            schedule(mInterval);
        }
    }

    public void invalidate() {
        mValid = false;
        getHandler().removeCallbacks(mTick);
    }

    public boolean isValid() {
        return mValid;
    }

    public void pause() {
        if (mValid && !mPaused) {
            mPaused = true;
            mRemaining = Math.max(0, mFireTime - SystemClock.uptimeMillis());
            getHandler().removeCallbacks(mTick);
        }
    }

    /**
     * Does nothing unless the timer is valid and paused.
     */
    public void resume() {
        if (mValid && mPaused) {
            mPaused = false;
            schedule(mRemaining);
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }

    private void schedule(long delay) {
        getHandler().removeCallbacks(mTick);
        mFireTime = SystemClock.uptimeMillis() + delay;
        getHandler().postDelayed(mTick, delay);
    }

    private void fire() {
        if (!mValid || mPaused) {
            return;
        }
        if (mRepeats) {
            schedule(mInterval);
        } else {
            mValid = false;
        }
        mRunnable.run(this);
    }
}
