/*
 * Sets up the app process: it enables multidex when the base context is attached, then in onCreate
 * it starts the mobile ads SDK, marks one device for test ads and creates the Firebase Analytics
 * instance.
 */
package com.jalretor.india;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

public final class MyApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization is started before the request configuration is set, and the listener
        // ignores its outcome.
        MobileAds.initialize(this,
                InitializationListener.INSTANCE);
        // Ad requests from the device with this id are served as test ads.
        List testDeviceIds =
                Collections.singletonList("4010CB61C700F6BC1AC2765EDA04CD4D");
        RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
        configurationBuilder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(configurationBuilder.build());
        // Called for its side effect of creating the analytics instance at startup; the returned
        // object is not kept.
        FirebaseAnalytics.getInstance(this);
    }
}
