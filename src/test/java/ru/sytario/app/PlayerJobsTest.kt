package ru.sytario.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.support.v7.widget.RecyclerView
import android.os.Looper
import android.view.View
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.sytario.TestSupport
import ru.sytario.app.activities.EnterActivity
import ru.sytario.app.activities.PlayerActivity
import ru.sytario.app.activities.ProductActivity
import ru.sytario.app.adapters.PlaylistAdapter
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.CGroup
import ru.sytario.app.data.DataStackProvider
import de.adorsys.android.securestoragelibrary.SecurePreferences
import ru.sytario.player.SytarioFragment
import ru.sytario.playerlib.constants.ConfigData
import ru.sytario.player.R as PR

/** Jobs 9 and 10: product 101's videos played inside ProductActivity and in PlayerActivity. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    private lateinit var app: Main

    @Before
    fun setUp() {
        app = TestSupport.startApp()
        ConfigData.initWithJSON(JSONObject("{\"autoplay\":false,\"midroll_timeout\":900}"))
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        TestSupport.nextStarted()
        var error: String? = null
        ApiDataClient.loadProduct(101) { _, e -> error = e }
        TestSupport.idleUntil { error != null }
        assertEquals("", error)
        TestSupport.server.resetHits()
    }

    private val ProductActivity.fragment get() = fragmentManager.findFragmentByTag("ru.sytario.player") as SytarioFragment?

    /** Waits until the player has loaded what it plays (its advert or its video is on). */
    private fun settled(f: SytarioFragment) = TestSupport.runClock(4.0) {
        val p = f.player
        p.state == "ready" || p.state == "video_playing" || (p.state == "pre_roll" && p.advPlayer.currentPosition > 0)
    }

    private fun click(f: SytarioFragment, id: Int) = f.view.findViewById<View>(id).performClick()
    private fun enabled(f: SytarioFragment, id: Int) = f.view.findViewById<View>(id).isEnabled

    /** Robolectric does not rotate by itself: applies the orientation the activity asked for. */
    private fun rotate(c: ActivityController<out android.app.Activity>) {
        val land = c.get().requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        RuntimeEnvironment.setQualifiers(if (land) "+land" else "+port")
        c.configurationChange()
        TestSupport.idleUntil { true }
    }

    private fun layOut(a: ProductActivity) = a.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun openProduct(): ActivityController<ProductActivity> {
        val c = Robolectric.buildActivity(ProductActivity::class.java, Intent(app, ProductActivity::class.java).putExtra("id", 101L)).setup()
        // Laying the screen out binds the playlist, whose open page loads its videos.
        layOut(c.get())
        TestSupport.idleUntil { DataStackProvider.videoBox.get(10040) != null }
        return c
    }

    /** Job 9: the thumbnail's tap plays full screen; next; full-screen exit plays inline; exit removes the player. */
    @Test
    fun productPlaysFullScreenThenInlineAndExitRemovesThePlayer() {
        val c = openProduct()
        val a = c.get()
        a.findViewById<View>(R.id.thumbnail).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        rotate(c)
        val f = a.fragment!!
        settled(f)
        assertEquals("5001", f.player.videoId)
        val playerView = f.view.parent as View
        assertSame(a.findViewById<View>(R.id.main_player_layout).parent, playerView.parent)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.product_scroll).visibility)
        assertTrue(enabled(f, PR.id.nextBtn))

        click(f, PR.id.nextBtn)
        assertEquals("5002", f.player.videoId)
        settled(f)

        click(f, PR.id.fullscreenExitBtn)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        rotate(c)
        assertSame(a.findViewById<View>(R.id.player).parent, playerView.parent)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.product_scroll).visibility)
        assertEquals(10002L, (a.findViewById<RecyclerView>(R.id.playlist_view).adapter as PlaylistAdapter).selectedVideoId)

        a.exit()
        assertNull(a.fragment)
        assertNull(playerView.parent)
    }

    /** A playlist item plays too; from the last video of a page of 40, next loads the next page; previous comes back. */
    @Test
    fun nextAndPreviousCrossPagesOfTheGroup() {
        val c = openProduct()
        val a = c.get()
        // The open page's grid of videos sits in the playlist's first row; its 40th item is 10040.
        val page = a.findViewById<RecyclerView>(R.id.playlist_view).getChildAt(0).findViewById<RecyclerView>(R.id.group_view)
        TestSupport.idleUntil { page.adapter?.itemCount == 40 }
        page.scrollToPosition(39)
        layOut(a)
        page.findViewHolderForAdapterPosition(39)!!.itemView.performClick()
        rotate(c)
        val f = a.fragment!!
        settled(f)
        assertEquals("5004", f.player.videoId)

        val plays = TestSupport.server.hits("/api/play/video/5001/")
        click(f, PR.id.nextBtn)
        // The page's loader thread runs setVideoId, which sets the id first and requests the video last.
        TestSupport.idleUntil { f.player.videoId == "5001" && TestSupport.server.hits("/api/play/video/5001/") > plays }
        assertEquals(1, TestSupport.server.hits("/api/product/101/videos/?group=1001&offset=40&limit=40"))
        settled(f)
        assertTrue(enabled(f, PR.id.prevBtn))
        click(f, PR.id.prevBtn)
        assertEquals("5004", f.player.videoId)
        settled(f)
        click(f, PR.id.fullscreenExitBtn)
        assertEquals(10040L, (a.findViewById<RecyclerView>(R.id.playlist_view).adapter as PlaylistAdapter).selectedVideoId)
    }

    /** A video of another chunk plays on that chunk: next from its last loads the chunk after; when that
     *  load fails, next is off and previous stays on the chunk. */
    @Test
    fun aVideoOfAnotherChunkPlaysOnItAndAFailedLoadKeepsIt() {
        val c = openProduct()
        val a = c.get()
        val playlist = a.findViewById<RecyclerView>(R.id.playlist_view)
        playlist.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.group_card_view).performClick()
        layOut(a)
        val page = { playlist.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.group_view) }
        TestSupport.idleUntil { layOut(a); page().adapter?.itemCount == 40 }
        page().scrollToPosition(39)
        layOut(a)
        page().findViewHolderForAdapterPosition(39)!!.itemView.performClick()
        rotate(c)
        val f = a.fragment!!
        settled(f)
        assertEquals("5004", f.player.videoId)

        val token = SecurePreferences.getStringValue("token", app, "")
        SecurePreferences.setValue("token", "expired", app)
        click(f, PR.id.nextBtn)
        TestSupport.idleUntil { !enabled(f, PR.id.nextBtn) }
        SecurePreferences.setValue("token", token!!, app)
        assertEquals(1, TestSupport.server.hits("/api/product/101/videos/?group=1001&offset=80&limit=40"))
        click(f, PR.id.prevBtn)
        assertEquals("5003", f.player.videoId)
    }

    /** Stores a page of product 101's videos, as the product screen's open page would. */
    private fun storePage(page: CGroup) {
        var loaded: String? = null
        ApiDataClient.loadProductGroup(DataStackProvider.productBox.get(101), page) { loaded = it }
        TestSupport.idleUntil { loaded != null }
    }

    /** Starts PlayerActivity on a stored video of a loaded product, as its intent's extras name them. */
    private fun openPlayer(videoId: Long, productId: Long = 101): PlayerActivity = TestSupport.launch(playerIntent(videoId, productId))

    private fun playerIntent(videoId: Long, productId: Long = 101) = Intent(app, PlayerActivity::class.java)
            .putExtra("id", DataStackProvider.videoBox.get(videoId).contentId.toString()).putExtra("productId", productId).putExtra("videoId", videoId)

    private val PlayerActivity.fragment get() = fragmentManager.fragments.filterIsInstance<SytarioFragment>().single()

    /** The video the player is on, as PlayerActivity hands it back to ProductActivity on full-screen exit. */
    private fun current(a: PlayerActivity): Long {
        click(a.fragment, PR.id.fullscreenExitBtn)
        val back = TestSupport.nextStarted()
        assertEquals(ProductActivity::class.java.name, back.component!!.className)
        assertEquals(a.intent.getLongExtra("productId", 0), back.getLongExtra("id", 0))
        return back.getLongExtra("videoId", -1)
    }

    /** Waits for a button to come on, presses it, and gives the video the player has gone to. */
    private fun pressWhenOn(a: PlayerActivity, id: Int, timeoutMs: Long = 20000): Long {
        val f = a.fragment
        TestSupport.idleUntil(timeoutMs) { enabled(f, id) }
        click(f, id)
        settled(f)
        return current(a)
    }

    /** Job 10: full screen, next and previous within the page, full-screen exit and exit back to the product. */
    @Test
    fun playerActivityGoesNextAndBackThenReturnsToTheProduct() {
        val a = openPlayer(10001)
        val f = a.fragment
        settled(f)
        assertEquals("5001", f.player.videoId)
        assertTrue(f.view.findViewById<View>(PR.id.fullscreenExitBtn).visibility == View.VISIBLE)
        TestSupport.idleUntil { enabled(f, PR.id.nextBtn) }
        assertTrue(!enabled(f, PR.id.prevBtn))

        click(f, PR.id.nextBtn)
        settled(f)
        assertEquals(10002L, current(a))
        assertTrue(enabled(f, PR.id.prevBtn))
        click(f, PR.id.prevBtn)
        settled(f)
        assertEquals(10001L, current(a))

        a.exit()
        val back = TestSupport.nextStarted()
        // Read as ProductActivity reads it (the extra is put as an Int).
        assertTrue(back.hasExtra("videoId") && back.getLongExtra("videoId", 0) == 0L && back.getLongExtra("id", 0) == 101L)
    }

    /** PlayerActivity crosses pages too: from 10040 to 10041 and back. */
    @Test
    fun playerActivityCrossesPages() {
        // Stores 10040, as the product screen's open page would.
        storePage(CGroup(1001, 0, 40, 40, 1, ""))
        val a = openPlayer(10040)
        settled(a.fragment)
        assertEquals(10041L, pressWhenOn(a, PR.id.nextBtn))
        assertEquals(10040L, pressWhenOn(a, PR.id.prevBtn, 5000))
    }

    /** From a page's last but one video, next loads the page after it only; back from the background
     *  after some seconds played, the product's last video still has next off. */
    @Test
    fun playerActivityLoadsOnlyTheNextPageAndRestartsWithItsOwnPages() {
        storePage(CGroup(1001, 0, 40, 40, 1, ""))
        val f = openPlayer(10039).fragment
        settled(f)
        TestSupport.idleUntil { enabled(f, PR.id.nextBtn) }
        click(f, PR.id.nextBtn)
        TestSupport.idleUntil { TestSupport.server.hits("/api/product/101/videos/?group=1001&offset=40") == 1 }
        Thread.sleep(500)
        assertEquals(0, TestSupport.server.hits("/api/product/101/videos/?group=1001&offset=80"))

        storePage(CGroup(1002, 0, 8, 8, 2, ""))
        val c = Robolectric.buildActivity(PlayerActivity::class.java, playerIntent(10208)).setup()
        val last = c.get().fragment
        settled(last)
        click(last, PR.id.bigPlayBtn)
        TestSupport.runClock(4.0) { last.player.state == "video_playing" && last.player.video.offset >= 2 }
        c.pause().stop().restart().resume()
        TestSupport.idleUntil { TestSupport.server.hits("/api/product/101/videos/?group=1002") == 3 }
        // Its answer comes through the main looper, then a worker thread, then the main looper again.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(!enabled(last, PR.id.nextBtn))
    }

    /** Next walks on through the page after, from its first video to the page beyond. */
    @Test
    fun playerActivityWalksThroughAWholePage() {
        storePage(CGroup(1001, 0, 40, 40, 1, ""))
        val f = openPlayer(10040).fragment
        settled(f)
        for (id in 10041L..10081L) {
            TestSupport.idleUntil { enabled(f, PR.id.nextBtn) }
            click(f, PR.id.nextBtn)
            TestSupport.idleUntil { f.player.videoId == DataStackProvider.videoBox.get(id)?.contentId?.toString() }
        }
    }

    /** PlayerActivity loads the page it starts on: from product 102's first video (4, no groups) next is its 2nd; 103's single video plays. */
    @Test
    fun playerActivityStartsOnAProductNoScreenLoaded() {
        for (id in listOf(102L, 103L)) {
            var error: String? = null
            ApiDataClient.loadProduct(id) { _, e -> error = e }
            TestSupport.idleUntil { error != null }
        }
        val a = openPlayer(10301, 102)
        settled(a.fragment)
        assertEquals(10302L, pressWhenOn(a, PR.id.nextBtn))

        val single = openPlayer(10401, 103).fragment
        TestSupport.runClock(4.0) { single.player.state == "ready" }
        click(single, PR.id.bigPlayBtn)
        TestSupport.runClock(4.0) { single.player.state == "video_playing" }
        assertTrue(!enabled(single, PR.id.nextBtn) && !enabled(single, PR.id.prevBtn))
    }
}
