package com.solritor.base.service;

import android.content.Context;

import java.util.TimerTask;

/**
 * A task that runs every getPeriod() ms, first after getDelay() ms.
 */
public abstract class CommonTimerTask extends TimerTask {
    public abstract long getPeriod();

    public abstract long getDelay();

    public abstract void onStartCommand(Context context);

    public abstract void onDestroy();
}
