/*
 * Lets the user type a query and lists every channel, across all categories in
 * AppState.categories, whose name contains it. Each change to the search field reruns
 * filterChannels, which rebuilds the results array and hands it to SearchResultsAdapter. The clear
 * button empties both the field and the list. A banner and an interstitial are requested once in
 * onCreate. The interstitial field is filled or cleared by the load callback and read on the way
 * out.
 */
package com.jalretor.india

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.kannada.radios.R
import com.jalretor.india.adapters.SearchResultsAdapter
import com.jalretor.india.interfaces.PlayerServiceCallback
import com.jalretor.india.service.MediaPlayerService
import com.jalretor.india.utils.AppState
import org.json.JSONArray
import java.util.Locale

/**
 * Searches the channel names in AppState.categories and lists the matches. Back or home may show an
 * interstitial before leaving.
 */
class SearchActivity : AppCompatActivity(), PlayerServiceCallback {

    /**
     * Created in onCreate and dereferenced with !! by filterChannels and by the clear button, so
     * both rely on onCreate having run first.
     */
    private var adapter: SearchResultsAdapter? = null
    /**
     * Replaced by a fresh array on each search or clear rather than appended to, so matches from
     * earlier queries do not pile up.
     */
    private var results = JSONArray()
    private var adView: AdView? = null
    /**
     * Stays null until the load callback succeeds, and is set back to null if loading fails;
     * onBackPressed shows it only when it is non-null.
     */
    private var interstitialAd: InterstitialAd? = null

    private val interstitialCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            interstitialAd = null
        }

        override fun onAdLoaded(loadedInterstitialAd: InterstitialAd) {
            interstitialAd = loadedInterstitialAd
        }
    }

    /**
     * Matching is a case-insensitive substring test that lowercases both sides in the default
     * locale: key "fm" matches "Radio FM 91" but not "F M Radio". Results keep category order,
     * then channel order within each category. getString and getJSONArray throw if a category
     * lacks "cat_name" or "cat_list", or if a channel lacks "ch_name".
     */
    private fun filterChannels(key: String) {
        val categories = AppState.categories.length()
        results = JSONArray()
        for (index in 0 until categories) {
            val category = AppState.categories.getJSONObject(index)
            val categoryName = category.getString("cat_name")
            val channels = category.getJSONArray("cat_list")
            val channelCount = channels.length()
            for (channelIndex in 0 until channelCount) {
                val channel = channels.getJSONObject(channelIndex)
                val channelName: String = channel.getString("ch_name")
                if (channelName.lowercase(Locale.getDefault()).contains(key.lowercase(Locale.getDefault()))) {
                    // This writes the category name into the channel object that
                    // AppState.categories also holds, so matched entries keep a "cat_name" field.
                    channel.put("cat_name", categoryName)
                    results.put(channel)
                }
            }
        }
        adapter!!.setChannels(results)
    }

    override fun startMediaService() {
        val intent = Intent(this, MediaPlayerService::class.java)
        startService(intent)
    }

    /**
     * The interstitial appears only if one has loaded and AppState.isPlaying is false, so it is
     * never shown while playback is reported as running.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (interstitialAd != null) {
            if (!AppState.isPlaying)
                interstitialAd?.show(this)
        }
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this@SearchActivity.setSupportActionBar(toolbar)
        this@SearchActivity.supportActionBar?.setDisplayShowHomeEnabled(true)
        this@SearchActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        this@SearchActivity.findViewById<EditText>(ViewIds.searchInput)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {}
                // An empty field only hides the clear button; the list keeps the last results
                // until the clear button resets it.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.isNotEmpty()) {
                        filterChannels(s.toString())
                        this@SearchActivity.findViewById<ImageView>(ViewIds.clearButton).visibility = View.VISIBLE
                    } else {
                        this@SearchActivity.findViewById<ImageView>(ViewIds.clearButton).visibility = View.GONE
                    }
                }
            })

        this@SearchActivity.findViewById<ImageView>(ViewIds.clearButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Setting empty text fires onTextChanged, which already hides the button; the
                    // next lines then empty the list, which that callback does not do.
                    this@SearchActivity.findViewById<EditText>(ViewIds.searchInput)
                        .setText("")
                    this@SearchActivity.findViewById<ImageView>(ViewIds.clearButton).visibility = View.GONE
                    results = JSONArray()
                    adapter!!.setChannels(results)
                }
            })
        this@SearchActivity.findViewById<RecyclerView>(ViewIds.recyclerView)
            .setHasFixedSize(true)
        // The activity is passed twice, once as context and once as the PlayerServiceCallback
        // whose startMediaService starts MediaPlayerService.
        adapter = SearchResultsAdapter(this, results, this)
        this@SearchActivity.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        this@SearchActivity.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        // add banner
        val adListener: AdListener = object : AdListener() {
            // The banner is made visible only after an ad has loaded into it.
            override fun onAdLoaded() {
                super.onAdLoaded()
                adView!!.visibility = View.VISIBLE
            }
        }
        adView = findViewById(R.id.adView)

        adView?.setAdListener(adListener)
        val request: AdRequest = AdRequest.Builder().build()
        adView?.loadAd(request)

        //add interstitial
        val adUnitId = this.getString(R.string.interstitial_ad_unit_id)
        // Reuses the banner's AdRequest; the outcome arrives in interstitialCallback.
        InterstitialAd.load(this, adUnitId, request, interstitialCallback)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow takes the same path as back, including the interstitial
            // check.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
