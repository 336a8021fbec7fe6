/*
 * Displays one product's details, a playlist of its videos cut into chunks, a related list, and
 * one embedded player that alternates between an inline slot and full screen. onCreate splits
 * every video group into CGroup chunks and resolves the current chunk (groupIndex) and video.
 * prepareLayout then inflates an orientation-specific layout and binds the views. A playlist or
 * thumbnail tap sets isFullscreen and either requests landscape, so the configuration change calls
 * playVideo, or calls playVideo directly; nextVideo and prevVideo walk videos across chunk
 * boundaries, fetching a chunk's videos on first entry. A RotationHandler keeps the requested
 * orientation locked until the device roll enters unlockRange, and pause, save and back persist
 * the playback offset and tear the player down.
 */
package ru.sytario.app.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.yandex.metrica.YandexMetrica

import java.net.URL

import kotlin.math.ceil
import kotlin.math.min

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.RecyclerViewClickListener
import ru.sytario.app.RotationHandler
import ru.sytario.app.adapters.PlaylistAdapter
import ru.sytario.app.adapters.RelatedAdapter
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.CGroup
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.Limits
import ru.sytario.app.data.Product
import ru.sytario.app.data.SearchListener
import ru.sytario.app.data.Video
import ru.sytario.player.SytarioFragment
import ru.sytario.player.SytarioFragmentListener

/**
 * Shows one product with its videos split into chunk groups of at most 50, and hosts one
 * SytarioFragment whose view moves between the inline slot and the full-screen slot.
 */
class ProductActivity : BaseActivity(), RecyclerViewClickListener, SytarioFragmentListener {

    private lateinit var product: Product
    private lateinit var playlistView: RecyclerView
    private lateinit var playlistAdapter: PlaylistAdapter
    private lateinit var video: Video
    private lateinit var playerView: FrameLayout
    /**
     * Ids of products opened before this one, oldest first; onBackPressed pops the last and
     * updateStack appends the current id.
     */
    private var productStack: LongArray = LongArray(0)

    /**
     * JSON options handed to every new player fragment; built once in onCreate.
     */
    private var playerData: String = ""
    private var player: SytarioFragment? = null
    /**
     * Chunks built in onCreate, each starting with an empty videos list that
     * ApiDataClient.loadProductGroup fills when navigation first enters it.
     */
    private var groups: Array<CGroup> = emptyArray()
    /**
     * Index into groups of the chunk being played. It stays -1 only when no chunks exist, and
     * nextVideo and prevVideo then disable both buttons.
     */
    private var groupIndex: Int = -1

    /**
     * Set before any orientation request so onConfigurationChanged knows which mode to resume the
     * player in.
     */
    private var isFullscreen: Boolean = false
    private var rotationHandler: RotationHandler? = null

    /**
     * While unlock is false the RotationHandler callback watches the roll; once the roll falls
     * inside unlockRange it frees the orientation. playVideo uses 80..100 for full screen and
     * -10..10 inline.
     */
    private var unlock: Boolean = true
    private var unlockRange: IntRange = 80..100

    /**
     * Drops the cached product and reloads it; on success a fresh ProductActivity for the same id
     * is started, otherwise the error is shown again.
     */
    override fun onErrorOk() {
        DataStackProvider.productBox.remove(product.id)
        ApiDataClient.loadProduct(product.id, true, video) { _, error ->
            if (error.isEmpty()) {
                val intent = Intent(this@ProductActivity, ProductActivity::class.java)
                intent.putExtra("id", product.id)
                startActivity(intent)
            }
            else
                showError(error, false)
        }
    }

    override fun exit() {
        removePlayer()
    }

