package com.jalretor.india;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.ads.n;
import com.google.android.gms.ads.q;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public final class MyApplication extends b.p.b_2 {

    @Override
    protected void attachBaseContext(Context base) {
        f.e.a.b_2.d(base, "base");
        // The base context must be attached by super first, so the application is fully set up
        // before it is handed on below.
        super.attachBaseContext(base);
        b.p.a_2.l(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        n.a(this,
                InitializationListener.INSTANCE);
        List testDeviceIds =
                f.c.a_2.a("4010CB61C700F6BC1AC2765EDA04CD4D");
        q.a_2 configurationBuilder = new q.a_2();
        configurationBuilder.b(testDeviceIds);
        configurationBuilder.a();
        // getInstance returns one shared analytics object; calling it here creates it when the app
        // starts, not on first use.
        FirebaseAnalytics.getInstance(this);
    }
}
