/*
 * Uploads one file at a time as a multipart part named "photo" in a POST whose query string
 * carries the upload metadata. There are two entry paths. The UploadTask path decodes the task's
 * MediaFile JSON and may first copy the file into the media directory. It adds EXIF-derived
 * fields, reports results to the UploadResultCallBack on a thread-pool thread and deletes the copy
 * once the call ends. The FileUploadRequest path sends only the basic fields and posts its outcome
 * on the default EventBus. Both paths build their callback first, because that callback also
 * receives progress from the request body.
 */
package com.solritor.fileupload;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.network.BaseResponse;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.JsonUtil;
import com.solritor.base.util.ThreadPoolUtil;
import com.solritor.fileupload.model.MediaFile;
import com.solritor.fileupload.model.UploadTask;
import com.solritor.fileupload.net.FileRequestBody;
import com.solritor.fileupload.net.RetrofitProgressCallback;
import com.solritor.fileupload.util.FileUtil;
import com.solritor.module.Device;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class Uploader {

    private static final String TAG = Uploader.class.getSimpleName();
    /**
     * Receives results of the UploadTask path only; each use checks it for null, so with no
     * callback set, results and progress are dropped. It is read from thread-pool threads and from
     * the progress callback.
     */
    private UploadResultCallBack callBack;
    private IUploadNet netHandler;
    /**
     * Used only by getParams, so the MediaFile decoded there is a separate object from the one
     * decoded in upload(UploadTask); fields filled in one are not seen by the other.
     */
    private Gson mGson = new Gson();

    public void setCallBack(UploadResultCallBack callBack) {
        this.callBack = callBack;
    }

    private Uploader() {
        netHandler = Network.getNoTimeoutRetrofit().create(IUploadNet.class);
    }


    /**
     * Returns the already enqueued Call so the caller can cancel it, or null for a null task; the
     * outcome arrives later through callBack.
     */
    public Call<ResponseBody> upload(UploadTask task) {

        if (task == null) {
            return null;
        }
        LogInfra.Log.d(TAG, "Upload Request");
        MediaFile mediaFile = JsonUtil.fromJson(task.file, MediaFile.class);
        // 手机设备上传的是拷贝，上传结束后删除拷贝
        String copyPath = "";
        // Copying happens only for the Device device type and only when filePath does not contain
        // the media directory path (a substring test). If copyFile returns an empty path, copyPath
        // stays "" and the original file is uploaded and never deleted.
        if (Device.read().type.equals(Device.DeviceType.Device.name())) {
            if (!mediaFile.filePath.contains(FileUtil.getMediaDir().getPath())) {
                //如果文件不在上传目录则copy到统一目录
                String path = FileUtil.copyFile(mediaFile);
                if (!TextUtils.isEmpty(path)) {
                    copyPath = path;
                }
            }
        }

        // The callback must exist before the part is built, because FileRequestBody reports
        // written bytes to it while the same object handles the Retrofit response.
        RetrofitProgressCallback<ResponseBody> callback = getCallBack(task, copyPath);
        MultipartBody.Part body = getFilePart(
                !TextUtils.isEmpty(copyPath) ? new File(copyPath) : new File(mediaFile.filePath),
                callback);
        // getParams output starts with "?", so task.url is expected to carry no query string of
        // its own.
        String url = task.url + getParams(task);
        LogInfra.Log.d(TAG, "post -->" + url);
        Call<ResponseBody> call = netHandler.upload(url, body);
        call.enqueue(callback);
        return call;
    }

    /**
     * Sends no copy and returns nothing; results go out as EventBus events. Width and height come
     * straight from the bitmap bounds without the EXIF rotation swap. When options is null they
     * are 0, and getRequiredParams then omits them.
     */
    public void upload(FileUploadRequest request) {
        if (request == null) {
            return;
        }
        LogInfra.Log.d(TAG, "Upload Request");
        RetrofitProgressCallback<ResponseBody> callback = getCallBack(request);
        MultipartBody.Part body = getFilePart(request.file, callback);
        BitmapFactory.Options options = FileUtil.getBitmapOptions(request.file.getPath());
        String params = getRequiredParams(request.kind, request.sign, request.source,
                request.file.getName(),
                options == null ? 0 : options.outWidth,
                options == null ? 0 : options.outHeight);
        String url = request.url + params;
        LogInfra.Log.d(TAG, "post -->" + url);
        Call<ResponseBody> call = netHandler.upload(url, body);
        call.enqueue(callback);
    }

    /**
     * The form field name is always "photo" whatever the upload kind; the wrapper lets every byte
     * written to the request be reported to callBack.
     */
    private MultipartBody.Part getFilePart(File file, RetrofitProgressCallback<ResponseBody> callBack) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        FileRequestBody fileRequestBody = new FileRequestBody(requestBody, callBack);
        return MultipartBody.Part.createFormData("photo", file.getName(), fileRequestBody);
    }


    /**
     * Builds the leading query string with the four required keys, then adds width and height only
     * when each is above zero. Example: kind "photo", sign "a b", source "app", name "x.jpg",
     * width 640, height 0 gives "?kind=photo&sign=a+b&source=app&name=x.jpg&width=640". UTF-8 is a
     * charset every Java runtime must support, so the catch is not reached in practice.
     */
    private String getRequiredParams(String kind, String sign, String source, String fileName, int width, int height) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("?");
            builder.append("kind=" + URLEncoder.encode(kind, "UTF-8"));
            builder.append("&");
            builder.append("sign=" + URLEncoder.encode(sign, "UTF-8"));
            builder.append("&");
            builder.append("source=" + URLEncoder.encode(source, "UTF-8"));
            builder.append("&");
            builder.append("name=" + URLEncoder.encode(fileName, "UTF-8"));
            if (width > 0) {
                builder.append("&");
                builder.append("width=" + URLEncoder.encode(String.valueOf(width), "UTF-8"));
            }
            if (height > 0) {
                //如果是无效值，就不传这个字段
                builder.append("&");
                builder.append("height=" + URLEncoder.encode(String.valueOf(height), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Completes missing metadata before building parameters. EXIF date, GPS and orientation are
     * read only for images without a takeTime. Dimensions are read only when either one is 0. The
     * required keys come first, followed by the photo-only keys.
     */
    private String getParams(UploadTask task) {
        StringBuilder builder = new StringBuilder();
        MediaFile mediaFile = mGson.fromJson(task.file, MediaFile.class);
        if (mediaFile.isImage && TextUtils.isEmpty(mediaFile.takeTime)) {
            try {
                // If reading EXIF fails, fields assigned before the failure keep their new values
                // and the rest keep their decoded values.
                ExifInterface exifInterface = new ExifInterface(mediaFile.filePath);
                mediaFile.takeTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                mediaFile.longitude = String.valueOf(mediaFile.convertRationalLatLonToFloat(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE), exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)));
                mediaFile.latitude = String.valueOf(mediaFile.convertRationalLatLonToFloat(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE), exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)));
                mediaFile.orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Rotated images swap the bitmap bounds so width and height describe the displayed
        // picture. Example: stored 4000x3000 with ORIENTATION_ROTATE_90 gives width 3000 and
        // height 4000. If EXIF cannot be read, the raw bounds are used unswapped.
        if (mediaFile.width == 0 || mediaFile.height == 0) {
            BitmapFactory.Options options = FileUtil.getBitmapOptions(mediaFile.filePath);
            if (options != null) {
                try {
                    //Orientation 为6或8时宽高互换
                    ExifInterface exifInterface = new ExifInterface(mediaFile.filePath);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        mediaFile.width = options.outHeight;
                        mediaFile.height = options.outWidth;
                    } else {
                        mediaFile.width = options.outWidth;
                        mediaFile.height = options.outHeight;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaFile.width = options.outWidth;
                    mediaFile.height = options.outHeight;
                }
            }
        }
        LogInfra.Log.d(TAG, "getParams width " + mediaFile.width + ", height " + mediaFile.height);
        builder.append(getRequiredParams(task.kind, task.sign, task.source, mediaFile.fileName, mediaFile.width, mediaFile.height));
        // Only the "photo" kind gets the extra keys. sequence, mills and uuid are always appended,
        // with an empty uuid sent as "uuid=".
        if (task.kind.equals("photo")) {
            try {
                builder.append("&");
                builder.append("sequence=" + URLEncoder.encode(task.sequence, "UTF-8"));
                builder.append("&");
                builder.append("mills=" + URLEncoder.encode(task.mills, "UTF-8"));
                builder.append("&");
                builder.append("uuid=" + URLEncoder.encode(TextUtils.isEmpty(task.uuid) ? "" : task.uuid, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // All four EXIF-derived keys are always present so the server sees them even when
            // empty. A missing take time, for instance, is sent as "&take_time=".
            try {
                builder.append("&");
                if (!TextUtils.isEmpty(mediaFile.takeTime)) {
                    builder.append("take_time=" + URLEncoder.encode(mediaFile.takeTime, "UTF-8"));
                } else {
                    builder.append("take_time=" + URLEncoder.encode("", "UTF-8"));
                }
                builder.append("&");
                if (!TextUtils.isEmpty(mediaFile.longitude)) {
                    builder.append("longitude=" + URLEncoder.encode(mediaFile.longitude, "UTF-8"));
                } else {
                    builder.append("longitude=" + URLEncoder.encode("", "UTF-8"));
                }
                builder.append("&");
                if (!TextUtils.isEmpty(mediaFile.latitude)) {
                    builder.append("latitude=" + URLEncoder.encode(mediaFile.latitude, "UTF-8"));
                } else {
                    builder.append("latitude=" + URLEncoder.encode("", "UTF-8"));
                }
                builder.append("&");
                if (!TextUtils.isEmpty(mediaFile.orientation)) {
                    builder.append("orientation=" + URLEncoder.encode(mediaFile.orientation, "UTF-8"));
                } else {
                    builder.append("orientation=" + URLEncoder.encode("", "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }


    /**
     * Both outcomes hop to the thread pool. There the copy is deleted first and callBack is told
     * afterwards, so the copied file no longer exists when the callback runs. Deletion errors are
     * caught so the callback is still reached. Progress skips the thread pool and is forwarded on
     * whichever thread the request body reports from.
     */
    private RetrofitProgressCallback<ResponseBody> getCallBack(UploadTask task, String copyPath) {
        return new RetrofitProgressCallback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogInfra.Log.d(TAG, "Response " + String.valueOf(response));
                        // An empty copyPath means the original file was uploaded, and that file
                        // must not be deleted.
                        if (!TextUtils.isEmpty(copyPath)) {
                            try {
                                FileUtil.deleteFile(new File(copyPath));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (callBack != null) {
                            callBack.onResponse(call, response, task);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogInfra.Log.d(TAG, "Response Failure", t);
                        if (!TextUtils.isEmpty(copyPath)) {
                            //依然要删除文件
                            try {
                                FileUtil.deleteFile(new File(copyPath));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (callBack != null) {
                            callBack.onFailure(call, task, t);
                        }
                    }
                });

            }

            @Override
            public void onLoading(long currentLength, long total) {
                if (callBack != null) {
                    callBack.onLoading(task, currentLength, total);
                }
            }
        };
    }

    /**
     * Any HTTP response, whatever its status code, becomes a BaseResponse carrying the request,
     * the status code as a string and the message. A 2xx status posts it as is; other codes post
     * its toError() form. A transport failure posts ErrorResponse.networkBroken(request) instead.
     * This path reports no progress.
     */
    private RetrofitProgressCallback<ResponseBody> getCallBack(FileUploadRequest request) {
        return new RetrofitProgressCallback<ResponseBody>(request) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogInfra.Log.d(TAG, "Response Failure " + response.code());
                BaseResponse fileUploadResponse = new BaseResponse();
                fileUploadResponse.request = request;
                fileUploadResponse.code = String.valueOf(response.code());
                fileUploadResponse.message = response.message();
                LogInfra.Log.d(TAG, "Response " + JsonUtil.toJson(fileUploadResponse));

                if (response.isSuccessful()) {
                    EventBus.getDefault().post(fileUploadResponse);
                } else {
                    EventBus.getDefault().post(fileUploadResponse.toError());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogInfra.Log.d(TAG, "Response Failure", t);
                EventBus.getDefault().post(ErrorResponse.networkBroken(request));
            }

            @Override
            protected void onLoading(long currentLength, long total) {

            }
        };

    }


    /**
     * onResponse and onFailure run on a thread-pool thread after any copy has been deleted;
     * onLoading receives the bytes written so far and the total.
     */
    public interface UploadResultCallBack {
        void onResponse(Call<ResponseBody> call, Response<ResponseBody> response, UploadTask task);

        void onFailure(Call<ResponseBody> call, UploadTask task, Throwable t);

        void onLoading(UploadTask task, long currentLength, long total);
    }
}
