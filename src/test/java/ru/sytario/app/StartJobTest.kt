package ru.sytario.app

import android.content.Intent
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.sytario.TestSupport
import ru.sytario.app.activities.EnterActivity
import ru.sytario.app.activities.MainActivity
import ru.sytario.app.data.DataStackProvider

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @Before
    fun setUp() {
        TestSupport.startApp()
    }

    @Test
    fun launcherAuthenticatesLoadsAndOpensMain() {
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        val next = TestSupport.nextStarted()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = TestSupport.launch<MainActivity>(next)
        val table = main.findViewById<RecyclerView>(R.id.tableView)
        TestSupport.idleUntil { table.adapter!!.itemCount > 0 }
        table.measure(0, 0); table.layout(0, 0, 1080, 1920)
        println(TestSupport.texts(main.window.decorView))
        assertTrue(DataStackProvider.productBox.all.size > 0)
    }
}
