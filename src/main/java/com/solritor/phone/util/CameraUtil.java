/*
 * Launches the system camera to write a full-size photo into a caller-supplied file, with one
 * overload for activities and one for fragments. The result later comes back to that activity's or
 * fragment's onActivityResult under the given request code. refreshMediaRepository is called
 * separately, once the photo exists, so the gallery picks the file up.
 */
package com.solritor.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.solritor.base.infra.LogInfra;

import java.io.File;

public class CameraUtil {

  private static final String TAG = CameraUtil.class.getName();

  public static void openCamera(Activity activity, File file, int requestCode) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Uri photoURI;
    // 获取android版本号
    int androidVersion = Build.VERSION.SDK_INT;
    if (androidVersion >= Build.VERSION_CODES.N) {
      LogInfra.Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
      photoURI =
          FileProvider.getUriForFile(activity, activity.getApplication().getPackageName() + ".fileprovider", file);
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      photoURI = Uri.fromFile(file);
    }
    // With EXTRA_OUTPUT set, the camera app saves the image to this URI instead of returning only
    // a thumbnail in the result intent.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
    activity.startActivityForResult(intent, requestCode);
  }

  public static void openCamera(Fragment fragment, File file, int requestCode) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Uri photoURI;
    // 获取android版本号
    int androidVersion = Build.VERSION.SDK_INT;
    if (androidVersion >= Build.VERSION_CODES.N) {
      LogInfra.Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
      // Same URI choice as the Activity overload, except the result is delivered to the fragment,
      // so the fragment must still be attached to its activity here.
      photoURI = FileProvider.getUriForFile(fragment.getContext(),
          fragment.getActivity().getApplication().getPackageName() + ".fileprovider", file);
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      photoURI = Uri.fromFile(file);
    }
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
    fragment.startActivityForResult(intent, requestCode);
  }

  /**
   * Asks the media scanner to index photoPath, and once the scan completes broadcasts
   * ACTION_MEDIA_SCANNER_SCAN_FILE with the content URI the scanner returned.
   */
  public static void refreshMediaRepository(final Context context, String photoPath) {
    String[] paths = new String[] { photoPath };
    MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
      @Override
      public void onScanCompleted(String path, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
      }
    });
  }
}
