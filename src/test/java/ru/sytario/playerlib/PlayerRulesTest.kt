/*
 * Checks, under Robolectric with the stub server from TestSupport, how VAST entries are parsed,
 * how the ads list is walked, how video data is loaded and how the player screen reacts to its
 * controls. loadVideo and parse drive a VideoData or a VastParser by observing the state strings
 * they tell and idling until an outcome arrives. open builds SytarioMainActivity from an intent
 * and hands back the activity with the controller of its one SytarioBaseFragment. Every opened
 * activity is recorded so tearDown can destroy it. setUp resets the server's hit counts and the
 * configuration, so each test's "exactly once" hit assertions and autoplay setting start from the
 * same place.
 */
package ru.sytario.playerlib

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.Player
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import ru.sytario.TestSupport
import ru.sytario.player.R
import ru.sytario.player.SytarioMainActivity
import ru.sytario.playerlib.constants.ConfigData
import ru.sytario.playerlib.data.AdvertData
import ru.sytario.playerlib.data.VastData
import ru.sytario.playerlib.data.VastParser
import ru.sytario.playerlib.data.VideoData
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

/** The rules jobs 9, 10 and 14 rest on: VAST, the ads list, the video data, the controller's states and controls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SytarioApp::class)
class PlayerRulesTest {
    /**
     * A getter, so each use reads TestSupport.server anew rather than a value captured when the
     * test instance was made.
     */
    private val server get() = TestSupport.server
    /**
     * Each activity built by open is recorded here for tearDown; a test that destroys one itself
     * removes it first, so it is not destroyed a second time.
     */
    private val opened = ArrayList<ActivityController<SytarioMainActivity>>()

    @Before
    fun setUp() {
        // Hit counts are per test: the assertions that an address was requested exactly once
        // depend on this reset.
        server.resetHits()
        // Autoplay is off and midroll_timeout is 900 seconds, far past the 15 s video 5001, so no
        // mid-roll comes unless a screen's "data" overrides it, as the mid-roll test does with 3.
        ConfigData.initWithJSON(JSONObject("{\"autoplay\":false,\"midroll_timeout\":900}"))
    }

    @After
    fun tearDown() {
        // Pause, stop and destroy are called in lifecycle order, for each screen still open when
        // the test ends.
        opened.forEach { it.pause().stop().destroy() }
    }

    private fun loadVideo(id: String): VideoData {
        val video = VideoData()
        var state: String? = null
        // Every state but video_request is taken as the outcome, so the wait below ends on success
        // and on error alike.
        video.addObserver(Observer { _, s -> if (s != "video_request") state = s as String })
        // The address comes from ConfigData's template, with {id} replaced by the video id and
        // {pid} by the configured partner.
        video.execute(ConfigData.getVideoUrl().replace("{id}", id).replace("{pid}", ConfigData.getPartner()))
        TestSupport.idleUntil { state != null }
        return video
    }

    /** Parses one VAST entry to its final state. */
    private fun parse(ad: VastData): String {
        // A CopyOnWriteArrayList lets the observer add states from whatever thread the parser
        // reports on while the test's predicate reads them.
        val states = CopyOnWriteArrayList<String>()
        VastParser().apply { addObserver(Observer { _, s -> states.add(s as String) }) }.execute(ad)
        // States without the vast_ prefix are intermediate; the wait ends at the first vast_ one.
        TestSupport.idleUntil { states.any { it.startsWith("vast_") } }
        // The last recorded state is returned, for example vast_ready once a wrapper and the
        // inline it leads to have both been fetched.
        return states.last()
    }

    /** The demo's screen for a video id, as SytarioMainActivity builds it from "id" and "data". */
    private fun open(id: String, data: String = "{}"): Pair<SytarioMainActivity, SytarioPlayerController> {
        // "id" names the video, and "data" is a JSON object of configuration such as
        // {"autoplay":true}, which the tests use to override setUp's values.
        val intent = Intent(RuntimeEnvironment.getApplication(), SytarioMainActivity::class.java)
                .putExtra("id", id).putExtra("data", data)
        // setup() takes the activity through create, start and resume.
        val controller = Robolectric.buildActivity(SytarioMainActivity::class.java, intent).setup()
        opened.add(controller)
        // Work posted to the main looper during setup, such as the fragment's own start, runs here
        // before the fragment is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single() fails the test unless exactly one SytarioBaseFragment is attached, a rule the
        // rotation test also relies on.
        val fragment = controller.get().fragmentManager.fragments.filterIsInstance<SytarioBaseFragment>().single()
        return controller.get() to fragment.player
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private fun Pair<SytarioMainActivity, *>.shown(id: Int) = first.findViewById<View>(id).visibility == View.VISIBLE
    private fun Pair<SytarioMainActivity, *>.click(id: Int) = first.findViewById<View>(id).performClick()
    private fun Pair<SytarioMainActivity, *>.text(id: Int) = first.findViewById<TextView>(id).text.toString()

    @Test
    fun vastWrapperLeadsToItsInlineAndNobannerIsEmpty() {
        val video = loadVideo("5001")
        // The [video_id] and [video_duration] macros are filled from the video, giving
        // video_id=5001 and dur=0 in the request counted below.
        val ad = VastData(1, "preRoll", video, "//ads.videohost.example/vast/pre-wrapper.xml?video_id=[video_id]&dur=[video_duration]")
        assertEquals("vast_ready", parse(ad))
        // One request for the wrapper and one for the inline it points to: a wrapper is followed
        // to its inline ad.
        assertEquals(1, server.hits("ads.videohost.example/vast/pre-wrapper.xml?video_id=5001&dur=0"))
        assertEquals(1, server.hits("ads.videohost.example/vast/pre-inline.xml"))
        assertTrue(ad.hasMedia && !ad.isWrapper && !ad.isEmpty)
        assertEquals("https://media.videohost.example/ads/pre-inline.mp4", ad.mediaUrl)
        assertEquals("https://ads.videohost.example/click/pre-inline", ad.clickUrl)
        // The skip offset read from the inline VAST, in seconds.
        assertEquals(2, ad.skipTime)
        // The wrapper's own trackers stay with the ad it leads to.
        assertEquals(listOf("https://ads.videohost.example/pixel/pre-wrapper/start", "https://ads.videohost.example/pixel/pre-inline/start"),
                ad.getTracking("start"))

        // An empty VAST document ends in vast_empty rather than vast_error.
        val empty = VastData(3, "preRoll", video, "//ads.videohost.example/vast/empty.xml")
        assertEquals("vast_empty", parse(empty))
        assertTrue(empty.isEmpty && empty.mediaUrl == null)

        // Values given as plain text count as those in CDATA do.
        val plain = VastData(1, "preRoll", video, "//ads.videohost.example/vast/pre-plain.xml")
        assertEquals("vast_ready", parse(plain))
        assertEquals(listOf("https://media.videohost.example/ads/pre-plain.mp4", "https://ads.videohost.example/click/pre-plain"),
                listOf(plain.mediaUrl, plain.clickUrl))
        assertEquals(listOf("https://ads.videohost.example/pixel/pre-plain/start"), plain.getTracking("start"))

        // A failed request is told once.
        val states = CopyOnWriteArrayList<String>()
        // The observer is attached before execute so no state is missed.
        VastParser().apply { addObserver(Observer { _, s -> states.add(s as String) }) }
                .execute(VastData(1, "preRoll", video, "//ads.videohost.example/vast/missing.xml"))
        TestSupport.idleUntil { states.isNotEmpty() }
        // Waiting 300 ms of real time and then idling once more gives a late second vast_error the
        // chance to arrive, so the assertion that only one was told means something.
        Thread.sleep(300)
        TestSupport.idleUntil { true }
        assertEquals(listOf("vast_error"), states)

        // puid30 of the advert's address is its placement and leads eid1.
        val placed = VastData(1, "preRoll", video, "//ads.videohost.example/vast/pre-inline.xml?puid30=77&pl=[placement_id]&e=[eid1]")
        // The query is the assertion's message, so a failure shows what the macros became;
        // puid30=77 must yield pl=77 and an eid1 that begins with "77:".
        assertTrue(placed.vastUrl.query, placed.vastUrl.query.contains("pl=77&e=77:"))
    }

    /** An intent without "data" leaves the default addresses. */
    @Test
    fun intentWithoutDataKeepsTheDefaultAddresses() {
        val url = ConfigData.getVideoUrl()
        // An empty Intent carries neither "id" nor "data".
        ConfigData.initWithIntent(Intent())
        assertEquals(url, ConfigData.getVideoUrl())
    }

    /** A recreated screen (a rotation) shows its retained player again, and only it. */
    @Test
    fun recreatedScreenKeepsItsOnePlayer() {
        val screen = open("5002")
        // The first screen must reach ready before it is recreated, so the recreated one has a
        // loaded player to show again.
        TestSupport.runClock(4.0) { screen.second.state == "ready" }
        // recreate() destroys and rebuilds the activity, as a rotation does; the
        // ActivityController in opened stays the one tearDown destroys.
        val again = opened.last().recreate().get()
        val fragment = again.fragmentManager.fragments.filterIsInstance<SytarioBaseFragment>().single()
        TestSupport.runClock(4.0) { fragment.player.state == "ready" }
        // The big play button is the ready screen's control, so seeing it after the recreation
        // shows the player came back in its ready state.
        assertTrue(again.findViewById<View>(R.id.bigPlayBtn).visibility == View.VISIBLE)
    }

    /** An advert whose media can't be had is left, and the video starts. */
    @Test
    fun failedAdvertGoesOnToTheVideo() {
        val screen = open("5005")
        val player = screen.second
        val states = CopyOnWriteArrayList<String>()
        player.addObserver(Observer { _, s -> states.add(s as String) })
        // The ad's media address must be known before the server is stopped, so the VAST fetch
        // succeeds and only the media fetch fails.
        TestSupport.runClock(4.0) { player.state == "ready" && player.ad?.mediaUrl != null }
        // With the server stopped, fetching the advert's media fails once play is pressed.
        server.stop()
        try {
            screen.click(R.id.bigPlayBtn)
            // The wait is on video_start; the error state must have been told along the way.
            TestSupport.runClock(4.0) { "video_start" in states }
        } finally {
            TestSupport.server
        }
        assertTrue(states.contains("error"))
    }

    @Test
    fun adsListKeepsMobileSystemsAndTakesThemInTurnPerSlot() {
        val ads = AdvertData(loadVideo("5001"))
        var state: String? = null
        ads.addObserver(Observer { _, s -> state = s as String })
        // The request goes straight to the ads address, without the controller; state "data" means
        // the list was read.
        ads.execute("https://cloud.videohost.example/api/play/ads/24/?pl_ver=1&video_id=5001&ref=1&pl_type=1")
        TestSupport.idleUntil { state != null }
        assertEquals("data", state)

        // System 2 lists only desktop and tv, so pre-rolls come from 1, then 3 (no device list), then none.
        assertEquals("pre_roll", ads.getNextAdvert("pre_roll").type)
        // _system is the ad system the last getNextAdvert took its advert from.
        assertEquals(1, ads._system.sid)
        ads.getNextAdvert("pre_roll")
        assertEquals(3, ads._system.sid)
        // getNextAdvert gives null once no system is left for the slot.
        assertNull(ads.getNextAdvert("pre_roll"))
        // Running out starts the next slot from the first system again.
        assertEquals("https://ads.videohost.example/vast/pause-post.xml",
                ads.getNextAdvert("pause_post_roll").vastUrl.toString().substringBefore('?'))
        assertEquals(1, ads._system.sid)
    }

    @Test
    fun videoDataChoosesQualityAndNamesErrors() {
        val video = loadVideo("5001")
        // 5001 has no AUTO stream, so 480p is chosen; its duration is 15 seconds.
        assertEquals("video_data", video.state)
        assertEquals("480p", video.quality)
        assertEquals(15L, video.duration)
        video.setQuality("720p")
        // setQuality changes the address to that quality's own file.
        assertEquals("https://media.videohost.example/video/5001/720p.mp4", video.videoURL)
        video.setQuality("1080p")
        assertEquals("480p", video.quality)

        val dash = loadVideo("5003")
        // 5003 serves a DASH manifest, chosen as the AUTO quality.
        assertEquals("AUTO", dash.quality)
        assertEquals("https://media.videohost.example/video/5003/manifest.mpd", dash.videoURL)
        // Neither AUTO nor 480p: the lowest one.
        assertEquals("240p", loadVideo("5004").quality)

        val errors = mapOf("5010" to "geo_blocked", "5011" to "video_forbidden", "5012" to "video_non_playable",
                "5013" to "video_not_published", "5014" to "video_not_payed", "5999" to "video_not_found")
        for ((id, state) in errors) {
            val failed = loadVideo(id)
            // The id is the assertion message, so a failing case names its video.
            assertEquals(id, state, failed.state)
            assertTrue(id, !failed.error.isNullOrEmpty())
        }
        assertEquals("This video is not available in your region", loadVideo("5010").error)
    }

    @Test
    fun errorsShowTheirTextOnThePlayerScreen() {
        val geo = open("5010")
        TestSupport.idleUntil { geo.text(R.id.movieNameLabel) == "This video is not available in your region" }
        // An error ends loading and leaves the play button, with the error text in the title
        // label.
        assertTrue(!geo.shown(R.id.loadingLayout) && geo.shown(R.id.playBtn))

        val unknown = open("5999")
        // The error text for 5999 is whatever VideoData holds, so the test only requires that the
        // label matches it.
        TestSupport.idleUntil { unknown.second.video.error != null && unknown.text(R.id.movieNameLabel) == unknown.second.video.error }

        // Streams that fail when the video starts: a 404 and a 403 are told apart by a second request.
        val texts = listOf("5020" to "stream_not_available", "5021" to "stream_is_forbidden").map { (id, state) ->
            val screen = open(id)
            val states = CopyOnWriteArrayList<String>()
            screen.second.addObserver(Observer { _, s -> states.add(s as String) })
            // These videos load their data; the stream fails only when playback starts.
            TestSupport.idleUntil { screen.second.state == "ready" }
            screen.click(R.id.bigPlayBtn)
            // The wait needs both the error state and video_end as the latest one, so the screen
            // has finished handling the failure before its label is read.
            TestSupport.idleUntil { states.contains(state) && states.last() == "video_end" }
            TestSupport.idleUntil { screen.text(R.id.movieNameLabel) == screen.second.video.error }
            screen.text(R.id.movieNameLabel)
        }
        // The two failures must show different texts.
        assertNotEquals(texts[0], texts[1])
    }

    @Test
    fun advertClickOpensItsPageAndPauseGoesThroughPausePostRoll() {
        val screen = open("5001", "{\"autoplay\":true}")
        val player = screen.second
        // With autoplay on, the pre-roll starts by itself; the wait also needs its view on screen.
        TestSupport.runClock(4.0) { player.state == "pre_roll" && screen.shown(R.id.advertLayout) }

        screen.click(R.id.advertView)
        val web = screen.first.findViewById<WebView>(R.id.webView)
        assertTrue(screen.shown(R.id.webView) && screen.shown(R.id.closeWebBtn))
        // Clicking the advert loads its click address, read from the inline VAST, in the in-app
        // WebView.
        assertEquals("https://ads.videohost.example/click/pre-inline", shadowOf(web).lastLoadedUrl)
        screen.click(R.id.closeWebBtn)
        // Closing hides both the WebView and its close button.
        assertTrue(!screen.shown(R.id.webView) && !screen.shown(R.id.closeWebBtn))
        // The click is counted once on the statistics address.
        TestSupport.idleUntil { server.hits("stats.example/track/?event=advert_click") == 1 }
        // The pixel goes out on a thread of its own.
        TestSupport.idleUntil { server.hits("ads.videohost.example/pixel/pre-inline/click") > 0 }
        // Exactly one click pixel, checked after the wait so a late duplicate would also show.
        assertEquals(1, server.hits("ads.videohost.example/pixel/pre-inline/click"))

        // The controller keeps the offset (whole seconds) from a real-time timer.
        TestSupport.runClock(4.0) { player.state == "video_playing" && player.video.offset >= 2 }
        // The 5 s advert's first quartile, at its second 1, is told once.
        TestSupport.idleUntil { server.hits("stats.example/track/?event=advert_first_quartile") > 0 }
        assertEquals(1, server.hits("stats.example/track/?event=advert_first_quartile"))
        screen.click(R.id.pauseBtn)
        // Pausing is immediate: the state changes within the click.
        assertEquals("video_paused", player.state)
        assertTrue(screen.shown(R.id.playBtn) && !screen.shown(R.id.pauseBtn))
        val offset = player.video.offset

        screen.click(R.id.playBtn)
        // Pressing play after a pause goes to the pause-post-roll first, not straight back to the
        // video.
        assertEquals("pause_post_roll", player.state)
        // The advert on screen must be the pause-post-roll's own, its media read from its VAST.
        TestSupport.runClock(4.0) {
            player.isAdvPlaying && player.ad?.type == "pause_post_roll" && player.ad?.mediaUrl != null && screen.shown(R.id.advertLayout)
        }
        // The pause-post-roll's VAST is fetched once.
        assertEquals(1, server.hits("ads.videohost.example/vast/pause-post.xml"))
        TestSupport.runClock(4.0) { player.state == "video_playing" }
        // The offset is in whole seconds and the position in ms, so offset 3 requires at least
        // 3000 ms: the video goes on from where it was paused.
        assertTrue(player.videoPlayer.currentPosition >= offset * 1000L)
        // Resume and pause are each counted once on the statistics address.
        TestSupport.idleUntil { server.hits("stats.example/track/?event=resume_by_user") == 1 }
        assertEquals(1, server.hits("stats.example/track/?event=pause_by_user"))
    }

    /** A release within an advert's first five seconds leaves its watchdog nothing to do: no Timer thread dies of it. */
    @Test
    fun releaseDuringAnAdvertsBufferingKillsNoThread() {
        val died = CopyOnWriteArrayList<Throwable>()
        // The JVM-wide handler is saved so the finally block puts it back for the other tests.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Only Timer threads, the watchdog's, count: network threads may die of the test JVM's TLS races.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (t.name.startsWith("Timer-")) died.add(e) }
        try {
            val screen = open("5001", "{\"autoplay\":true}")
            var buffering = false
            // Told after the controller's own listener, which schedules the watchdog.
            screen.second.advPlayer.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playWhenReady && playbackState == Player.STATE_BUFFERING) buffering = true
                }
            })
            // Waits until the advert player, asked to play, is buffering: the watchdog is then
            // scheduled.
            TestSupport.runClock(4.0) { buffering }
            // Destroys the activity here, inside the advert's first five seconds, and removes it
            // from opened so tearDown does not destroy it again.
            opened.removeAt(0).pause().stop().destroy()
            // Six seconds of real time outlast the five-second window, so a watchdog task still
            // scheduled would have run by the assertion.
            Thread.sleep(6000)
            assertEquals(listOf<Throwable>(), died)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun midRollComesAtTheTimeoutAndTheVideoGoesOnFromThere() {
        // midroll_timeout 3 puts a mid-roll at every third second of the video.
        val screen = open("5001", "{\"autoplay\":true,\"midroll_timeout\":3}")
        val player = screen.second
        val midRollAt = CopyOnWriteArrayList<Int>()
        val waitingOnMain = CopyOnWriteArrayList<Boolean>()
        player.addObserver(Observer { _, s ->
            if (s == "mid_roll") midRollAt.add(player.video.offset)
            // Records, for each "waiting", whether it was told on the main looper.
            if (s == "waiting") waitingOnMain.add(Looper.myLooper() == Looper.getMainLooper())
        })
        TestSupport.runClock(4.0) { screen.shown(R.id.skipBtn) }
        // Skips the pre-roll so the video itself starts.
        screen.click(R.id.skipBtn)
        TestSupport.runClock(4.0) { player.state == "video_playing" }
        // The controller checks the position once a second of real time: a clock a little faster never misses it twice.
        TestSupport.runClock(1.1) { midRollAt.isNotEmpty() || player.state == "video_end" }
        val at = midRollAt.first()
        // The mid-roll must come at a positive multiple of 3 seconds, for example 3, not before
        // the video has played.
        assertTrue("mid-roll at $at", at > 0 && at % 3 == 0)
        TestSupport.runClock(4.0) { player.isAdvPlaying && screen.shown(R.id.advertLayout) }
        // The mid-roll's VAST is fetched once.
        assertEquals(1, server.hits("ads.videohost.example/vast/mid.xml"))
        TestSupport.runClock(4.0) { player.state == "video_playing" }
        // After the mid-roll the video goes on at or past the second where it stopped.
        assertTrue(player.videoPlayer.currentPosition >= at * 1000L)
        // Each advert request is shown as waiting, told on the main thread.
        assertTrue(waitingOnMain.toString(), waitingOnMain.isNotEmpty() && waitingOnMain.all { it })
    }

    @Test
    fun muteQualityAndSeekKeepThePlace() {
        val screen = open("5002")
        val player = screen.second
        TestSupport.runClock(4.0) { player.state == "ready" }
        screen.click(R.id.bigPlayBtn)
        // At least 3 s of playback before the checks, so the position after a quality change can
        // be compared against a nonzero one.
        TestSupport.runClock(4.0) { player.state == "video_playing" && player.videoPlayer.currentPosition >= 3000 }

        screen.click(R.id.muteBtn)
        // Muting sets the volume of both the video and the advert players to 0.
        assertTrue(player.videoPlayer.volume == 0f && player.advPlayer.volume == 0f)
        assertTrue(screen.shown(R.id.unmuteBtn) && !screen.shown(R.id.muteBtn))
        screen.click(R.id.unmuteBtn)
        // Unmuting restores the video's volume to 1 and shows the mute button again.
        assertTrue(player.videoPlayer.volume == 1f && screen.shown(R.id.muteBtn))

        screen.click(R.id.qualityBtn)
        val grid = screen.first.findViewById<GridView>(R.id.qualityView)
        // An entry is read from the set, before any of its views is made.
        assertEquals("1080p", grid.adapter.getItem(2))
        assertTrue(screen.shown(R.id.qualityView))
        val root = screen.first.window.decorView
        // Measuring and laying out the window at 1920×1080 makes the GridView create its child
        // views, which TestSupport.texts and getChildAt(2) read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1920, 1080)
        // 5002 offers 240p, 480p and 1080p, in that order.
        assertEquals(listOf("240p", "480p", "1080p"), TestSupport.texts(grid))
        val before = player.videoPlayer.currentPosition
        // Position 2 and id 2 pick the 1080p entry.
        grid.performItemClick(grid.getChildAt(2), 2, 2)
        assertEquals("1080p", screen.text(R.id.qualityLabel))
        // Changing quality hides the grid and does not send the video back to its start.
        assertTrue(!screen.shown(R.id.qualityView) && player.videoPlayer.currentPosition >= before)
        TestSupport.runClock(4.0) { player.state == "video_playing" }
        // The new quality's file is requested once.
        assertEquals(1, server.hits("media.videohost.example/video/5002/1080p.mp4"))
        assertTrue(player.videoPlayer.currentPosition >= before)

        val bar = screen.first.findViewById<SeekBar>(R.id.seekBar)
        // The listener is taken from the Robolectric shadow, so the test calls it as a user's drag
        // would.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        // Progress is in seconds: 9 gives "00:09" and an offset of 9.
        bar.progress = 9
        listener.onStopTrackingTouch(bar)
        assertEquals("00:09", screen.text(R.id.timeLabel))
        assertEquals(9, player.video.offset)
        // 9000 to 9999 ms: the seek lands at second 9, plus any time played before this check.
        assertTrue(player.videoPlayer.currentPosition in 9000..9999)
        // The seek is counted once on the statistics address.
        TestSupport.idleUntil { server.hits("stats.example/track/?event=seek") == 1 }
    }
}
