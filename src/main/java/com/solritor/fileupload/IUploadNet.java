/*
 * Retrofit service: the start and end calls post JSON bodies to fixed paths under the client's
 * base URL, while upload() sends one multipart file part to a URL supplied per call and returns
 * the raw response body.
 */
package com.solritor.fileupload;

import com.solritor.base.network.BaseRequest;
import com.solritor.fileupload.net.EndUploadRequest;
import com.solritor.fileupload.net.EndUploadResponse;
import com.solritor.fileupload.net.StartUploadResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface IUploadNet {

    @POST("photo/rest/session/upload/start")
    Call<StartUploadResponse> startUpload(@Body BaseRequest body);

    @POST("photo/rest/session/upload/end")
    Call<EndUploadResponse> endUpload(@Body EndUploadRequest body);

    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file);

}
