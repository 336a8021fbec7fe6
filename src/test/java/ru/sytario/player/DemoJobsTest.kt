/*
 * Runs the player demo with SytarioApp as the Application. start fills EnterActivity's video id
 * and playlist fields and taps start; the tests read the intent it starts or launch
 * SytarioMainActivity from it. The playback test records the player's state strings through an
 * observer, runs the clock until each expected state, and checks labels and buttons at each step.
 * Tracking requests to the stats host are counted on the stub server at the end, so setUp resets
 * the hit counts and the static ConfigData.
 */
package ru.sytario.player

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.sytario.TestSupport
import ru.sytario.playerlib.SytarioApp
import ru.sytario.playerlib.constants.ConfigData
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

/** Jobs 13 and 14: the player demo from its launcher, with SytarioApp as the Application. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SytarioApp::class)
class DemoJobsTest {
    @Before
    fun setUp() {
        // Hit counts start at zero for each test.
        TestSupport.server.resetHits()
        // ConfigData is static: drop what an earlier test in this JVM set.
        ConfigData.initWithJSON(JSONObject("{\"autoplay\":false,\"midroll_timeout\":900}"))
    }

    private fun start(videoId: String, playlist: String): EnterActivity {
        val enter = Robolectric.buildActivity(EnterActivity::class.java).setup().get()
        enter.findViewById<EditText>(R.id.videoIdValue).setText(videoId)
        enter.findViewById<EditText>(R.id.plValue).setText(playlist)
        enter.findViewById<View>(R.id.startBtn).performClick()
        return enter
    }

    /** Job 13: a typed id opens SytarioMainActivity with it and the player's settings. */
    @Test
    fun startOpensThePlayerForTheTypedId() {
        start("5001", "")
        val intent = TestSupport.nextStarted()
        assertEquals(SytarioMainActivity::class.java.name, intent.component!!.className)
        assertEquals("5001", intent.getStringExtra("id"))
        // The settings travel as a JSON string extra; midroll_timeout reads 100 here, not the 900
        // that setUp put into ConfigData.
        assertEquals(100, JSONObject(intent.getStringExtra("data")!!).getInt("midroll_timeout"))
    }

    /** Without an id the playlist's first entry plays; with neither, only a toast. */
    @Test
    fun playlistGivesItsFirstIdAndEmptyFieldsOnlyToast() {
        // With the id field empty, the first comma-separated playlist entry, 5002, is played.
        start("", "5002,5001")
        assertEquals("5002", TestSupport.nextStarted().getStringExtra("id"))

        start("", "")
        assertEquals("set video id or playlist before playing", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /**
     * Job 14: video 5001 shows its data and thumbnail, its pre-roll (through the VAST wrapper) can
     * be skipped after its skip time, the video plays to its end, then the post-roll; stats follow.
     */
    @Test
    fun videoPlaysThroughSkippablePreRollToItsEndAndPostRoll() {
        start("5001", "")
        val main = TestSupport.launch<SytarioMainActivity>(TestSupport.nextStarted())
        val player = main.player.player
        val states = CopyOnWriteArrayList<String>()
        // Each notified argument is a state string, kept in order for the check after the video
        // ends.
        player.addObserver(Observer { _, s -> states.add(s as String) })
        fun <T : View> v(id: Int) = main.findViewById<T>(id)
        fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE

        // Runs the clock until the player is ready, with 4.0 as the limit; by then the metadata
        // and thumbnail are shown.
        TestSupport.runClock(4.0) { player.state == "ready" }
        assertEquals("Harbor Lights opening", v<TextView>(R.id.movieNameLabel).text.toString())
        // The 15 s duration shows as 00:15; 480p is the quality chosen from three.
        assertEquals("00:15", v<TextView>(R.id.durationLabel).text.toString())
        assertEquals("480p", v<TextView>(R.id.qualityLabel).text.toString())
        assertEquals(listOf("360p", "480p", "720p"), player.video.qualitySet)
        assertEquals(3, v<GridView>(R.id.qualityView).adapter.count)
        assertTrue(v<ImageView>(R.id.imageView).drawable is BitmapDrawable && shown(R.id.imageView))
        assertTrue(shown(R.id.bigPlayBtn))

        v<View>(R.id.bigPlayBtn).performClick()
        // pre_roll with a position past 0 means the advert has begun playing.
        TestSupport.runClock(4.0) { player.state == "pre_roll" && player.advPlayer.currentPosition > 0 }
        // While the advert plays, the controls are hidden and skip is not offered yet.
        assertTrue(shown(R.id.advertLayout) && !shown(R.id.controlsLayout) && !shown(R.id.skipBtn))
        TestSupport.runClock(4.0) { shown(R.id.skipBtn) }
        // Skip appears only after at least 2000 ms of the advert.
        assertTrue(player.advPlayer.currentPosition >= 2000)
        v<View>(R.id.skipBtn).performClick()

        TestSupport.runClock(4.0) { player.state == "video_playing" }
        assertTrue(!shown(R.id.advertLayout) && shown(R.id.pauseBtn) && !shown(R.id.imageView))
        // video_over comes after the post-roll, and the time label then ends at the duration.
        TestSupport.runClock(4.0) { player.state == "video_over" }
        assertEquals("00:15", v<TextView>(R.id.timeLabel).text.toString())
        // From video_end on, the states must include post_roll and start and must end with
        // video_over.
        val afterEnd = states.dropWhile { it != "video_end" }
        assertTrue(afterEnd.containsAll(listOf("post_roll", "start")) && afterEnd.last() == "video_over")

        val server = TestSupport.server
        // Waits for the last advert event before counting the others. advert_start is 2 (pre-roll
        // and post-roll), while advert_skip is 1 because only the pre-roll was skipped.
        TestSupport.idleUntil { server.hits("stats.example/track/?event=advert_complete") == 1 }
        assertEquals(1, server.hits("stats.example/track/?event=playback_start"))
        assertEquals(1, server.hits("stats.example/track/?event=playback_end"))
        assertEquals(1, server.hits("stats.example/track/?event=advert_skip"))
        assertEquals(2, server.hits("stats.example/track/?event=advert_start"))
    }
}
