/*
 * Retrofit interface whose SERVICE proxy is built once from the shared ApiClient; the absolute URL
 * in @POST replaces the base URL.
 */
package com.calbedor.livedata.httppersist;

import com.calbedor.livedata.net.ApiClient;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HttpApi {
    HttpApi SERVICE = ApiClient.getClient().create(HttpApi.class);

    @POST("http://danmaku.api.example/media/put?_appId=YOUR_APP_ID")
    Call<String> uploadMessageJson(@Body RequestBody messageJson);
}
