/*
 * Holds one lazily built Retrofit instance shared by all callers, with fixed timeouts and a shared
 * host interceptor. The interceptor stores a host through setHost, but intercept passes each
 * request on unchanged.
 */
package com.calbedor.livedata.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    /**
     * Both timeouts are in seconds, as the TimeUnit.SECONDS arguments in getRetrofit show.
     */
    private static final int CONNECT_TIME_OUT = 30;
    private static final int READ_TIME_OUT = 20;

    private static final HostSelectionInterceptor hostSelectionInterceptor = new HostSelectionInterceptor();
    private static Retrofit RETROFIT;

    public static Retrofit getClient() {
        return getRetrofit();
    }

    private static Retrofit getRetrofit() {
        // The client is built on the first call only, and later calls return the same instance.
        if (RETROFIT == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
            builder.interceptors().add(hostSelectionInterceptor);

            // Retrofit tries converters in the order they are added, so the scalars converter
            // handles Call<String> replies as plain text before Gson is consulted.
            RETROFIT = new Retrofit.Builder()
                    .baseUrl("http://192.168.199.143:8080")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    .build();
        }

        return RETROFIT;
    }


    /**
     * Although this is an instance method, it sets the host on the static interceptor that all
     * instances share.
     */
    public void setHost(String host) {
        hostSelectionInterceptor.setHost(host);
    }

    public static class HostSelectionInterceptor implements Interceptor {

        private String host = null;

        public void setHost(String host) {
            this.host = host;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request);
        }
    }
}
