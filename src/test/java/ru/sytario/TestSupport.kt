package ru.sytario

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.sytario.app.Main
import ru.sytario.app.activities.EnterActivity
import stubserver.StubServer

/**
 * Shared by the tests and the starts: the stub server, a device id for Main, and waiting for the
 * app's worker threads while the main looper runs.
 */
object TestSupport {
    /**
     * Each Robolectric sandbox (one per graphics mode, say) loads its own StubServer, and only one
     * can hold the port: a sandbox that finds it taken stops the other sandbox's server first.
     */
    val server: StubServer
        get() = try {
            StubServer.start()
        } catch (e: IllegalStateException) {
            (System.getProperties()["stubserver.stop"] as? Runnable ?: throw e).run()
            StubServer.start()
        }.also { s -> System.getProperties()["stubserver.stop"] = Runnable { s.stop() } }

    /** Gives the device an ANDROID_ID (Robolectric has none) and runs Main.onCreate again with it. */
    fun startApp(): Main {
        server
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

    /** The visible texts under a view, in layout order. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
