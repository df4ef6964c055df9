/*
 * Shows a short toast through the application context and logs the same message at error level
 * under the class name. It must be called from a thread with a Looper, normally the main thread.
 */
package com.solritor.phone.util;

import android.widget.Toast;

import com.solritor.base.infra.LogInfra;
import com.solritor.phone.IHApplication;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(IHApplication.getContext(), message, Toast.LENGTH_SHORT).show();
        LogInfra.Log.e(ToastUtil.class.getName(),message);
    }
}
