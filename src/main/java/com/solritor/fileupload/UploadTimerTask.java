/*
 * Periodic task that asks the IUploadTaskManager held in Cache to check uploads, but only while
 * Wi-Fi is connected. onStartCommand must supply the Context first; until then run() does nothing.
 */
package com.solritor.fileupload;

import android.content.Context;
import android.text.format.DateUtils;

import com.solritor.base.Cache;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.service.CommonTimerTask;
import com.solritor.base.util.WiFiUtil;
import com.solritor.fileupload.manager.IUploadTaskManager;

public class UploadTimerTask extends CommonTimerTask {
    private final String TAG = UploadTimerTask.class.getSimpleName();

    private Context context;

    @Override
    public long getPeriod() {
        // 10 × 60000 = 600000 ms between runs.
        return DateUtils.MINUTE_IN_MILLIS * 10;
    }

    @Override
    public long getDelay() {
        // The first run comes 10000 ms after scheduling.
        return DateUtils.SECOND_IN_MILLIS * 10;
    }

    @Override
    public void onStartCommand(Context context) {
        LogInfra.Log.d(TAG, "onStartCommand ...");
        this.context = context;
    }

    @Override
    public void run() {
        // 判断（是否在wifi环境） 如果在 则 检查上传任务
        if (null != context && WiFiUtil.isWifiConnected(context)) {
            Cache.get(IUploadTaskManager.class).check(true);
        }
    }

    @Override
    public void onDestroy() {

    }
}
