package com.solritor.base.network;

import com.solritor.base.cookie.SaveCookieInterceptor;
import com.solritor.base.cookie.SendCookieInterceptor;
import com.solritor.base.infra.LogInfra;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit clients; replies go out as EventBus events.
 */
public class Network {
    private static final String TAG = Network.class.getSimpleName();
    private static Retrofit retrofit;
    private static Retrofit noTimeoutRetrofit;

    public static void initRetrofit(String baseUrl, boolean debug, Interceptor headers, int timeoutSecs) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(headers)
                .addInterceptor(new SendCookieInterceptor())
                .addInterceptor(new SaveCookieInterceptor())
                .connectTimeout(timeoutSecs, TimeUnit.SECONDS)
                .readTimeout(timeoutSecs, TimeUnit.SECONDS)
                .writeTimeout(timeoutSecs, TimeUnit.SECONDS)
                .build();
        retrofit = build(baseUrl, client);
        noTimeoutRetrofit = build(baseUrl, client.newBuilder()
                .connectTimeout(0, TimeUnit.SECONDS).readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS).build());
        LogInfra.Log.d(TAG, "initRetrofit " + baseUrl + " debug=" + debug);
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static Retrofit getNoTimeoutRetrofit() {
        return noTimeoutRetrofit;
    }

    /**
     * Posts the reply, with its request, on EventBus; a failed call or a reply that is not a
     * success posts an ErrorResponse, and an invalid session also a SessionInvalidEvent.
     */
    @SuppressWarnings("rawtypes")
    public static class IHCallBack<T extends BaseResponse> implements Callback {
        private final BaseRequest request;

        public IHCallBack(BaseRequest request) {
            this.request = request;
        }

        @Override
        public void onResponse(Call call, Response response) {
            BaseResponse body = (BaseResponse) response.body();
            if (body != null && body.isSuccess()) {
                body.request = request;
                EventBus.getDefault().post(body);
                return;
            }
            ErrorResponse error;
            if (body != null) {
                body.request = request;
                error = body.toError();
            } else {
                error = new ErrorResponse();
                error.request = request;
                error.code = String.valueOf(response.code());
                error.message = response.message();
            }
            LogInfra.Log.w(TAG, "reply " + error.code + " " + error.message);
            if (ErrorResponse.SESSION_INVALID.equals(error.code)) {
                EventBus.getDefault().post(new ErrorResponse.SessionInvalidEvent());
            }
            EventBus.getDefault().post(error);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            LogInfra.Log.w(TAG, "call failed " + t);
            EventBus.getDefault().post(ErrorResponse.networkBroken(request));
        }
    }
}
