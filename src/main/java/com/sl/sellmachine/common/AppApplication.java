/*
 * Sets up the app's shared services once at start: onCreate records the instance, builds the
 * Retrofit ApiService for the base URL kept in the resources, and initialises the Universal Image
 * Loader singleton with default settings. apiService is a static field that setBaseUrl can rebuild
 * at any time, which is how the tests aim the app at a local server.
 */
package com.sl.sellmachine.common;

import android.app.Application;

import com.lf.fbqb.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sl.sellmachine.http.retrofit.ApiService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's start: Android creates it from the manifest before anything else runs.
 */
public class AppApplication extends Application {
    private static AppApplication ins;
    public static ApiService apiService;

    public static AppApplication getIns() {
        return ins;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;
        // Retrofit refuses a base URL whose path does not end in "/", so the resource value must
        // keep its trailing slash.
        setBaseUrl(getString(R.string.base_url));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Builds apiService for the back end at baseUrl.
     */
    public static void setBaseUrl(String baseUrl) {
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
