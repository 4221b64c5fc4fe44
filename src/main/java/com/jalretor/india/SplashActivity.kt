/*
 * Decides at start-up whether the station list comes from a cached copy in the cache directory or
 * from the network. A timestamp in time.txt dates the cache, and onCreate compares its age with a
 * window to either read music.txt or delete it and reset the timestamp. A fetch goes to a primary
 * URL, with a backup URL on error, and responseListener both parses and caches the response.
 * parseRadioData stores the "radio_data" array in AppState.categories, then opens MainActivity and
 * finishes this activity.
 */
package com.jalretor.india

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.kannada.radios.R
import com.jalretor.india.utils.AppState
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    /**
     * Throws JSONException if the text is not a JSON object or lacks "radio_data"; only the
     * responseListener path catches it.
     */
    private fun parseRadioData(response: String) {
        val jsonObject = JSONObject(response)
        val radioData = jsonObject.getJSONArray("radio_data")
        AppState.categories = radioData
        Log.e("jsonObject: ", AppState.categories.toString())
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Parsing runs before caching, so a response that throws while parsing is never written to
     * music.txt; MainActivity is opened all the same.
     */
    val responseListener = Response.Listener<String> { response ->
        try {
            parseRadioData(response)
            writeToFile(response, "music.txt")
        } catch (e: Exception) {
            e.printStackTrace()
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }
    }

    private fun loadCachedMusic(): String? {
        return readMusicFile()
    }

    /**
     * Each line is appended after a "\n", so the result starts with a newline and an empty file
     * yields an empty string: a file holding "123" reads back as "\n123".
     */
    @Throws(IOException::class)
    private fun readFileText(cacheFileName: File): String {
        val fIn: InputStream = FileInputStream(cacheFileName)
        val isr = InputStreamReader(fIn)
        val buffreader = BufferedReader(isr)
        var line: String?
        val finalString = StringBuilder()
        while (buffreader.readLine().also { line = it } != null) {
            finalString.append("\n").append(line)
        }
        fIn.close()
        return finalString.toString()
    }

    /**
     * Returns null when music.txt is absent or cannot be read; onCreate treats null and empty
     * alike and falls back to the network.
     */
    private fun readMusicFile(): String? {
        try {
            val file = File(cacheDir, "music.txt")
            if (file.exists())
                return readFileText(file)
        } catch (e: FileNotFoundException) {
            Log.e("login activity", "File not found: " + e.toString())
        } catch (e: IOException) {
            Log.e("login activity", "Can not read file: $e")
        }
        return null
    }

    private fun writeToFile(data: String, fileName: String) {
        try {
            val file = File(this.cacheDir, fileName)
            val fileWriter = FileWriter(file)
            fileWriter.write(data)
            fileWriter.close()
        } catch (e: IOException) {
            Log.e("Exception", "File write failed: $e")
        }
    }

    /**
     * Creates time.txt if it is missing, so a first run reads an empty string and returns 0. The
     * trim strips the leading newline added by readFileText, and non-numeric content makes toLong
     * throw.
     */
    private fun readTimestamp(): Long {
        val file = File(cacheDir, "time.txt")
        if (!file.exists()) file.createNewFile()
        val timeStamp = readFileText(file)
        if (timeStamp.isNotEmpty()) {
            val longValue = timeStamp.trim().toLong()
            return longValue
        }
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_new)

        var timestamp = readTimestamp()

        // A zero timestamp is replaced by the current time, which makes the computed age about 0
        // ms.
        if (timestamp == 0L) {
            writeToFile(System.currentTimeMillis().toString(), "time.txt")
            timestamp = System.currentTimeMillis()
        }
        val time = System.currentTimeMillis() - timestamp
        var cacheString: String? = null

        // The cache is used only when its age lies strictly between 10000 ms and
        // CacheConfig.getDurationMillis(). An age of 5000 ms, as on a first run, falls into the
        // else branch, which deletes music.txt and restarts the clock. An age of 60000 ms reads
        // the cache if the configured duration is larger.
        if (10000 < time && CacheConfig.getDurationMillis() > time) {
            cacheString = loadCachedMusic()
        } else {
            val cacheFile = File(cacheDir, "music.txt")
            cacheFile.delete()
            writeToFile(System.currentTimeMillis().toString(), "time.txt")
        }

        if (cacheString == null || cacheString.isEmpty()) {
            val requestQueue: RequestQueue = Volley.newRequestQueue(this)

            // Volley's response cache is turned off for both requests, so each fetch reaches the
            // server.
            val stringRequest = StringRequest(
                Request.Method.GET,
                "https://primary-feed.example/data/stations.json",
                this.responseListener,
                object : Response.ErrorListener {
                    // When the primary URL fails, one request goes to the backup URL with the same
                    // responseListener, and the backup's own error listener does nothing.
                    override fun onErrorResponse(error: VolleyError?) {
                        System.out.println("That didn't work!")
                        val stringRequestAlternate = StringRequest(
                            Request.Method.GET,
                            "https://backup-feed.example/data/stations.json",
                            this@SplashActivity.responseListener,
                            object : Response.ErrorListener {
                                override fun onErrorResponse(error: VolleyError?) {}
                            })
                        requestQueue.add(stringRequestAlternate)
                        stringRequestAlternate.setShouldCache(false)
                    }
                })
            stringRequest.setShouldCache(false)
            requestQueue.add(stringRequest)
        } else {
            // Cached text is parsed here without the catch that responseListener provides.
            parseRadioData(cacheString)
        }
    }
}
