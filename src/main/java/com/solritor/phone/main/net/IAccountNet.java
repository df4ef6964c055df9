/*
 * Retrofit interface that posts the form field "name" to the account client-name endpoint.
 */
package com.solritor.phone.main.net;

import com.solritor.base.network.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IAccountNet {

    /**
     * 设置设备名称
     */
    @FormUrlEncoded
    @POST("user/rest/session/account/client_name_set")
    Call<BaseResponse> reName(@Field("name") String name);
}
