/*
 * Runs a task held only weakly, so posting this Runnable does not keep the task reachable. Once
 * the task is collected, run() returns at once.
 */
package com.solritor.base.weak;

import java.lang.ref.WeakReference;

public class WeakRunnable implements Runnable {

    public interface RunnableTask {
        void onRun();
    }
    private WeakReference<RunnableTask> mReference;

    public WeakRunnable(RunnableTask task) {
        mReference = new WeakReference<>(task);
    }

    @Override
    public void run() {
        RunnableTask task = mReference.get();
        if (task == null) {
            return;
        }
        task.onRun();
    }

}
