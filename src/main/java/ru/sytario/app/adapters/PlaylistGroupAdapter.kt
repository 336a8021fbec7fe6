/*
 * A RecyclerView adapter that shows videos as cards with a thumbnail and a name, and keeps track
 * of one selected card. At construction it picks a crop path segment from the screen density.
 * onBindViewHolder puts that segment between the host and the path of each thumbnail URL before
 * Glide loads it. The selection lives in selInd and changes in two ways: a click on a card, or an
 * assignment to selectedVideoId. Each change calls notifyItemChanged so that binding repaints the
 * old and new cards, grey with the arrow hidden when selected and white with the arrow shown
 * otherwise.
 */
package ru.sytario.app.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import java.net.URL

import ru.sytario.app.R
import ru.sytario.app.RecyclerViewClickListener
import ru.sytario.app.data.Video

private const val CROP_SMALL = "/crop/124x70"
private const val CROP_MEDIUM = "/crop/248x140"
private const val CROP_LARGE = "/crop/248x140"

class PlaylistGroupAdapter(private val context: Context, private var videos: ArrayList<Video>, private val listener: RecyclerViewClickListener): RecyclerView.Adapter<PlaylistGroupAdapter.ViewHolder>() {

    /**
     * Chosen once in init; for example, a density of 2.0 falls in the middle branch and gives
     * CROP_MEDIUM.
     */
    var crop: String

    init {
        val metrics = context.getResources().getDisplayMetrics()

        crop = when {
            metrics.density < 1.5 -> { CROP_SMALL }
            metrics.density < 3 -> { CROP_MEDIUM }
            else -> { CROP_LARGE }
        }
    }

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistGroupAdapter.ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.playlist_item, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: PlaylistGroupAdapter.ViewHolder, position: Int) {
        val itemView = holder.view
        val video = videos[position]

        val videoThumbnail = itemView.findViewById(R.id.video_thumbnail) as ImageView
        // A thumbnail that starts with "http" is used as it is, and anything else, such as
        // "//host/a.jpg", gets "https:" put in front; URL throws if the result is not a valid URL.
        val videoUrl = URL(if (video.thumbnail.indexOf("http") == 0) video.thumbnail else "https:" + video.thumbnail)
        val newVideoUrl = videoUrl.protocol + "://" + videoUrl.host + crop + videoUrl.path
        Glide.with(itemView).load(newVideoUrl).into(videoThumbnail)

        val videoName = itemView.findViewById<TextView>(R.id.video_name)
        videoName.text = video.name

        itemView.setOnClickListener {
            // A click on the already selected card does nothing, so the listener is not called
            // twice for the same video.
            if (selInd == position) {
                return@setOnClickListener
            }
            val prInd = selInd
            selInd = position
            // The old card is repainted through a rebind, which resets it to white; -1 means
            // nothing was selected.
            if (prInd > -1) {
                notifyItemChanged(prInd)
            }
            // The clicked card is painted at once here rather than waiting for a rebind.
            itemView.findViewById<CardView>(R.id.playlist_item_card).setCardBackgroundColor(Color.LTGRAY)
            val arrowView = itemView.findViewById<ImageView>(R.id.playlist_item_arrow_view)
            arrowView.visibility = View.INVISIBLE
            listener.onItemClick(it, videos[selInd].id)
        }
        // Holders are recycled, so both branches set the colour and the arrow; otherwise a reused
        // view could keep another row's highlight.
        if (position == selInd) {
            itemView.findViewById<CardView>(R.id.playlist_item_card).setCardBackgroundColor(Color.LTGRAY)
            val arrowView = itemView.findViewById<ImageView>(R.id.playlist_item_arrow_view)
            arrowView.visibility = View.INVISIBLE
        } else {
            itemView.findViewById<CardView>(R.id.playlist_item_card).setCardBackgroundColor(Color.WHITE)
            val arrowView = itemView.findViewById<ImageView>(R.id.playlist_item_arrow_view)
            arrowView.visibility = View.VISIBLE
        }
    }

    /**
     * Position of the selected video in videos, or -1 when none is selected.
     */
    var selInd = -1

    var selectedVideoId: Long = 0
    set(value) {
        // Repaints the old selection, then looks up the video with the given id; indexOfFirst
        // gives -1 when no video matches, which clears the selection.
        if (selInd > -1) {
            notifyItemChanged(selInd)
        }
        selInd = videos.indexOfFirst { it.id == value }
        if (selInd > -1) {
            notifyItemChanged(selInd)
        }
    }

    /**
     * Replaces the contents of the held list in place, so the list passed to the constructor
     * changes too.
     */
    fun swap(vs: ArrayList<Video>) {
        videos.clear()
        videos.addAll(vs)
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view)
}
