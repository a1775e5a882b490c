/*
 * Sends one JSON string as a POST body through HttpApi without waiting for the reply.
 */
package com.calbedor.livedata.httppersist;

import com.calbedor.livedata.Config;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpRepository {

    public void uploadMessageJson(String msgJson) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msgJson);
        Call<String> call = HttpApi.SERVICE.uploadMessageJson(body);

        // enqueue returns at once and runs the callback on OkHttp's threads, so callers never see
        // the outcome; success and failure are only printed in debug mode, and the message is not
        // retried.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (Config.isDebug) {
                    System.out.println("成功" + response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                if (Config.isDebug) {
                    System.out.println("失败:" + throwable.getMessage());
                }
            }
        });
    }
}
