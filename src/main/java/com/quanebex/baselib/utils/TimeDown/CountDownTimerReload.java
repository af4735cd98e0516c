package com.quanebex.baselib.utils.TimeDown;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.quanebex.baselib.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CountDownTimerReload {


    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private boolean mCancelled = false;
    private long mStopTimeInFuture;

    private HashMap<Integer,Long> map;
    public CountDownTimerReload(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        map = new HashMap<Integer, Long>();
    }

    public void removeAll(){
        if(map != null){
            map.clear();
            cancel();
        }
    }

    public int getMapSize(){
        int i = 0;
        if(map != null){
            i = map.size();
        }

        return i;
    }

    /**
     * After this, addObserver throws NullPointerException; use removeAll() to keep the timer
     * reusable.
     */
    public void destroy(){
        if(map != null) {
            map.clear();
            map = null;
        }

        cancel();
    }

    public void addObserver(int msgValue, long millisInFuture){
        if(map == null){
            throw null;
        }
        else{
            LogUtils.e(msgValue,millisInFuture);
            map.put(msgValue,millisInFuture);
        }
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimerReload start() {
        mCancelled = false;
        // A non-positive duration calls onFinish at once, whatever observers are registered.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first tick runs at once, so each observer is reduced by one interval before the
        // first onTick.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * Callback fired on regular interval.
     * @param time The remaining time of each observer, keyed by its id.
     */
    public abstract void onTick(HashMap<Integer,Long> time);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG = 1;


    // handles counting down
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Same monitor as start() and cancel(), so cancelling cannot interleave with a tick in
            // progress.
            synchronized (CountDownTimerReload.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                // Finishing depends only on every observer being removed; no further message is
                // sent, so ticking stops.
                if (map.size() == 0) {
                    onFinish();
                }

                else {
                    long lastTickStart = SystemClock.elapsedRealtime();

                    if(map != null) {
                        /*
                         Each observer's remaining time is reduced by the interval.
                         Values that would drop to 1000 or less but stay above 0 are set to 0,
                         values that reach 0 or below are removed.
                         */
                        Iterator<Map.Entry<Integer, Long>> entries = map.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<Integer, Long> entry = entries.next();
                            // Example with a 1000 ms interval: 2500 becomes 1500 and is kept, 1500
                            // becomes 500 and is shown as 0, and a 0 entry drops to -1000 on the
                            // next tick and is removed.
                            long percount = entry.getValue() - mCountdownInterval;

                            if (percount > 1000) {
                                entry.setValue(percount);
                            } else if (percount > 0) {
                                entry.setValue(Long.valueOf(0));
                            } else {
                                entries.remove();
                            }
                        }
                    }
                    onTick(map);
                    // take into account user's onTick taking time to execute
                    long delay = SystemClock.elapsedRealtime() - lastTickStart;

                    if (millisLeft < mCountdownInterval) {
                        // delay until done; past it, observers still left tick an interval apart
                        delay = millisLeft - delay;

                        while (delay <= 0) delay += mCountdownInterval;
                    }
                    else {
                        delay = mCountdownInterval - delay;

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += mCountdownInterval;
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }


    };
}
