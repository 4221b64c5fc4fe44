package com.jalretor.india;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.l;
import com.kannada.radios.R;
import com.jalretor.india.adapters.FeaturedCardAdapter;
import com.jalretor.india.interfaces.PlayerServiceCallback;
import com.jalretor.india.service.MediaPlayerService;
import com.jalretor.india.utils.AppState;
import com.jalretor.india.view.FontTextView;

import java.util.HashMap;

public final class ShowAllActivity extends androidx.appcompat.app.e_2 implements PlayerServiceCallback {

    private AdView adView;
    private com.google.android.gms.ads.z.a_2 interstitialAd;

    private final AdLoadCallback adCallback = new AdLoadCallback();

    private final class AdLoadCallback extends com.google.android.gms.ads.z.b_2 {
        @Override
        public void a(l adError) {
            f.e.a.b_2.d(adError, "adError");
            // Cleared on failure so onBackPressed never shows an ad that did not arrive.
            interstitialAd = null;
        }

        @Override
        public void b(com.google.android.gms.ads.z.a_2 ad) {
            f.e.a.b_2.d(ad, "interstitialAd");
            interstitialAd = ad;
        }
    }

    private HashMap viewCache;

    // Looks a view up once and keeps it by id for later calls.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view2 = (View) this.viewCache.get(i);
        // A missing view is stored as null and so is looked up again on every call; only views
        // that were found are kept.
        if (view2 == null) {
            view2 = findViewById(i);
            this.viewCache.put(i, view2);
        }
        return view2;
    }

    @Override
    public void startMediaService() {
        startService(new Intent(this, MediaPlayerService.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        f.e.a.b_2.d(item, "item");
        if (item.getItemId() == android.R.id.home) {
            // The Up button goes through onBackPressed, so it gets the same interstitial check and
            // exit animation as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Any exception while showing the ad is only logged, so back navigation below always runs.
        try {
            // The ad is shown only when nothing is playing.
            if (interstitialAd != null && !AppState.INSTANCE.isPlaying()) {
                com.google.android.gms.ads.z.a_2 interstitial = interstitialAd;
                if (interstitial != null) {
                    interstitial.d(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
        // This must follow super.onBackPressed so the animation applies to this screen's exit.
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_show_all);
        Q((Toolbar) findViewById(R.id.toolbar));
        if (H() != null) {
            androidx.appcompat.app.a_2 actionBar = H();
            f.e.a.b_2.b(actionBar);
            actionBar.r(true);
            actionBar = H();
            f.e.a.b_2.b(actionBar);
            actionBar.s(true);
        }
        FontTextView ftv = (FontTextView) findCachedView(ViewIds.custom_toolbar_title);
        f.e.a.b_2.c(ftv, "custom_toolbar_title");
        AppState stateInstance = AppState.INSTANCE;
        ftv.setText(stateInstance.getCurrentTitle());


        // With an empty pending list only the no_fav image shows, and the early return skips the
        // adapter, banner listener and interstitial setup.
        if (stateInstance.getPending().length() == 0) {
            RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
            f.e.a.b_2.c(recyclerView, "recyclerView");
            recyclerView.setVisibility(8);
            ImageView imageView = (ImageView) findCachedView(ViewIds.no_fav);
            f.e.a.b_2.c(imageView, "no_fav");
            imageView.setVisibility(0);
            return;
        }

        ((RecyclerView) findCachedView(ViewIds.recyclerView)).setHasFixedSize(true);
        FeaturedCardAdapter fvAdapter = new FeaturedCardAdapter(this, stateInstance.getPending(), this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
        f.e.a.b_2.c(recyclerView, "recyclerView");
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
        f.e.a.b_2.c(recyclerView, "recyclerView");
        recyclerView.setAdapter(fvAdapter);
        this.adView = findViewById(R.id.adView);
        f_2 build = new f_2.a_2().c();
        j bannerView = this.adView;
        if (bannerView != null) {
            bannerView.setAdListener(new com.google.android.gms.ads.c_2() {
                @Override
                public void k(l error) {
                    f.e.a.b_2.d(error, "error");
                    super.k(error);
                }

                @Override
                public void q() {
                    super.q();
                    // adView is made visible only from this callback.
                    ViewGroup access = ShowAllActivity.this.adView;
                    f.e.a.b_2.b(access);
                    access.setVisibility(0);
                }
            });
        }
        String string = getString(R.string.interstitial_ad_unit_id);
        f.e.a.b_2.c(string, "getString(R.string.interstitial_ad_unit_id)");
        // adCallback receives the result and sets or clears interstitialAd; until then back
        // navigation shows no ad.
        com.google.android.gms.ads.z.a_2.a(this, string, build, this.adCallback);
    }
}