    override fun nextVideo() {
        if (groupIndex == -1) {
            player?.setPrevEnabled(false)
            player?.setNextEnabled(false)
            return
        }

        // group is reassigned when crossing into the next chunk, and onNext reads it through the
        // closure, so it must stay a var.
        var group: CGroup? = groups[groupIndex]

        fun onNext() {
            // After a chunk switch the current video is absent from the new chunk, so indexOfFirst
            // gives -1 and the +1 lands on that chunk's first video.
            val videoIndex = group!!.videos.indexOfFirst {
                it.id == video.id
            }
            val videos = group!!.videos
            video = videos[videoIndex + 1]
            player?.player?.setVideoId(video.contentId.toString())

            // Example: index 39 of 40 videos in chunk 1 of 3 gives 39 < 39 false but 1 < 2 true,
            // so Next stays enabled.
            player?.setNextEnabled(videos.indexOf(video)<videos.size-1 || groupIndex<groups.size-1)
            player?.setPrevEnabled(true)

            if (!isFullscreen) {
                playlistAdapter.selectedGroupIndex = groupIndex
                playlistAdapter.selectedVideoId = video.id
            }
        }

        val position = group!!.videos.indexOfFirst {
            it.id == video.id
        }


        // Only the last video of a chunk advances groupIndex; a chunk whose videos were never
        // fetched is loaded first and onNext runs in the callback.
        if (position == group!!.videos.size-1) {
            groupIndex++
            group = groups[groupIndex]
            if (group!!.videos.isEmpty())
                ApiDataClient.loadProductGroup(product, group!!) { error ->
                    if (!error.isEmpty() || group!!.videos.isEmpty()) {
                        // The video stays on its chunk, and so does groupIndex.
                        groupIndex--
                        player?.setNextEnabled(false)
                    } else
                        onNext()
                }
            else
                onNext()
        }
        else
            onNext()
        if (!isFullscreen)
            playlistAdapter.selectedVideoId = video.id
    }

    override fun prevVideo() {
        if (groupIndex == -1) {
            player?.setPrevEnabled(false)
            player?.setNextEnabled(false)
            return
        }

        var group: CGroup? = groups[groupIndex]

        fun onPrev() {
            val index = group!!.videos.indexOfFirst {
                it.id == video.id
            }
            // When groupIndex was just moved back the video is absent from that chunk, index is
            // -1, and the chunk's last video is taken.
            video = if (index > 0)
                group!!.videos[group!!.videos.indexOf(video) - 1]
            else
                group!!.videos.last()
            player?.player?.setVideoId(video.contentId.toString())

            // Prev stays enabled unless this is the first video of the first chunk.
            player?.setPrevEnabled(group!!.videos.indexOf(video) > 0 || groupIndex > 0)
            player?.setNextEnabled(true)

            if (!isFullscreen) {
                playlistAdapter.selectedGroupIndex = groupIndex
                playlistAdapter.selectedVideoId = video.id
            }
        }

        // Steps to the previous chunk only from the first video of a chunk past index 0; at chunk
        // 0, onPrev's index is 0 and it takes that chunk's last video.
        if (groupIndex > 0 && group!!.videos.indexOfFirst { it.id == video.id } == 0){
            groupIndex--
            group = groups[groupIndex]
            if (group!!.videos.isEmpty())
                ApiDataClient.loadProductGroup(product, group!!) { error ->
                    if (!error.isEmpty() || group!!.videos.isEmpty()) {
                        // Restores the chunk index when the earlier chunk fails to load or comes
                        // back empty.
                        groupIndex++
                        player?.setPrevEnabled(false)
                    } else
                        onPrev()
                }
            else
                onPrev()
        }
        else
            onPrev()
    }

    /**
     * Stores the offset so a newly created fragment resumes there, then locks rotation. In
     * portrait it only requests landscape, and playback continues when the configuration change
     * reaches onConfigurationChanged with isFullscreen true; otherwise playVideo switches to full
     * screen at once.
     */
    override fun enterFullscreen(offset: Int) {
        video.offset = offset.toLong()
        DataStackProvider.videoBox.put(video)

        isFullscreen = true
        unlock = false
        rotationHandler?.register()
        when (this.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ->
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ->
                playVideo()
        }
    }

