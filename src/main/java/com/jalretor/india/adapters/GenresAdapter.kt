/*
 * Lists genre names from a list of ChannelList, one text row each. A click stores that genre's
 * channel array and name in AppState, closes the drawer through the PlaybackResource callback, and
 * then opens ShowAllActivity.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kannada.radios.R
import com.jalretor.india.ShowAllActivity
import com.jalretor.india.interfaces.PlaybackResource
import com.jalretor.india.models.ChannelList
import com.jalretor.india.utils.AppState

class GenresAdapter(private val mContext: Context, private val genres: ArrayList<ChannelList>?,
                   private val closeDrawerInterface: PlaybackResource)  : RecyclerView.Adapter<GenresAdapter.GenresViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GenresAdapter.GenresViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.genres_list_items, null)
        return GenresViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so the !! in onBindViewHolder is only reached when the list
        // exists.
        return if (genres != null) {
            genres.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(itemRowHolder: GenresAdapter.GenresViewHolder, position: Int) {

        // A null category sets the TextView to empty text.
        val category = genres!![position].category

        itemRowHolder.titleView.text = category

        itemRowHolder.itemView.setOnClickListener {

            // The position is taken when the row is tapped, so it indexes the genre the row shows
            // at that moment.
            val j = itemRowHolder.adapterPosition
            val intent = Intent(mContext, ShowAllActivity::class.java)
            // store the selected genre's channel JSONArray and title in AppState
            AppState.pending = genres[j].channels!!
            val title = genres[j].category!!
            AppState.currentTitle = title
            // The drawer is closed before the new activity starts, and the cast below needs
            // mContext to be an Activity.
            closeDrawerInterface.close()
            mContext.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    inner class GenresViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView: TextView = itemView.findViewById(R.id.textView)

    }
}
