/*
 * Lists the groups of one product as cards, with at most one group expanded to show its videos in
 * a nested grid. The expanded row loads its videos through ApiDataClient when the group has none
 * yet, then showGroup fills one shared PlaylistGroupAdapter on the UI thread. Changing
 * selectedGroupIndex collapses the nested list held in groupView and rebinds every row.
 * selectedVideoId is forwarded to the nested adapter whenever it exists. Card taps go to the
 * listener with the row position.
 */
package ru.sytario.app.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.widget.ImageView
import android.widget.TextView

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.RecyclerViewClickListener
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.CGroup
import ru.sytario.app.data.Product

class PlaylistAdapter(
        private val context: BaseActivity,
        private val product: Product,
        private val groups: Array<CGroup>,
        private var _selectedGroupIndex: Int,
        private val listener: RecyclerViewClickListener
) :
        RecyclerView.Adapter<PlaylistAdapter.ViewHolder>() {

    private var groupAdapter: PlaylistGroupAdapter? = null
    /**
     * Zero means no video is selected; showGroup forwards only positive ids.
     */
    private var _selectedVideoId: Long = 0

    /**
     * Nested list of the most recently shown group; only one is tracked, and the
     * selectedGroupIndex setter collapses it before rebinding.
     */
    private var groupView: RecyclerView? = null

    private var spanCount = 1;

    init {

        val dm = context.resources.displayMetrics;
        // Integer division gives the screen width in whole inches: 1600 px at 320 dpi is 5, while
        // 1080 px at 420 dpi is 2.
        val widthDpi = dm.widthPixels / dm.densityDpi;

        // Two grid columns only on extra-large screens at least 3 inches wide.
        spanCount = if (widthDpi >= 3 && context.isXLarge) { 2 } else {1}

    }

    var selectedGroupIndex: Int
        get() {
            return _selectedGroupIndex
        }
        set(value) {
            // An unchanged index returns early, so there is no collapse or rebind.
            if (value == _selectedGroupIndex) return
            _selectedGroupIndex = value
            groupView?.swapAdapter(null, true)
            groupView?.visibility = View.GONE
            notifyDataSetChanged()
        }

    var selectedVideoId: Long
        get() {
            return _selectedVideoId
        }
        set(value) {
            if (value == _selectedVideoId) return
            _selectedVideoId = value
            groupAdapter?.selectedVideoId = value
        }

    // Return the size of data set (invoked by the layout manager)
    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistAdapter.ViewHolder {

        // create a new view
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.playlist_group, parent, false)

        return ViewHolder(v, listener)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        val view = holder.view
        val group = groups[position]

        val nameView = view.findViewById<TextView>(R.id.group_name)
        nameView.text = group.name

        if (_selectedGroupIndex == position) {
            val card = view.findViewById(R.id.group_card_view) as CardView
            card.setCardBackgroundColor(context.resources.getColor(R.color.colorFront))

            val arrowView = view.findViewById<ImageView>(R.id.playlist_header_arrow_view)
            arrowView.setImageResource(R.drawable.arrow_ico_flip)

            // An empty list triggers loadProductGroup before showGroup reads group.videos, so a
            // selected group that has no videos is requested again on every bind of its row.
            if (group.videos.size == 0) {
                ApiDataClient.loadProductGroup(this.product, group) { error ->
                    if (error.isEmpty()) {
                        showGroup(view, group)
                    } else {
                        context.showError(error, false)
                    }
                }
            } else {
                showGroup(view, group)
            }
        } else {
            val card = view.findViewById(R.id.group_card_view) as CardView
            card.setCardBackgroundColor(context.resources.getColor(R.color.colorDeselected))

            val arrowView = view.findViewById<ImageView>(R.id.playlist_header_arrow_view)
            arrowView.setImageResource(R.drawable.arrow_ico)
        }

        // -1 marks no selected group; when the last row binds in that state the listener is asked
        // to refresh, since no showGroup call will do it.
        if (position == groups.size-1 && _selectedGroupIndex == -1) {
            listener.refresh()
        }
    }

    private fun showGroup(view: View, group: CGroup) {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so this
        // can be called from the load callback on any thread.
        val videos = ArrayList(group.videos)
        context.runOnUiThread{
            groupView = view.findViewById<RecyclerView>(R.id.group_view)
            groupView?.layoutManager = GridLayoutManager(view.context, spanCount, GridLayoutManager.VERTICAL, false)
            groupView?.visibility = View.VISIBLE

            // One nested adapter is created on first use and reused for every group; later groups
            // only swap in their videos.
            if (groupAdapter == null) {
                groupAdapter = PlaylistGroupAdapter(context, videos, listener)
            } else {
                groupAdapter?.swap(videos)
            }

            groupView?.swapAdapter(groupAdapter, true)
            groupAdapter?.notifyDataSetChanged()

            // Applied after the swap so a video selected before the nested adapter existed still
            // reaches it.
            if (_selectedVideoId > 0) {
                groupAdapter?.selectedVideoId = _selectedVideoId
            }

            listener.refresh()
        }
    }

    class ViewHolder(val view: View, private val listener: RecyclerViewClickListener) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<CardView>(R.id.group_card_view).setOnClickListener{
                listener.onItemClick(it, adapterPosition)
            }
        }
    }

}
