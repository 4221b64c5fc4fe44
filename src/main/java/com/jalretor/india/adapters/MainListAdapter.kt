/*
 * Builds a vertical list of rows, one per ChannelList, each with a category title, a horizontal
 * list of station cards, and a "more" button. Each row hosts its own ChannelCardAdapter, which
 * gets this adapter's context and service callback, so a tap on a card in any row goes through the
 * same playback path. The more button stores the row's channel array and category in AppState and
 * opens ShowAllActivity.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kannada.radios.R
import com.jalretor.india.ShowAllActivity
import com.jalretor.india.interfaces.PlayerServiceCallback
import com.jalretor.india.models.ChannelList
import com.jalretor.india.utils.AppState

class MainListAdapter(private val mContext: Context, private val genres: ArrayList<ChannelList>?,
                      private val startServiceInterface: PlayerServiceCallback) : RecyclerView.Adapter<MainListAdapter.MainViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MainListAdapter.MainViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.main_list_item, null)
        return MainViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list means zero rows, so genres!! in onBindViewHolder only runs with a list
        // present.
        return if (genres != null) {
            genres.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(itemRowHolder: MainListAdapter.MainViewHolder, i: Int) {

        val category = genres!![i].category
        // channels may be null, in which case ChannelCardAdapter reports zero items and the row
        // shows no cards.
        val channels = genres[i].channels

        itemRowHolder.titleView.text = category

        // A new inner adapter and layout manager are created on every bind, so a recycled row
        // shows the stations of the category now bound to it.
        val listAdapter = ChannelCardAdapter(mContext, channels, startServiceInterface)
        itemRowHolder.recyclerView.layoutManager = LinearLayoutManager(
            mContext,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        itemRowHolder.recyclerView.adapter = listAdapter
        // Turned off so the horizontal list does not take part in nested scrolling with an outer
        // scrolling parent.
        itemRowHolder.recyclerView.isNestedScrollingEnabled = false

        itemRowHolder.moreButton.setOnClickListener {

            // The index is read when tapped, so it points at the row's current ChannelList.
            val j = itemRowHolder.adapterPosition
            val intent = Intent(mContext, ShowAllActivity::class.java)
            // store the selected genre's channel JSONArray and title in AppState
            AppState.pending = genres[j].channels!!
            val title = genres[j].category!!
            AppState.currentTitle = title
            mContext.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    inner class MainViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView: TextView = itemView.findViewById(R.id.itemTitle)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view_list)
        val moreButton: TextView = itemView.findViewById(R.id.btnMore)

    }
}
