package ru.sytario.app

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.sytario.TestSupport
import ru.sytario.app.activities.EnterActivity

/**
 * Starts the app from its launcher under Robolectric, against the stub server, and prints what
 * each screen shows. Not part of the test run (surefire leaves out *Start); run it with
 * `mvn -B -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun show(a: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        println("== " + a.javaClass.name)
        println(TestSupport.texts(a.window.decorView).ifEmpty { listOf("(no text)") }.joinToString("\n") { "   $it" })
    }

    @Test
    fun start() {
        TestSupport.startApp()
        show(Robolectric.buildActivity(EnterActivity::class.java).setup().get())
        val main = TestSupport.launch<Activity>(TestSupport.nextStarted())
        val table = main.findViewById<RecyclerView>(R.id.tableView)
        TestSupport.idleUntil { table.childCount > 0 }
        show(main)
    }
}
