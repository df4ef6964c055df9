/*
 * Reserves a timestamped .jpg in the app's pictures folder, hands it to the camera app through
 * CameraUtil, and on the result either publishes the file to the media store and returns its path,
 * or deletes it. The path lives in mFile from onCreate on and is saved with the instance state, so
 * a recreated activity still checks the file the camera app was told to write.
 */
package com.solritor.phone.videorecorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.solritor.base.infra.LogInfra;
import com.solritor.phone.util.CameraUtil;
import com.solritor.phone.util.TimeUtil;

import java.io.File;

/**
 * Captures a photo through the camera app's capture intent and returns the file's path as
 * "source_path". Cancelled or empty captures return RESULT_CANCELED.
 */
public class VideoRecorderActivity extends AppCompatActivity {

    private static final String TAG = VideoRecorderActivity.class.getSimpleName();
    private static final int REQUEST_CAPTURE = 1;

    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity was recreated while the camera app was in front, so it reuses the saved
        // file and does not open the camera a second time.
        if (savedInstanceState != null && savedInstanceState.getString("source_path") != null) {
            mFile = new File(savedInstanceState.getString("source_path"));
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so the picture goes
        // to app-private storage instead.
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        mFile = new File(dir, "IMG_" + TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg");
        try {
            CameraUtil.openCamera(this, mFile, REQUEST_CAPTURE);
        } catch (RuntimeException e) {
            LogInfra.Log.e(TAG, "no camera app", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("source_path", mFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // File.length() is 0 for a file that does not exist, so an OK result that wrote nothing
        // counts as cancelled and the empty file is removed.
        if (resultCode == RESULT_OK && mFile.length() > 0) {
            CameraUtil.refreshMediaRepository(this, mFile.getPath());
            setResult(RESULT_OK, new Intent().putExtra("source_path", mFile.getPath()));
        } else {
            mFile.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
