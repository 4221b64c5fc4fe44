/*
 * Shows a list of stations as cards from a JSON array of objects with "ch_name" and "ch_image",
 * using the same card layout as ChannelCardAdapter. Binding sets the title and loads a rounded
 * image through Picasso, trying its caches before the network. A click stores the array and the
 * tapped position in AppState, starts the media service through the callback, and opens
 * RadioStationActivity. Unlike ChannelCardAdapter, it leaves AppState's unused flag as it is.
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
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import org.json.JSONArray
import org.json.JSONException

class FeaturedCardAdapter(private val mContext: Context, private val channels: JSONArray?,
                          private val startServiceInterface: PlayerServiceCallback) : RecyclerView.Adapter<FeaturedCardAdapter.CardViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): FeaturedCardAdapter.CardViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.main_list_single_card, null)
        return CardViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null array counts as zero items, so onBindViewHolder never runs and its !! only sees a
        // non-null array.
        return if (channels != null) {
            channels.length()
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: FeaturedCardAdapter.CardViewHolder, i: Int) {
        try {
            // JSONException from a missing key skips the title and image setup, but the click
            // listener is still attached.
            val single_station_meta = channels!!.getJSONObject(i)
            holder.titleView.text = single_station_meta.getString("ch_name")
            val ch_image = single_station_meta.getString("ch_image")
            val transformation = RoundedTransformationBuilder()
            transformation.borderColor(Color.parseColor("#8c8c8c"))
            transformation.borderWidthDp(1f)
            // These calls make a 30dp rounded rectangle with a 1dp border. It is built once per
            // bind and used by both loads below.
            transformation.cornerRadiusDp(30f)
            transformation.oval(false)
            val transformation_op = transformation.build()
            val picassoImage = Picasso.get().load(ch_image)
            // Cache-only load: a miss or a read failure calls onError instead of going to the
            // network.
            picassoImage.networkPolicy(NetworkPolicy.OFFLINE)
            picassoImage.placeholder(R.drawable.fallback)
            picassoImage.error(R.drawable.fallback)
            picassoImage.fit()
            picassoImage.transform(transformation_op)
            picassoImage.into(holder.imageView, object : com.squareup.picasso.Callback {
                override fun onSuccess() {

                }

                // not in the offline cache: load again without the network policy
                override fun onError(e: Exception) {
                    // The retry keeps Picasso's default network policy, so it may fetch over the
                    // network; if that fails as well, the fallback drawable is shown.
                    val requestCreator = Picasso.get().load(ch_image)
                    requestCreator.placeholder(R.drawable.fallback)
                    requestCreator.fit()
                    requestCreator.error(R.drawable.fallback)
                    requestCreator.transform(transformation_op)
                    requestCreator.into(holder.imageView)
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, RadioStationActivity::class.java)
            // assigning JSONArray to a globally declared array in AppState
            AppState.recent = channels!!
            // assigning position of selected item
            val pos = holder.adapterPosition
            AppState.position = pos
            startServiceInterface.startMediaService()

            // The cast needs mContext to be an Activity, or it throws ClassCastException.
            mContext.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val imageView: ImageView = itemView.findViewById(R.id.itemImage)
    }
}
