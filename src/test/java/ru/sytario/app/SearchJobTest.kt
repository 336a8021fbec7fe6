package ru.sytario.app

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import ru.sytario.app.activities.EnterActivity
import ru.sytario.app.activities.MainActivity
import ru.sytario.app.activities.SearchResultActivity
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.Search
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestSupport.startApp()
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        main = TestSupport.launch(TestSupport.nextStarted())
        TestSupport.server.resetHits()
    }

    /** Submits a query in the screen's toolbar search, as the user does. */
    private fun search(screen: Activity, query: String) {
        val menu = screen.findViewById<Toolbar>(R.id.toolbar).menu
        (menu.findItem(R.id.searchBar).actionView as SearchView).setQuery(query, true)
    }

    private fun nothingStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Job 7: "story" (87 hits) opens the results with 60, scrolling adds 27 and then asks no more;
     *  a search from the results screen refreshes it in place. */
    @Test
    fun hitOpensResultsThatPageToTheCountAndRefreshInPlace() {
        search(main, "story")
        val results = TestSupport.launch<SearchResultActivity>(TestSupport.nextStarted())
        assertEquals("story", results.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val grid = results.findViewById<RecyclerView>(R.id.tableView)
        assertEquals(60, grid.adapter!!.itemCount)
        assertEquals(87, TestSupport.scrollToEnd(grid))
        assertEquals(2, TestSupport.server.hits("/api/search/"))

        search(results, "harbor")
        TestSupport.idleUntil { grid.adapter!!.itemCount == 1 }
        assertNull(nothingStarted())
    }

    /** On a 500 dp wide hdpi screen three 160 dp cards fit a row; a search from the results screen pages
     *  as the first does, and a page asked for before it replaced the list stays out. */
    @Test
    @Config(qualifiers = "w500dp-hdpi")
    fun resultsFitTheWidthAndANewSearchPagesAlone() {
        search(main, "harbor")
        val results = TestSupport.launch<SearchResultActivity>(TestSupport.nextStarted())
        val grid = results.findViewById<RecyclerView>(R.id.tableView)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        search(results, "story")
        TestSupport.idleUntil { grid.adapter!!.itemCount == 60 }
        assertEquals(87, TestSupport.scrollToEnd(grid))

        search(results, "story")
        TestSupport.idleUntil { grid.adapter!!.itemCount == 60 }
        val asked = TestSupport.server.hits("/api/search/")
        grid.scrollToPosition(59)
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        // The list is replaced as SearchListener replaces it, while the page is on its way.
        val harbor = Search(0, 1, "harbor")
        harbor.products.add(DataStackProvider.productBox.get(101))
        DataStackProvider.searchId = DataStackProvider.searchBox.put(harbor)
        results.updateSearch()
        TestSupport.idleUntil { TestSupport.server.hits("/api/search/") > asked }
        Thread.sleep(500)
        TestSupport.idleUntil { true }
        assertEquals(1, grid.adapter!!.itemCount)
    }

    /** No hit and a stopped server both give the no-results toast; an empty query sends nothing. */
    @Test
    fun missOrStoppedServerToastsAndEmptyQueryDoesNothing() {
        val noResults = main.getString(R.string.no_search_results)
        search(main, "")
        TestSupport.idleUntil { true }
        assertEquals(0, TestSupport.server.hits("/api/search/"))

        search(main, "xyzzy")
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == noResults }
        ShadowToast.reset()
        TestSupport.server.stop()
        try {
            search(main, "story")
            TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == noResults }
        } finally {
            StubServer.start()
        }
        assertNull(nothingStarted())
    }
}
