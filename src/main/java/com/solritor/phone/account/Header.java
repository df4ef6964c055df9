/*
 * Lets the user get a header image from either the camera or the gallery. Both paths go through
 * the system crop activity, which writes a square JPEG into saveFile. Each step starts an activity
 * for a result, so the hosting Activity must forward its onActivityResult here. That method chains
 * a photo or a pick into the crop and reports the finished crop to the listener. headerFile is set
 * by openCameraForHeader and read again when the camera returns and when the crop finishes.
 */
package com.solritor.phone.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.solritor.base.infra.LogInfra;
import com.solritor.phone.AppConstants;

import java.io.File;

public class Header {

    private static final String TAG = Header.class.getName();

    /**
     * Width and height in pixels of the cropped image; both axes use this value, which matches the
     * 1:1 aspect ratio.
     */
    private int outputSize = AppConstants.CAMERA_HEADER_CROP_WH; //裁剪的分辨率

    /**
     * These request codes tell onActivityResult which step is returning, so the three must stay
     * distinct.
     */
    private final static int REQUEST_CODE_TAKE = 100; //拍照获取图片
    private final static int REQUEST_CODE_PICK = 101; //从图库选择图片
    private final static int REQUEST_CODE_CROP = 102; //把获取的图片进行裁剪

    private File saveFile; //裁剪后保存的图片
    private File headerFile; //拍照获取的图片
    private HeaderSettingListener listener;

    public interface HeaderSettingListener {
        void onSuccess();
        void onFail();
    }

    public Header(File saveFile, HeaderSettingListener listener) {
        this.saveFile = saveFile;
        this.listener = listener;
    }

    public void openCameraForHeader(Activity activity, File tempFile) {
        this.headerFile = tempFile;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogInfra.Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            String authority = activity.getApplication().getPackageName() + ".fileprovider";
            uri = FileProvider.getUriForFile(activity, authority, tempFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(tempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    public void pickPicForHeader(Activity activity) {
        try {
            // When no installed app handles ACTION_PICK, the start fails with
            // ActivityNotFoundException and the listener gets onFail.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            listener.onFail();
        }
    }

    //裁剪
    private void cropPicForHeader(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the crop activity writes the image to EXTRA_OUTPUT instead of
        // putting a bitmap into the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The input is either the captured photo's Uri or the picked content Uri.
        intent.setDataAndType(uri, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled or failed steps return quietly without telling the listener, so onFail is only
        // reached when no gallery app exists.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_TAKE: { // 照相机
                Uri uri = null;
                // Rebuilds the same Uri that was used for the capture instead of reading the
                // result Intent, which the camera may leave empty when EXTRA_OUTPUT was given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = activity.getApplication().getPackageName() + ".fileprovider";
                    uri = FileProvider.getUriForFile(activity, authority, headerFile);
                } else {
                    uri = Uri.fromFile(headerFile);
                }
                cropPicForHeader(activity, uri);
            }
            break;
            case REQUEST_CODE_PICK: {
                // The gallery returns the picked image's content Uri in the result data.
                cropPicForHeader(activity, data.getData());
            }
            break;
            case REQUEST_CODE_CROP: {
                // The temporary camera photo is not needed once the crop is done. For a gallery
                // pick, headerFile is null unless an earlier camera flow on this instance set it;
                // in that case delete returns false.
                if (headerFile != null) {
                    boolean deleted = headerFile.delete();
                    LogInfra.Log.w(TAG, "删除拍摄图片? delete = " + deleted);
                }
                listener.onSuccess();
            }
            break;
        }
    }
}