    /**
     * Phones request portrait, and the configuration change then calls playVideo(false) because a
     * player exists; large screens keep their orientation and move the player inline right away.
     */
    override fun exitFullscreen(offset: Int) {
        video.offset = offset.toLong()
        DataStackProvider.videoBox.put(video)

        isFullscreen = false
        playlistAdapter.selectedGroupIndex = groupIndex
        playlistAdapter.selectedVideoId = video.id

        if (!isXLarge)
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR // Все ориентации
            playVideo(fs = false)
        }
    }

    /**
     * Returns a new array with this product's id appended, leaving productStack unchanged: [5, 9]
     * on product 12 gives [5, 9, 12].
     */
    fun updateStack(): LongArray {
        return productStack.plus(product.id)
    }

    /**
     * Playlist header tap opens the chunk at this position, or closes it (-1) when it is already
     * open. Only the adapter's selection changes, not groupIndex.
     */
    override fun onItemClick(view: View, position: Int) {
        if (position == playlistAdapter.selectedGroupIndex)
            playlistAdapter.selectedGroupIndex = -1
        else
            playlistAdapter.selectedGroupIndex = position

        playlistView.invalidate()
    }



    override fun onItemClick(view: View, id: Long) {

        // Opening a new video replaces any current player rather than switching it. The video is
        // on the open chunk, which becomes the one played.
        video = DataStackProvider.videoBox.get(id)
        groupIndex = playlistAdapter.selectedGroupIndex

        // Locks rotation until the roll check releases it, the same sequence as enterFullscreen.
        unlock = false
        rotationHandler?.register()
        isFullscreen = true

        if (player != null) {
            removePlayer()
        }

        when (this.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> {
                if (!isXLarge)
                    // On phones the thumbnail is hidden while the screen turns to landscape.
                    findViewById<ImageView>(R.id.thumbnail).visibility = View.INVISIBLE
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else ->
                playVideo()
        }

        YandexMetrica.reportEvent("Button pressed", mapOf("Play" to "Click", "id" to id))
    }

    /**
     * Caps the playlist height: every chunk contributes a header plus two margins, and the open
     * chunk adds its item rows. Example with margin 8, header 48, item 100 and 3 chunks: 3 × 64 =
     * 192; an open chunk of 40 videos in one column adds 40 × 116 + 16 = 4656, so the cap is 4848
     * px.
     */
    override fun refresh() {
        val margin = resources.getDimension(R.dimen.product_card_margin)
        var total = (margin + resources.getDimension(R.dimen.playlist_header_height) + margin) * groups.size.toDouble()
        if (groupIndex>-1) {
            val displayMetrics = resources.displayMetrics
            // Integer division of pixels by dpi, so 1600 px at 320 dpi gives 5 and two columns,
            // while 720 px at 320 dpi gives 2 and one column.
            val columnsCount = if (displayMetrics.widthPixels / displayMetrics.densityDpi > 3) 2 else 1
            total += (margin + resources.getDimension(R.dimen.playlist_item_height) + margin) * ceil(groups[groupIndex].videos.size.toDouble() / columnsCount) + 2 * margin
        }
        playlistView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).also { lp ->
            lp.matchConstraintMaxHeight = total.toInt()
        }
        findViewById<NestedScrollView>(R.id.product_scroll).invalidate()
    }

    /**
     * Moves the shared playerView into the ConstraintLayout that holds targetId and pins it to
     * that frame's four edges.
     */
    private fun setPlayerLayout(targetId: Int) {
        val id = playerView.id
        val set = ConstraintSet()
        // A view may have only one parent, so it is detached before addView.
        if (playerView.parent != null) {
            (playerView.parent as ViewGroup).removeView(playerView)
        }
        try {
            (findViewById<FrameLayout>(targetId).parent as ConstraintLayout).let {
                it.addView(playerView)
                with(set) {
                    // clone copies the parent's current constraints, so applyTo changes only the
                    // player's four edges.
                    clone(it)
                    connect(id, ConstraintSet.START, targetId, ConstraintSet.START, 0)
                    connect(id, ConstraintSet.END, targetId, ConstraintSet.END, 0)
                    connect(id, ConstraintSet.TOP, targetId, ConstraintSet.TOP, 0)
                    connect(id, ConstraintSet.BOTTOM, targetId, ConstraintSet.BOTTOM, 0)
                }
                set.applyTo(it)

                playerView.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            }
        } catch (er: Error) {
            // Any Error while attaching tears the player down instead of leaving it half placed.
            removePlayer()
        }
    }

    /**
     * Releases the fragment's player and observers, removes the fragment, restores the views that
     * full screen hid, and detaches playerView; does nothing without a player.
     */
    private fun removePlayer() {
        if (player != null) {
            player!!.release()
            player!!.removeObservers()
            fragmentManager.beginTransaction().remove(player).commit()
            // Runs the removal now, so the fragment is gone before player is cleared and its
            // container view detached.
            fragmentManager.executePendingTransactions()
            findViewById<NestedScrollView>(R.id.product_scroll).visibility = View.VISIBLE
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE

            player = null

            if (playerView.parent != null) {
                (playerView.parent as ViewGroup).removeView(playerView)
            }
        }
    }

    /**
     * Shows the player in full screen (fs true) or inline, creating the fragment if needed, then
     * sets the Next and Prev buttons for the current chunk position.
     */
    private fun playVideo(fs: Boolean = true) {
        // Relies on groupIndex being valid whenever groups is non-empty; with no chunks both
        // buttons end up disabled.
        val group = if (groups.isNotEmpty()) groups[groupIndex] else null

        // The fragment is created only once, starting at video.offset; later calls just switch its
        // mode. commit only schedules the add, and setPlayerLayout below places playerView before
        // it runs.
        if (player == null) {
            player = SytarioFragment.newInstance(video.contentId.toString(), playerData, video.offset, fs)
            fragmentManager.beginTransaction().add(playerView.id, player, "ru.sytario.player").commit()
        }
        else
            player?.setFullscreen(fs)

        // Full screen: hides scroll content and toolbar, docks the player in main_player_layout
        // and enters immersive mode, with the unlock band 80..100.
        if (fs) {
            unlock = false
            unlockRange = IntRange(80, 100)
            rotationHandler?.register()

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<NestedScrollView>(R.id.product_scroll).visibility = View.INVISIBLE
            findViewById<Toolbar>(R.id.toolbar).visibility = View.INVISIBLE
            setPlayerLayout(R.id.main_player_layout)
            findViewById<ConstraintLayout>(R.id.main_view).systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
        else {
            // Inline: restores the scroll content and toolbar and docks the player in R.id.player,
            // with the unlock band -10..10.
            unlock = false
            unlockRange = IntRange(-10, 10)
            rotationHandler?.register()

            // With mask FLAG_FULLSCREEN this clears the full-screen flag; the flag value passed is
            // force-not-fullscreen.
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<NestedScrollView>(R.id.product_scroll).visibility = View.VISIBLE
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.main_view).systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            playlistAdapter.selectedVideoId = video.id
            setPlayerLayout(R.id.player)
        }

        player?.setNextEnabled(if (group != null) {
            val videos = group.videos
            videos.indexOf(video) < videos.size - 1 || groupIndex < groups.size - 1
        }
        else
            false)

        player?.setPrevEnabled(if (group != null) {
            val videos = group.videos
            // Prev is disabled only at the first video of the first chunk; a video missing from
            // the chunk gives indexOf -1, which counts as first.
            !(videos.indexOf(video) <= 0 && groupIndex <= 0)
        }
        else
            false)
        findViewById<ConstraintLayout>(R.id.main_view).invalidate()
    }

    /**
     * Large screens re-inflate their layout for the new orientation; then, if playback is active
     * or pending, the player is re-placed in the mode the new orientation allows.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        if (newConfig != null && isXLarge)
            prepareLayout(newConfig.orientation)

        if (player != null || isFullscreen) {
            // Full screen only in landscape: on large screens only if it already was, while on
            // phones any landscape turn with a player goes full screen.
            isFullscreen = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && (isFullscreen || !isXLarge)
            playVideo(isFullscreen)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val gson = Gson()
        // Fixed player options, serialised once and passed to every player fragment.
        playerData = gson.toJson(hashMapOf(Pair("ref", "1489"), Pair("partner", "24"), Pair("autoplay", "true")))


        val id = intent.getLongExtra("id", 0)
        if (intent.hasExtra("stack"))
            productStack = intent.getLongArrayExtra("stack")

        var videoId = intent.getLongExtra("videoId", 0)

        // Saved values win over the intent's videoId. groupIndex is restored before the chunks are
        // built, so the lookup below keeps it.
        val savedVideoId = savedInstanceState?.getLong("videoId", 0)
        val savedGroupIndex = savedInstanceState?.getInt("selectedGroupIndex", -1)

        if (savedInstanceState != null) {
            if (savedVideoId != null && savedVideoId > 0)
                videoId = savedVideoId

            if (savedGroupIndex != null && savedGroupIndex > -1)
                groupIndex = savedGroupIndex
        }


        // Without a product id there is nothing to show, so the screen backs out.
        if (id == 0L) {
            onBackPressed()
            return
        }

        product = DataStackProvider.productBox.get(id)


        // A videoId of 0 means the product's own default video.
        video = if (videoId > 0)
            DataStackProvider.videoBox.get(videoId)
        else
            product.video.target


        val groupList = product.grouplist.toList()

        if (groupList.isNotEmpty()) {
            for (g in groupList) {
                // Example with 101 videos and a PLAYLIST limit of 50: blockCount = ceil(2.02) = 3
                // and grSize = ceil(101 / 3 / 10) × 10 = 40. That gives chunks 0–40, 40–80 and
                // 80–101, the last holding min(40, 21) = 21 videos. A group with 0 videos gives no
                // chunks.
                val blockCount = ceil(g.videosCount.toDouble() / Limits.PLAYLIST)
                val grSize = ceil(g.videosCount / blockCount / 10).toInt() * 10
                for (bi in 0 until blockCount.toInt()) {
                    groups = groups.plus(CGroup(
                        g.id,
                        bi * grSize,
                        min((bi + 1) * grSize, g.videosCount),
                        min(grSize, g.videosCount - bi * grSize),
                        g.priority,
                        g.name + "  " + if (blockCount == 1.0) "" else "видео с ${1 + bi * grSize} по ${min((bi + 1) * grSize, g.videosCount)}"
                    ).also {
                        it.videos = emptyList()
                    })
                }
            }
        }
        else if (product.videosCount > 1) {
            val count = product.videosCount.toDouble()
            val blockCount = ceil(count / Limits.PLAYLIST).toInt()
            val grSize = ceil(count / blockCount / 10).toInt() * 10
            for (bi in 0 until blockCount) {
                groups = groups.plus(CGroup(
                    0,
                    bi * grSize,
                    min((bi + 1) * grSize, count.toInt()),
                    min(grSize, count.toInt() - bi * grSize),
                    1,
                    (if (blockCount == 1) "все видео" else "видео с ${1 + bi * grSize} по ${min((bi + 1) * grSize, count.toInt())}")
                ).also {
                    it.videos = emptyList()
                })
            }
        }

        // All chunks of one group share its id, so this picks that group's first chunk, unless a
        // chunk was restored from the saved state.
        if (groupIndex == -1) groupIndex = groups.indexOfFirst {
            it.id == video.groupId
        }

        // Falls back to the first chunk when the video's group is not among them.
        if (groupIndex == -1 && groups.isNotEmpty())
            groupIndex = 0


        // Built before prepareLayout, which attaches it to playlistView.
        playlistAdapter = PlaylistAdapter(this@ProductActivity, product, groups, groupIndex, this)

        // playerView belongs to no inflated layout, so it survives setContentView in prepareLayout
        // and setPlayerLayout can move it between slots. Its generated id is the container id for
        // the player fragment.
        playerView = FrameLayout(this)
        playerView.setPadding(0, 0, 0, 0)
        playerView.id = View.generateViewId()


        // Ignored without a player; the first roll inside unlockRange while locked sets unlock,
        // releases the orientation and stops the handler.
        rotationHandler = RotationHandler(this@ProductActivity) { _, roll ->
            Log.d("roll: " + unlock, roll.toString())
            if (player != null) {
                if (!unlock && roll in unlockRange.first.toFloat()..unlockRange.last.toFloat()) {
                    unlock = true
                    // A later register call, from playback start, resume or a mode switch, starts
                    // the roll checks again.
                    this@ProductActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR // Все ориентации
                    @Suppress("DEPRECATION")
                    rotationHandler?.destroy()
                }
            }
        }

        YandexMetrica.reportEvent("Screen opened", mapOf("Product" to product.name, "id" to product.id))

        // Phones always build the portrait layout here, which is the branch that assigns
        // playlistView.
        prepareLayout(if (isXLarge) this.resources.configuration.orientation else Configuration.ORIENTATION_PORTRAIT)
    }


    private fun prepareLayout(o: Int) {
        // o may be either an ActivityInfo or a Configuration orientation constant, so both kinds
        // are matched.
        val layoutId = when (o) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            Configuration.ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> if (isXLarge) R.layout.activity_product_land_x else R.layout.activity_product_land
            Configuration.ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> if (isXLarge) R.layout.activity_product_x else R.layout.activity_product
            else -> R.layout.activity_product
        }

        setContentView(layoutId)

        findViewById<ConstraintLayout>(R.id.main_view).systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        // On phones in landscape none of the views below are bound.
        if (isXLarge || (o != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && o != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    && o != Configuration.ORIENTATION_LANDSCAPE)) {
            // TOOLBAR
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setNavigationIcon(R.drawable.arrow_back)
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbarTitle).text = product.name

            // PRODUCT DESCRIPTION
            findViewById<TextView>(R.id.product_name).text = product.name

            // An empty list shows as ""; a null first entry is replaced by the next.
            findViewById<TextView>(R.id.group_name).text = product.genres.reduceOrNull { a, b -> if (a == null) b else "$a, $b" } ?: ""
            // Shows countries and release year separated by a space; a missing year leaves only
            // the countries and a trailing space.
            findViewById<TextView>(R.id.product_year).text = "${product.countries.reduceOrNull { a, b -> if (a == null) b else "$a, $b" } ?: ""} ${product.releaseYear ?: ""}"
            findViewById<TextView>(R.id.product_age).text = product.ageRestrictions
            if (product.kinopoiskRating == null || product.kinopoiskRating.isEmpty()) {
                findViewById<TextView>(R.id.kinopoisk_value).visibility = View.GONE
                findViewById<TextView>(R.id.kinopoisk_title).visibility = View.GONE
            }
            else {
                findViewById<TextView>(R.id.kinopoisk_value).text = product.kinopoiskRating
                findViewById<TextView>(R.id.kinopoisk_title).text = this.resources.getText(R.string.kinopoisk_title)
            }

            if (product.related.isNotEmpty())
                findViewById<TextView>(R.id.related_title).text = this.resources.getText(R.string.recommendations)

            val productDescription = findViewById<TextView>(R.id.product_description)
            val productInfo: ConstraintLayout? = findViewById(R.id.product_info)
            // product_info exists only in some layouts; there the player area takes half the
            // screen width minus a margin, and the description is shown in full.
            if (productInfo != null) {
                val layoutParams = findViewById<ConstraintLayout>(R.id.player_layout).layoutParams
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                layoutParams.width = (displayMetrics.widthPixels / 2) - (resources.getDimension(R.dimen.standart_margin)).toInt()
            }
            // FROM_HTML_MODE_LEGACY on API 24 and later, the older one-argument form before that.
            productDescription.text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(product.description, Html.FROM_HTML_MODE_LEGACY)
                else
                    Html.fromHtml(product.description)

            productDescription.maxLines = if (productInfo == null) 7 else Int.MAX_VALUE
            productDescription.ellipsize = TextUtils.TruncateAt.END

            // Tap toggles product_info between collapsed (height 0) and wrap-content, or the
            // description between 7 lines and unlimited.
            productDescription.setOnClickListener {
                if (productInfo != null) {
                    val infoParams = productInfo.layoutParams
                    infoParams.height = if (infoParams.height == 0) ConstraintLayout.LayoutParams.WRAP_CONTENT else 0
                    productInfo.layoutParams = infoParams
                }
                else
                    if (productDescription.maxLines == 7)
                        productDescription.maxLines = Int.MAX_VALUE
                    else
                        productDescription.maxLines = 7
            }

            // PLAYLIST
            playlistView = findViewById<RecyclerView>(R.id.playlist_view)
            playlistView.apply {
                layoutManager = LinearLayoutManager(this@ProductActivity, LinearLayoutManager.VERTICAL, false)
                adapter = playlistAdapter
            }
            // Highlights the current video in the newly bound playlist.
            playlistAdapter.selectedVideoId = video.id

            // RELATED VIDEO
            findViewById<RecyclerView>(R.id.related_view).apply {
                layoutManager = LinearLayoutManager(this@ProductActivity, LinearLayoutManager.HORIZONTAL, false)
                adapter = RelatedAdapter(this@ProductActivity, product.related.toTypedArray())
            }

            // THUMBNAIL
            val imageView = findViewById<ImageView>(R.id.thumbnail)
            if (product.thumbnail != null) {
                val imageUrl = if (product.thumbnail.indexOf("http") == 0)
                    product.thumbnail
                else
                    "https:" + product.thumbnail
                Glide.with(this)
                    .load(URL(imageUrl))
                    .into(imageView)
            }

            // Plays the current video: the same locking and orientation sequence as a playlist
            // tap, but keeping video and groupIndex.
            imageView.setOnClickListener {
                unlock = false
                rotationHandler?.register()
                isFullscreen = true
                YandexMetrica.reportEvent("Button pressed", mapOf("Play" to "Click", "id" to video.id))

                if (player != null)
                    removePlayer()

                when (this.resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT,
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ->
                        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    else ->
                        playVideo()
                }
            }
        }
    }

    /**
     * Stops roll tracking and stores the player's offset in videoBox, but only while a player
     * exists.
     */
    override fun onPause() {
        if (player?.player != null) {
            rotationHandler?.destroy()
            video.offset = player!!.player.video.offset.toLong()
            DataStackProvider.videoBox.put(video)
        }
        super.onPause()
    }

    /**
     * Re-locks rotation for the current mode: landscape with band 80..100 in full screen, portrait
     * with band -10..10 inline on phones, and sensor on large screens, where the band is left as
     * is.
     */
    override fun onResume() {
        if (player?.player != null) {
            unlock = false
            rotationHandler?.register()
            if (isFullscreen) {
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                unlockRange = IntRange(80, 100)
            }
            else {
                if (isXLarge) {
                    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR // Все ориентации
                }
                else {
                    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    unlockRange = IntRange(-10, 10)
                }
            }
        }
        super.onResume()
    }

    /**
     * Saves the chunk index and, while playing, the player's current video and offset, then
     * removes the player. onCreate reads selectedGroupIndex and videoId back, and a later
     * playVideo starts from the stored offset.
     */
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        outState?.run {
            putInt("selectedGroupIndex", groupIndex)
            if (player != null) {
                // Takes the product video whose contentId equals the player's current one.
                video = product.videos.filter {
                    it.contentId == player!!.player.videoId.toLong()
                }[0]

                video.offset = player!!.player.video.offset.toLong()
                DataStackProvider.videoBox.put(video)

                putLong("videoId", video.id)
                removePlayer()
            }
        }
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)

        (menu.findItem(R.id.searchBar).actionView as SearchView).apply {
            // Collapsing and then expanding leaves the search field open when the menu is built.
            setIconified(true)
            setIconified(false)
            queryHint = getString(R.string.action_search)
            findViewById<View>(R.id.search_plate).setBackgroundColor(Color.WHITE)
            setOnQueryTextListener(SearchListener(this@ProductActivity))
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.searchBar -> {
                // Expands the search field and focuses it before normal handling.
                val searchView = item.actionView as SearchView
                searchView.setIconifiedByDefault(true)
                searchView.setFocusable(true)
                searchView.setIconified(false)
                searchView.requestFocusFromTouch()
                super.onOptionsItemSelected(item)
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Walks productStack back one product: with stack [5, 9] it finishes and opens product 9 with
     * stack [5]; with an empty stack it does the normal back action.
     */
    override fun onBackPressed() {
        if (player != null) {
            removePlayer()
        }

        if (productStack.isNotEmpty()) {
            val intent = Intent(this, ProductActivity::class.java)
            intent.putExtra("id", productStack.last())
            intent.putExtra("stack", productStack.dropLast(1).toLongArray())
            finish()
            startActivity(intent)
        }
        else
            super.onBackPressed()
    }

}
