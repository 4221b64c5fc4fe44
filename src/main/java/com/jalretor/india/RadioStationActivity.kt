/*
 * Shows one radio station, the entry at AppState.position in AppState.stationList, and drives its
 * playback through a bound MediaPlayerService. onCreate decodes the station list from
 * AppState.recent, fills the views with loadChannel and only then binds the service, because
 * onServiceConnected compares the service's stream URL with channel.url. The service calls back
 * into this activity through the PlayerControls methods, which switch the play icon, progress bar
 * and network banner. Favorites are a JSON array in SharedPreferences under AppState.favoritesKey,
 * and a sleep timer is kept in milliseconds under "sleepTime" and run on a Handler. The screen
 * also shows a banner ad and keeps an interstitial ad to show on back press.
 */
package com.jalretor.india

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PersistableBundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kannada.radios.R
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.jalretor.india.interfaces.PlayerControls
import com.jalretor.india.models.Channel
import com.jalretor.india.service.MediaPlayerService
import com.jalretor.india.utils.AppState
import com.jalretor.india.view.CircularSeekBar
import com.jalretor.india.view.FontTextView
import com.squareup.picasso.Picasso
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RadioStationActivity : AppCompatActivity(), PlayerControls {
    private var stationLogo: ImageView? = null
    /**
     * Set to true in onServiceConnected and to false in onServiceDisconnected, and read back from
     * saved state. The button handlers and the unbind in onDestroy check it first.
     */
    private var serviceStatus = false
    private var stationNameView: TextView? = null
    private var currentSongView: TextView? = null
    private var progressBar: SmoothProgressBar? = null
    private var channel: Channel? = null
    private var volumeSeekBar: CircularSeekBar? = null
    private var playButton: ImageView? = null
    private var audioManager: AudioManager? = null
    private var preferences: SharedPreferences? = null
    /**
     * Default used when preferences hold no favorites yet. removeFavorite and markFavoriteIfSaved
     * overwrite it with the list they last read, so later reads fall back to that list.
     */
    private var favoritesArray = JSONArray()
    private var favButton: ImageView? = null
    /**
     * loadChannel clears it for each station, markFavoriteIfSaved sets it again, and
     * toggleFavorite uses it to choose between adding and removing.
     */
    private var isFavorite = false
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var sleepTimerButton: ImageView? = null
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; the
     * sleep timer runs here and can touch views directly.
     */
    private val handler = Handler()
    private var sleepValueView: TextView? = null
    private var setSleepButton: Button? = null
    /**
     * True when the launching intent carries the "fromService" extra. Back then returns to
     * MainActivity, and a new service connection does not start new audio.
     */
    private var fromService = false
    /**
     * Set only in onServiceConnected, so it stays null until binding finishes.
     */
    private var mediaService: MediaPlayerService? = null

    /**
     * Called through PlayerControls: the pause icon means a stream is playing.
     */
    override fun play() {
        playButton!!.setImageResource(R.drawable.ic_pause)
    }

    override fun stop() {
        playButton!!.setImageResource(R.drawable.ic_play)
    }

    /**
     * Shows the loading bar while the station changes. The banner appears with the no-network text
     * only when AppState reports no network.
     */
    override fun previous() {
        progressBar!!.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.no_internet_bar).visibility =
            if (AppState.isNetworkAvailable(this)) View.GONE else run {
                findViewById<FontTextView>(R.id.tv_no_internet).text = getString(R.string.no_network_bar_text)
                View.VISIBLE
            }
    }

    /**
     * Redraws the views from whatever AppState.position now holds.
     */
    override fun resume() {
        loadChannel()
    }

    override fun next() {
        loadChannel()
    }

    /**
     * Reads the string form of AppState.recent as a JSON list of Channel; onCreate stores the
     * result in AppState.stationList, which loadChannel indexes.
     */
    fun loadChannels(): ArrayList<Channel>? {
        val type = object : TypeToken<ArrayList<Channel?>?>() {}.type
        return Gson().fromJson(AppState.recent.toString(), type)
    }

    /**
     * When opened from the service, the activity finishes and MainActivity is started with
     * CLEAR_TOP, so back leads to the main screen. Otherwise the cached interstitial is shown if
     * one loaded, and any error from it is only printed. The pending sleep timer is cancelled and
     * the exit animation is set before finishing.
     */
    override fun onBackPressed() {
        if (fromService) {
            super.onBackPressed()
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            fromService = false
        } else {
            try {
                interstitialAd?.show(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finishWithTransition()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio_station)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        AppState.stationList = loadChannels()
        playButton = findViewById(R.id.play)
        favButton = findViewById(R.id.fav)
        sleepTimerButton = findViewById(R.id.sleep_timer)
        stationLogo = findViewById(R.id.iv_fmstation)
        stationNameView = findViewById(R.id.tv_radio_name)
        currentSongView = findViewById(R.id.tv_current_song)
        progressBar = findViewById(R.id.smoothProgressBar)
        preferences = getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE)
        volumeSeekBar = findViewById(R.id.circularSeekBar)
        // Whether a touch can start a change depends on CircularSeekBar, whose code is not in this
        // file.
        volumeSeekBar?.setLockEnabled(true)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The dial covers 0 to the music stream's maximum and starts at the current level; for a
        // maximum of 15 and a current level of 7 it opens at 7 of 15.
        val currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volumeSeekBar!!.setMax(maxVolume)
        volumeSeekBar!!.setProgress(currentVolume)
        volumeSeekBar!!.setOnSeekBarChangeListener(object : CircularSeekBar.CircularSeekBarListener {
            override fun onStartTrackingTouch(seekBar: CircularSeekBar) {}
            override fun onProgressChanged(
                circularSeekBar: CircularSeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only changes the listener marks as from the user reach the stream. Flag 0 sets
                // the volume without the system volume panel.
                if (fromUser) {
                    audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                }
            }

            override fun onStopTrackingTouch(seekBar: CircularSeekBar) {}
        })
        // Stays visible until togglePlayback or pause hides it.
        progressBar!!.visibility = View.VISIBLE
        // Must run before connectService, because onServiceConnected dereferences channel.
        loadChannel()
        favButton!!.setOnClickListener { toggleFavorite() }
        // Registers this activity as the PlayerControls target that the service calls.
        MediaPlayerService.setRadioInterface(this)
        if (intent.hasExtra("fromService")) {
            fromService = true
        }

        // On a new instance serviceStatus is still false here, so the pause icon is shown before
        // playback is known and binding starts.
        if (!serviceStatus) {
            playButton!!.setImageResource(R.drawable.ic_pause)
            connectService()
        }

        // Does nothing until the binding is done: mediaService is set only in onServiceConnected.
        playButton!!.setOnClickListener {
            if (!isServiceBound()) return@setOnClickListener
            if (mediaService!!.isPlaying()) {
                mediaService!!.pause()
                playButton!!.setImageResource(R.drawable.ic_play)
            } else {
                mediaService!!.resume()
                playButton!!.setImageResource(R.drawable.ic_pause)
            }
        }

        // The service moves to the other station first; loadChannel then redraws the views from
        // the updated AppState.position.
        findViewById<View>(R.id.prev).setOnClickListener {
            if (isServiceBound()) {
                mediaService!!.previous()
                loadChannel()
            }
        }

        findViewById<View>(R.id.next).setOnClickListener {
            if (isServiceBound()) {
                mediaService!!.next()
                loadChannel()
            }
        }

        // Stops the service and finishes every activity of this task affinity.
        findViewById<ImageView>(R.id.power).setOnClickListener {
            mediaService?.stopSelf()
            ActivityCompat.finishAffinity(this)
        }
        // The banner is made visible only in onAdLoaded; the same request is reused for the
        // interstitial below.
        adView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView?.visibility = View.VISIBLE
            }
        }
        // The interstitial is stored when it loads and cleared on failure, so onBackPressed shows
        // it only if one is ready.
        InterstitialAd.load(
            this,
            getString(R.string.interstitial_ad_unit_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
            })

        // A stored timer restarts with its full length from now, not the time left: with 1,800,000
        // stored, reopening the screen after ten minutes still waits thirty.
        val sleepMilliSeconds = preferences!!.getInt("sleepTime", 0)
        sleepTimerButton!!.setImageResource(R.drawable.ic_sleep_timer)
        if (sleepMilliSeconds > 0) {
            sleepTimerButton!!.setImageResource(R.drawable.ic_sleep_timer_on)
            handler.removeCallbacks(sleepRunnable)
            handler.postDelayed(sleepRunnable, sleepMilliSeconds.toLong())
        }

        sleepTimerButton!!.setOnClickListener { showSleepTimerDialog() }
    }

    /**
     * A timer still pending is cancelled, but "sleepTime" stays stored. The service is unbound
     * only if it was bound.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A timer still pending is dropped; "sleepTime" starts it again on the next onCreate.
        handler.removeCallbacks(sleepRunnable)
        if (serviceStatus) unbindService(mediaConnection)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        serviceStatus = savedInstanceState.getBoolean("serviceStatus")
    }

    /**
     * This override takes a PersistableBundle. The matching read is in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.putBoolean("serviceStatus", serviceStatus)
    }

    /**
     * Called when the current stream is not available. The banner first shows the "not available"
     * text and then the no-network text if there is no network. Setting isSelected lets the text
     * view scroll if it is set up to marquee.
     */
    override fun pause() {
        progressBar!!.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.tv_no_internet).text =
            getString(R.string.current_channel_is_not_available)
        findViewById<FontTextView>(R.id.tv_no_internet).isSelected = true
        if (!AppState.isNetworkAvailable(this)) {
            findViewById<FontTextView>(R.id.tv_no_internet).text = getString(R.string.no_network_bar_text)
            findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.VISIBLE
        }
    }

    /**
     * Called once playback state is known: hides the loading bar and shows the banner only when
     * offline.
     */
    override fun togglePlayback() {
        progressBar!!.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.no_internet_bar).visibility =
            if (AppState.isNetworkAvailable(this)) View.GONE else run {
                findViewById<FontTextView>(R.id.tv_no_internet).text = getString(R.string.no_network_bar_text)
                View.VISIBLE
            }
    }

    /**
     * Does nothing unless a bound service is playing, and then "sleepTime" and the timer icon stay
     * as they are. When it does fire, it pauses, sets the stored time to 0 so the next onCreate
     * starts no timer, stops the service and closes all activities.
     */
    private val sleepRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mediaService != null && mediaService!!.isPlaying()) {
                mediaService!!.pause()
                playButton!!.setImageResource(R.drawable.ic_play)
                sleepTimerButton!!.setImageResource(R.drawable.ic_sleep_timer)
                preferences!!.edit().putInt("sleepTime", 0).apply()
                mediaService?.stopSelf()
                finishAffinity()
            }
        }
    }

    fun isServiceBound(): Boolean {
        return serviceStatus
    }

    fun setServiceBound(serviceStatus: Boolean) {
        this.serviceStatus = serviceStatus
    }

    /**
     * Every branch calls restorePlaylist after the binding. If the service is already playing this
     * channel's URL, only the views are updated. Otherwise playNewAudio starts this channel,
     * unless the screen was opened from the service, in which case the icon and banner just follow
     * the current state.
     */
    private val mediaConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mediaService = (service as MediaPlayerService.LocalBinder).getService()
            setServiceBound(true)
            if (mediaService!!.isPlaying()) {
                if (mediaService!!.getCurrentStationUrl() == channel!!.url) {
                    togglePlayback()
                    mediaService!!.restorePlaylist()
                } else {
                    if (!fromService) mediaService!!.playNewAudio()
                    else {
                        if (!mediaService!!.isPlaying()) playButton!!.setImageResource(R.drawable.ic_play)
                        togglePlayback()
                    }
                    mediaService!!.restorePlaylist()
                }
            } else {
                if (!fromService) mediaService!!.playNewAudio()
                else {
                    if (!mediaService!!.isPlaying()) playButton!!.setImageResource(R.drawable.ic_play)
                    togglePlayback()
                }
                mediaService!!.restorePlaylist()
            }
        }

        // Android calls this when the connection is lost, for example when the service's process
        // dies; the buttons then stop working until the service binds again.
        override fun onServiceDisconnected(name: ComponentName) {
            setServiceBound(false)
        }
    }

    /**
     * Minutes on the slider, from 0 to 100, map to milliseconds in preferences. A stored 1,800,000
     * is shown as 1,800,000 / 60,000 = 30.
     */
    fun showSleepTimerDialog() {
        val sleepMilliSeconds = preferences!!.getInt("sleepTime", 0)
        val dialog = AlertDialog.Builder(this).create()
        val layoutInflater = layoutInflater
        val mInflaterView = layoutInflater.inflate(R.layout.dialogue_sleep_timer, null)
        sleepValueView = mInflaterView.findViewById(R.id.tv_sleepValue)
        setSleepButton = mInflaterView.findViewById(R.id.but_setSleepTime)
        val cancel = mInflaterView.findViewById<Button>(R.id.but_cancelSleepTime)
        val reset = mInflaterView.findViewById<Button>(R.id.but_reset)
        val seekBar = mInflaterView.findViewById<SeekBar>(R.id.seek_bar)
        if (sleepMilliSeconds > 0) {
            val sleepMinutes = sleepMilliSeconds / (60 * 1000)
            seekBar.progress = sleepMinutes //Minutes
            sleepValueView!!.text = "" + sleepMinutes
        }
        seekBar!!.max = 100
        dialog.setView(mInflaterView)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, i: Int, b: Boolean) {
                // Only drags by the user change the labels; 0 shows the sleep-now text.
                if (b) {
                    sleepValueView!!.text = "" + i
                    setSleepButton!!.text =
                        if (i == 0) getString(R.string.sleep_now) else "Sleep After $i Mins"
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {}
            override fun onStopTrackingTouch(seek: SeekBar) {}
        })
        dialog.show()
        cancel.setOnClickListener(DismissClickListener(dialog))
        setSleepButton?.let {
            it.setOnClickListener {
                // a new timer replaces any one still pending
                handler.removeCallbacks(sleepRunnable)
                // 45 minutes becomes 45 × 60 × 1000 = 2,700,000 ms. At 0 the runnable runs on the
                // next turn of the looper. The stored Int is at most 100 × 60,000 = 6,000,000.
                handler.postDelayed(sleepRunnable, seekBar.progress * 60 * 1000L)
                preferences?.edit()?.putInt("sleepTime", seekBar.progress * 60 * 1000)?.apply()
                Toast.makeText(this, "Sleep Timer has been set.", Toast.LENGTH_SHORT).show()
                sleepTimerButton!!.setImageResource(R.drawable.ic_sleep_timer_on)
                dialog.dismiss()
            }
        }
        // Clears both the stored value and the scheduled callback, so the timer stays off after
        // reopening the screen.
        reset.setOnClickListener {
            Toast.makeText(this, "Sleep Timer Cancelled.", Toast.LENGTH_SHORT).show()
            preferences!!.edit().putInt("sleepTime", 0).apply()
            handler.removeCallbacks(sleepRunnable)
            sleepTimerButton!!.setImageResource(R.drawable.ic_sleep_timer)
            dialog.dismiss()
        }
    }

    /**
     * Adding saves the channel in Gson's JSON form without checking for an entry that is already
     * there. isFavorite, set on load by markFavoriteIfSaved, is what normally sends a second tap
     * to removeFavorite.
     */
    private fun toggleFavorite() {
        if (isFavorite) {
            isFavorite = false
            favButton!!.setImageResource(R.drawable.ic_mark_fav)
            removeFavorite()
        } else {
            isFavorite = true
            favButton!!.setImageResource(R.drawable.ic_mark_fav_selected)
            val favoritesJsonObj = preferences!!.getString(
                AppState.favoritesKey,
                favoritesArray.toString()
            )
            try {
                // This local hides the field, so the field is not updated when a favorite is
                // added.
                val favoritesArray = JSONArray(favoritesJsonObj)
                val gson = Gson()
                val json = gson.toJson(channel)
                favoritesArray.put(JSONObject(json))
                preferences!!.edit().putString(AppState.favoritesKey, favoritesArray.toString())
                    .apply()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Matches entries by their "ch_url" field against channel.url and removes only the first
     * match. It stops there because the array has been replaced by a copy.
     */
    private fun removeFavorite() {
        val favoritesJsonObj =
            preferences!!.getString(AppState.favoritesKey, favoritesArray.toString())
        try {
            favoritesArray = JSONArray(favoritesJsonObj)
            for (i in 0 until favoritesArray.length()) {
                val obj = favoritesArray.getJSONObject(i)
                val url = obj.getString("ch_url")
                if (url == channel!!.url) {
                    favoritesArray = withoutIndex(favoritesArray, i)
                    preferences!!.edit().putString(AppState.favoritesKey, favoritesArray.toString())
                        .apply()
                    break
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the selected icon when any stored entry's "ch_url" equals the current channel's URL. A
     * malformed stored array is printed and leaves the button unselected.
     */
    private fun markFavoriteIfSaved() {
        val favoritesJsonObj =
            preferences!!.getString(AppState.favoritesKey, favoritesArray.toString())
        try {
            favoritesArray = JSONArray(favoritesJsonObj)
            for (i in 0 until favoritesArray.length()) {
                val obj = favoritesArray.getJSONObject(i)
                val favUrl = obj.getString("ch_url")
                if (favUrl == channel!!.url && !isFavorite) {
                    isFavorite = true
                    favButton!!.setImageResource(R.drawable.ic_mark_fav_selected)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the sleep dialog without changing the timer.
     */
    private class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            this.dialog.dismiss()
        }
    }

    /**
     * Does not finish the activity itself. It cancels the pending sleep timer and sets the exit
     * animation, and the caller's super.onBackPressed finishes.
     */
    private fun finishWithTransition() {
        handler.removeCallbacks(sleepRunnable)
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)
    }

    /**
     * When already bound, a broadcast with AppState.playNewAudioAction is sent instead of binding a
     * second time.
     */
    private fun connectService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
        // mediaConnection.onServiceConnected.
        if (!serviceStatus) bindService(
            Intent(this, MediaPlayerService::class.java),
            mediaConnection,
            BIND_AUTO_CREATE
        )
        else sendBroadcast(Intent(AppState.playNewAudioAction))
    }

    /**
     * Copies every other element into a new array. For [a, b, c] and index 1 the result is [a, c].
     * An empty array or an index out of range returns a full copy.
     */
    private fun withoutIndex(array: JSONArray, index: Int): JSONArray {
        val result = JSONArray()
        for (i in 0 until array.length()) {
            if (i != index) {
                try {
                    result.put(array[i])
                } catch (e: JSONException) {
                    throw RuntimeException(e)
                }
            }
        }

        return result
    }

    /**
     * A null stationList or a position out of range is caught and printed. channel and the views
     * then keep their previous content.
     */
    private fun loadChannel() {
        try {
            channel = AppState.stationList!![AppState.position]

            // loads logo
            val radius = 30f
            // 30 dp corners with a 1 dp gray border, not an oval.
            val outlined = RoundedTransformationBuilder()
                .borderColor(Color.parseColor("#8c8c8c"))
                .borderWidthDp(1f)
                .cornerRadiusDp(radius)
                .oval(false)
                .build()

            // The fallback drawable shows while loading and if the image fails; fit() scales the
            // image to the view's size.
            Picasso.get()
                .load(channel!!.image)
                .placeholder(R.drawable.rescueimg6)
                .error(R.drawable.rescueimg6)
                .fit()
                .transform(outlined)
                .into(stationLogo)

            // channel name
            stationNameView!!.text = channel!!.name

            // favorites
            isFavorite = false
            // Cleared first so the previous station's favorite state does not carry over when
            // markFavoriteIfSaved finds no match.
            favButton!!.setImageResource(R.drawable.ic_mark_fav)
            markFavoriteIfSaved()

            // songname textview
            currentSongView!!.text = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
