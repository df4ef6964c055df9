/*
 * TimerTask that calls a target held only weakly. It stays scheduled after the target is
 * collected, and each run then returns immediately.
 */
package com.solritor.base.weak;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class WeakTimerTask extends TimerTask {

    public interface ITimerTask {
        void onTaskRun();
    }

    private WeakReference<ITimerTask> mReference;

    public WeakTimerTask(ITimerTask task) {
        mReference = new WeakReference<>(task);
    }

    @Override
    public void run() {
        ITimerTask task = mReference.get();
        if (task == null) {
            return;
        }
        task.onTaskRun();
    }

}
