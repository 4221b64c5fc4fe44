/*
 * Keeps app-wide mutable playback and list state in one singleton that any component can read or
 * change, plus preference names and a connectivity check. Fields start as null, zero, false or
 * empty arrays, so readers must handle them before anything fills them.
 */
package com.jalretor.india.utils

import android.content.Context
import android.net.ConnectivityManager
import com.jalretor.india.models.Channel
import org.json.JSONArray

object AppState {
    var stationList: ArrayList<Channel>? = null
    var position: Int = 0
    var isPlaying: Boolean = false
    var categories: JSONArray = JSONArray()
    var recent: JSONArray = JSONArray()
    var pending: JSONArray = JSONArray()
    val playNewAudioAction: String = "com.example.audioplayer.PlayNewAudio"

    // Accepts a flag but intentionally stores nothing.
    fun setUnusedFlag(b: Boolean) {}
    var currentTitle: String = ""

    val prefsName = "Radios_India"
    // The preference key the favourite stations are saved under.
    val favoritesKey = "[]"

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network; reading activeNetworkInfo needs the
        // network-state permission.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }
}
