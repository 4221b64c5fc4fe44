/*
 * Shows search results from a JSON array of station objects, each row with the station name, its
 * "cat_name", and a rounded image. Unlike the card adapters, the array can be swapped with
 * setChannels, which also redraws the list. Images load through Picasso with its default cache and
 * network policy, with no cache-only first step. A click stores the current array and position in
 * AppState, starts the media service through the callback, and opens RadioStationActivity.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kannada.radios.R
import com.jalretor.india.RadioStationActivity
import com.jalretor.india.interfaces.PlayerServiceCallback
import com.jalretor.india.utils.AppState
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONException
import com.makeramen.roundedimageview.RoundedTransformationBuilder

class SearchResultsAdapter(private val mContext: Context, private var channels: JSONArray?,
                           private val startServiceInterface: PlayerServiceCallback) : RecyclerView.Adapter<SearchResultsAdapter.SearchViewHolder>() {

    /**
     * Replaces the whole array, and notifyDataSetChanged makes RecyclerView recount and rebind
     * every row. Click listeners read channels when tapped, so after a swap they use the new
     * array.
     */
    public fun setChannels(jsonArray: JSONArray) {
        this.channels = jsonArray
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.search_list_items, null)
        return SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (channels != null) {
            // channels is a var, so Kotlin cannot smart-cast it after the null check, and !! is
            // written out.
            channels!!.length()
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        try {
            // "ch_name", "cat_name" and "ch_image" are all required; a missing one throws
            // JSONException, which skips the rest of the row setup but not the click listener.
            val single_station_meta = channels!!.getJSONObject(position)
            holder.titleView.text = single_station_meta.getString("ch_name")
            holder.subtitleView.text = single_station_meta.getString("cat_name")
            val image_url = single_station_meta.getString("ch_image")
            val transformation = RoundedTransformationBuilder()
            transformation.borderColor(Color.parseColor("#8c8c8c"))
            transformation.borderWidthDp(1f)
            // Smaller corners than the 30dp used by the card adapters; the border is the same.
            transformation.cornerRadiusDp(10f)
            transformation.oval(false)
            val transformationOp = transformation.build()
            // Default policy: Picasso tries memory, then disk, then the network, and shows the
            // fallback drawable on any failure.
            val requestCreator = Picasso.get().load(image_url)
            requestCreator.placeholder(R.drawable.fallback)
            requestCreator.error(R.drawable.fallback)
            requestCreator.fit()
            requestCreator.transform(transformationOp)
            requestCreator.into(holder.imageView)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, RadioStationActivity::class.java)
            // assigning JSONArray to a globally declared array in AppState
            AppState.recent = channels!!
            // assigning position of selected item
            val pos = holder.adapterPosition
            // The position is taken at click time and indexes into whichever array setChannels
            // stored last.
            AppState.position = pos
            startServiceInterface.startMediaService()

            // The cast below needs mContext to be an Activity, or it throws ClassCastException.
            mContext.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The three views are looked up once per holder and reused across binds.
         */
        val titleView: TextView = itemView.findViewById(R.id.tv_song_name)
        val subtitleView: TextView = itemView.findViewById(R.id.tv_song_subtext)
        val imageView: ImageView = itemView.findViewById(R.id.iv_song_image)

    }
}
