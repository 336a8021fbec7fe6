/*
 * Opens SubcategoryActivity for category 11 after preloading its first 60 products. It then checks
 * the title, a grid of three columns on a 500 dp wide hdpi screen, and that scrolling pages up to
 * the category's 75 products with exactly two requests.
 */
package ru.sytario.app

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.sytario.TestSupport
import ru.sytario.app.activities.EnterActivity
import ru.sytario.app.activities.SubcategoryActivity
import ru.sytario.app.data.ApiDataClient

@RunWith(RobolectricTestRunner::class)
class SubcategoryJobTest {
    /** Job 6: category 11 (75 products) opens with 60 cards, three a row on a 500 dp wide hdpi screen;
     *  scrolling loads 15 more, then nothing. */
    @Test
    @Config(qualifiers = "w500dp-hdpi")
    fun gridPagesBy30UntilTheCount() {
        val app = TestSupport.startApp()
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        TestSupport.nextStarted()
        val server = TestSupport.server
        // Resets after start-up, so only this test's category requests are counted.
        server.resetHits()
        var error: String? = null
        ApiDataClient.loadCategory(11, 60) { error = it }
        TestSupport.idleUntil { error != null }
        assertEquals("", error)

        val sub = TestSupport.launch<SubcategoryActivity>(Intent(app, SubcategoryActivity::class.java).putExtra("id", 11L))
        assertEquals("Comedy", sub.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val grid = sub.findViewById<RecyclerView>(R.id.tableView)
        assertEquals(60, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // 60 + 15 = 75: the preload is one request, scrolling makes one more, and paging stops at
        // the count.
        assertEquals(75, TestSupport.scrollToEnd(grid))
        assertEquals(2, server.hits("/api/product/?category=11"))
    }
}
