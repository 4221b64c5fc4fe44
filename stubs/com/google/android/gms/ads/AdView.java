// Stand-in for the Google Mobile Ads SDK's banner view: never fills an ad, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    // Like the real SDK the answer comes later on the main thread, so a listener set right after
    // loadAd still hears it.
    public void loadAd(AdRequest request) {
        // This load always fails, and there is no ad size or ad unit id to check, which the SDK's
        // AdView needs before loadAd.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }
}
