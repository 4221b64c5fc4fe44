/*
 * Shows the app state's pending items as a three-column grid under the current title, or an
 * empty-state image when there are none. When items exist, it also loads a banner ad and an
 * interstitial ad. The load callback stores the interstitial in a field, and back navigation shows
 * it unless something is playing. Views are looked up through a per-activity id cache, and the
 * activity is the player-service callback handed to the grid adapter.
 */
package com.jalretor.india;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.kannada.radios.R;
import com.jalretor.india.adapters.FeaturedCardAdapter;
import com.jalretor.india.interfaces.PlayerServiceCallback;
import com.jalretor.india.service.MediaPlayerService;
import com.jalretor.india.utils.AppState;
import com.jalretor.india.view.FontTextView;

import java.util.HashMap;

public final class ShowAllActivity extends AppCompatActivity implements PlayerServiceCallback {

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Kept in a field so that the same callback receives the interstitial load started at the end
     * of onCreate.
     */
    private final AdLoadCallback adCallback = new AdLoadCallback();

    private final class AdLoadCallback extends InterstitialAdLoadCallback {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Clearing the field keeps onBackPressed from trying to show an ad after a failed
            // load.
            interstitialAd = null;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            interstitialAd = ad;
        }
    }

    private HashMap viewCache;

    // Looks a view up once and keeps it by id for later calls.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null lookup result is also stored, so a missing id is searched again on every call
        // instead of being cached.
        View view2 = (View) this.viewCache.get(i);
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
        // The toolbar's up arrow goes through onBackPressed, so it gets the same interstitial and
        // transition behaviour.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // The ad is shown only when one has loaded and the app state reports nothing playing.
            // The back navigation below runs either way, and any exception from showing the ad is
            // printed and ignored.
            if (interstitialAd != null && !AppState.INSTANCE.isPlaying()) {
                interstitialAd.show(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
        // Must follow super.onBackPressed so that the custom animation applies to this activity's
        // exit.
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_show_all);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        FontTextView ftv = (FontTextView) findCachedView(ViewIds.custom_toolbar_title);
        AppState stateInstance = AppState.INSTANCE;
        ftv.setText(stateInstance.getCurrentTitle());


        // With nothing pending the method returns here, so neither ad is requested and a back
        // press never shows an ad.
        if (stateInstance.getPending().length() == 0) {
            RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
            recyclerView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findCachedView(ViewIds.no_fav);
            imageView.setVisibility(View.VISIBLE);
            return;
        }

        ((RecyclerView) findCachedView(ViewIds.recyclerView)).setHasFixedSize(true);
        FeaturedCardAdapter fvAdapter = new FeaturedCardAdapter(this, stateInstance.getPending(), this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerView);
        // Example: seven pending items fill rows of three, three and one.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(fvAdapter);
        // May be null when the layout has no such view; the banner is then skipped, but the
        // interstitial still loads.
        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView bannerView = this.adView;
        if (bannerView != null) {
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is made visible only once an ad has actually loaded.
                    adView.setVisibility(View.VISIBLE);
                }
            });
            bannerView.loadAd(adRequest);
        }
        String adUnitId = getString(R.string.interstitial_ad_unit_id);
        // Reuses the banner's request; the result reaches adCallback, which sets or clears
        // interstitialAd.
        InterstitialAd.load(this, adUnitId, adRequest, this.adCallback);
    }
}
