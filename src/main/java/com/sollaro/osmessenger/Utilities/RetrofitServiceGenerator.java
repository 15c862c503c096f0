/*
 * Holds one Retrofit instance, built when the class loads. Every service made from it shares the
 * base URL, the Gson converter and an executor that posts each callback to the main looper.
 */
package com.sollaro.osmessenger.Utilities;

import android.os.Handler;
import android.os.Looper;

import com.sollaro.osmessenger.Networks.Url;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's backend (base Url.baseUrl, JSON through Gson). Callbacks
 * run on the main thread, as the screens that show their results need.
 */
public class RetrofitServiceGenerator {

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Url.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .build();

    /**
     * Each call returns a new proxy for the interface; the shared instance supplies all of the
     * settings.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
