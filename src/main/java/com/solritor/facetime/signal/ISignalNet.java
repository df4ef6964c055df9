/*
 * Retrofit interface for the calling server's endpoints: contacts, main device selection, friend
 * renaming, signalling, ICE servers, notices, missed-call checks, call checks and call history.
 * Each method returns a Retrofit Call, which sends nothing until it is executed or enqueued. The
 * POST endpoints send a request object as a serialized body, except signal, which form-encodes a
 * string map. The two GET endpoints send no body at all.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ISignalNet {

    @GET("call/rest/session/call/contactors")
    Call<ContactorResponse> contactors();

    @POST("user/rest/session/device/main")
    Call<BaseResponse> setMainDevice(@Body SetMainDeviceRequest request);

    @POST("user/rest/session/friend/rename")
    Call<BaseResponse> renameFriend(@Body RenameFriendRequest request);

    /**
     * Each map entry becomes one name=value field in the form body.
     */
    @FormUrlEncoded
    @POST("call/rest/session/call/signal")
    Call<BaseResponse> signal(@FieldMap Map<String, String> params);

    @POST("call/rest/session/call/ices")
    Call<IcesResponse> ices(@Body IcesRequest request);

    @POST("call/rest/session/call/notice")
    Call<NoticeDataResponse> requestNoticeData(@Body NoticeDataRequest request);

    @GET("call/rest/session/call/missed")
    Call<CheckMissCallResponse> checkMissCall();

    @POST("call/rest/session/call/check")
    Call<CallCheckResponse> checkCall(@Body CallCheckRequest request);

    @POST("call/rest/session/call/records")
    Call<CallHistoryResponse> loadHistory(@Body CallHistoryRequest request);
}
