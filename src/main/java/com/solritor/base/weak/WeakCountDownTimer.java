/*
 * Forwards each tick and the finish of a CountDownTimer to a listener held only weakly, so the
 * timer does not keep it reachable. Once the listener is collected, the timer keeps running and
 * its callbacks do nothing.
 */
package com.solritor.base.weak;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

public class WeakCountDownTimer extends CountDownTimer {

    public interface ICountDown {
        void onTick(long time);

        void onFinish();
    }

    private WeakReference<ICountDown> mReference;

    /**
     * time is the total length and timeInterval the spacing between ticks, both in milliseconds as
     * CountDownTimer takes them.
     */
    public WeakCountDownTimer(ICountDown countDown, long time, long timeInterval) {
        super(time, timeInterval);
        mReference = new WeakReference<>(countDown);
    }

    @Override
    public void onTick(long time) {
        ICountDown countDown = mReference.get();
        if (countDown != null){
            countDown.onTick(time);
        }
    }

    @Override
    public void onFinish() {
        ICountDown countDown = mReference.get();
        if (countDown != null){
            countDown.onFinish();
        }
    }
}
