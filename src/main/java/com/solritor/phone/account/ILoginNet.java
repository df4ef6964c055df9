/*
 * Retrofit POST endpoints for login, client token upload, logout and the device model check. Each
 * returns a Call for the caller to run, and checkUseDevice sends no body.
 */
package com.solritor.phone.account;

import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.BaseResponse;

import retrofit2.Call;
import retrofit2.http.POST;

public interface ILoginNet {
    // 登陆
    @POST("user/rest/account/login")
    Call<LoginResponse> signIn(@retrofit2.http.Body LoginRequest body);

    // 发token
    @POST("user/rest/session/account/set_client_token")
    Call<SetClientTokenResponse> setClientToken(@retrofit2.http.Body SetClientTokenRequest setClientTokenRequest);

    // 退出登录
    @POST("user/rest/session/account/logout")
    Call<BaseResponse> signOut(@retrofit2.http.Body BaseRequest loginOutRequest);

    // 是否更新机型
    @POST("user/rest/session/account/checkusedevice")
    Call<CheckUseDeviceResponse> checkUseDevice();

}
