package ru.sytario.player

import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.sytario.TestSupport
import ru.sytario.playerlib.SytarioApp

/**
 * Starts the player demo as its user would, under Robolectric with the stub server: the launcher
 * player.EnterActivity, video id 5001 typed, start pressed, then the big play button once the
 * player is ready. Prints each change of what the player screen shows until the video is over.
 * Run by hand (its name keeps it out of the tests): mvn -B -q test -Dtest=PlayerStart
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SytarioApp::class)
class PlayerStart {
    @Test
    fun start() {
        TestSupport.server
        val enter = Robolectric.buildActivity(EnterActivity::class.java).setup().get()
        enter.findViewById<EditText>(R.id.videoIdValue).setText("5001")
        println("launcher: video id [5001], playlist [], start pressed")
        enter.findViewById<View>(R.id.startBtn).performClick()
        val main = TestSupport.launch<SytarioMainActivity>(TestSupport.nextStarted())
        val player = main.player.player
        val t0 = SystemClock.elapsedRealtime()
        var last = ""
        fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        fun screen(): String {
            val parts = mutableListOf(player.state ?: "", text(R.id.movieNameLabel))
            if (shown(R.id.loadingLayout)) parts.add("loading")
            if (shown(R.id.advertLayout)) {
                val ad = player.advPlayer
                parts.add("advert ${ad.currentPosition / 1000}/${maxOf(ad.duration, 0) / 1000} s")
                if (shown(R.id.skipBtn)) parts.add("skip button")
            }
            if (shown(R.id.controlsLayout)) parts.add("${text(R.id.timeLabel)} / ${text(R.id.durationLabel)}  ${text(R.id.qualityLabel)}")
            if (shown(R.id.bigPlayBtn)) parts.add("big play")
            if (shown(R.id.imageView) && player.thumbnailLoader?.img != null) parts.add("thumbnail")
            if (shown(R.id.frameView) && player.frameLoader?.img != null) parts.add("freeze frame")
            return parts.joinToString(" | ")
        }
        fun watch(until: () -> Boolean) = TestSupport.runClock(2.0, 60000) {
            val now = screen()
            if (now != last) {
                val ms = SystemClock.elapsedRealtime() - t0
                println(String.format("%3d.%d s  %s", ms / 1000, ms % 1000 / 100, now))
                last = now
            }
            until()
        }
        watch { player.state == "ready" }
        println("big play pressed")
        main.findViewById<View>(R.id.bigPlayBtn).performClick()
        watch { player.state == "video_over" }
    }
}
