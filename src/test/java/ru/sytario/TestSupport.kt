package ru.sytario

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.sytario.app.Main
import ru.sytario.app.activities.EnterActivity
import stubserver.StubServer
import java.time.Duration

/**
 * Shared by the tests and the starts: the stub server, a device id for Main, and waiting for the
 * app's worker threads while the main looper runs.
 */
object TestSupport {
    val server: StubServer get() = StubServer.start()

    /** Gives the device an ANDROID_ID (Robolectric has none) and runs Main.onCreate again with it. */
    fun startApp(): Main {
        server.resetHits() // the counts are kept across tests
        val app = RuntimeEnvironment.getApplication() as Main
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        EnterActivity.STARTED = false
        app.onCreate()
        return app
    }

    /** Runs the main looper until cond holds; fails after timeoutMs. */
    fun idleUntil(timeoutMs: Long = 20000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /**
     * Runs the main looper with the fake clock moving `speed` times as fast as real time (the
     * players' positions follow the fake clock, the controller's timers real time) until cond
     * holds; fails after timeoutMs of real time.
     */
    fun runClock(speed: Double, timeoutMs: Long = 30000, cond: () -> Boolean) {
        val start = System.nanoTime()
        var advanced = 0L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            val real = (System.nanoTime() - start) / 1_000_000
            if (real > timeoutMs) throw AssertionError("timed out waiting")
            Thread.sleep(10)
            val target = (real * speed).toLong()
            if (target > advanced) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(target - advanced))
            advanced = maxOf(advanced, target)
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    fun nextStarted(timeoutMs: Long = 20000): Intent {
        var intent: Intent? = null
        idleUntil(timeoutMs) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Scrolls a grid to its end until its paging has loaded all it will; returns the item count. */
    fun scrollToEnd(grid: RecyclerView): Int {
        val scroll = {
            grid.scrollToPosition(grid.adapter!!.itemCount - 1)
            grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        }
        val first = grid.adapter!!.itemCount
        scroll()
        idleUntil { grid.adapter!!.itemCount > first }
        // The page joins the list on a worker thread, then posts its insert notification.
        Thread.sleep(200)
        idleUntil { true }
        scroll()
        Thread.sleep(500)
        idleUntil { true }
        return grid.adapter!!.itemCount
    }

    /** The visible texts under a view, in layout order. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
