/*
 * Drives the product screen under Robolectric against the stub server. setUp runs EnterActivity's
 * start-up, and each test then preloads data through ApiDataClient and launches screens with
 * explicit intents that carry an "id" long extra. card and seriesGrid find and tap grid cards, and
 * openProduct loads a product before launching ProductActivity for it. The tests check the
 * product's details and playlist chunks, blank genres and countries, related-list navigation with
 * the id stack passed from screen to screen, and the error dialog shown when the server is
 * stopped.
 */
package ru.sytario.app

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import ru.sytario.TestSupport
import ru.sytario.app.activities.CategoryActivity
import ru.sytario.app.activities.EnterActivity
import ru.sytario.app.activities.ProductActivity
import ru.sytario.app.activities.SubcategoryActivity
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.StringConverter
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ProductJobTest {
    /**
     * Starts the app and runs EnterActivity, then takes the intent it starts, so each test begins
     * after start-up and its own nextStarted calls see only what the test triggers.
     */
    @Before
    fun setUp() {
        TestSupport.startApp()
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        TestSupport.nextStarted()
    }

    /**
     * Measures with EXACTLY specs and lays out at a fixed 1080 by 1920 px, so RecyclerViews bind
     * view holders for the visible positions before a test looks them up.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    /** The card named name in a list: scrolled to, laid out and returned. */
    private fun card(list: RecyclerView, name: String): View {
        // Walks every adapter position: scrolling to i and laying out the root binds i's holder,
        // and findViewHolderForAdapterPosition returns null for an unbound position, hence the
        // null check.
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            layout(list.rootView)
            val v = list.findViewHolderForAdapterPosition(i)?.itemView
            if (v != null && v.findViewById<TextView>(R.id.product_name).text.toString() == name) return v
        }
        // Reached when no bound card's product_name equals name, and also when the adapter is
        // empty.
        throw AssertionError("no card $name")
    }

    /** The grid of category 21 (Detective), opened as "more" opens it. */
    private fun seriesGrid(): RecyclerView {
        // Stays null until loadCategory's callback runs, so any non-null value marks the load as
        // finished.
        var error: String? = null
        ApiDataClient.loadCategory(21, 60) { error = it }
        TestSupport.idleUntil { error != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), SubcategoryActivity::class.java).putExtra("id", 21L)
        return TestSupport.launch<SubcategoryActivity>(intent).findViewById(R.id.tableView)
    }

    /**
     * Same pattern as seriesGrid: load, wait for the callback (its second argument is the error),
     * then launch ProductActivity with id as a long extra.
     */
    private fun openProduct(id: Long): ProductActivity {
        var error: String? = null
        ApiDataClient.loadProduct(id) { _, e -> error = e }
        TestSupport.idleUntil { error != null }
        return TestSupport.launch(Intent(RuntimeEnvironment.getApplication(), ProductActivity::class.java).putExtra("id", id))
    }

    /** Job 8: a card's tap opens product 101 with its details, a description that toggles 7 lines,
     *  group 1001 (120 videos) in 3 chunks of 40 plus group 1002, and a chunk's tap loads its videos. */
    @Test
    fun cardOpensProductWithDetailsAndPlaylistChunks() {
        // The card's tap only starts an intent, so the test takes that intent and launches the
        // screen itself.
        card(seriesGrid(), "Harbor Lights").performClick()
        val next = TestSupport.nextStarted()
        assertEquals(ProductActivity::class.java.name, next.component!!.className)
        val p = TestSupport.launch<ProductActivity>(next)
        layout(p.window.decorView)
        val text = { id: Int -> p.findViewById<TextView>(id).text.toString() }
        // Genres are joined with ", ", and countries with ", " followed by a space and the year,
        // e.g. "France, Belgium 2018".
        assertEquals(listOf("Harbor Lights", "Detective, Drama", "France, Belgium 2018", "16+", "7.8"),
                listOf(text(R.id.product_name), text(R.id.group_name), text(R.id.product_year), text(R.id.product_age), text(R.id.kinopoisk_value)))
        val description = p.findViewById<TextView>(R.id.product_description)
        // The description starts clamped to 7 lines, and each tap toggles between 7 and
        // Int.MAX_VALUE, so two taps restore it.
        assertEquals(7, description.maxLines)
        description.performClick()
        assertEquals(Int.MAX_VALUE, description.maxLines)
        description.performClick()
        assertEquals(7, description.maxLines)

        val playlist = p.findViewById<RecyclerView>(R.id.playlist_view)
        // Four rows: group 1001's 120 videos split into 120 / 40 = 3 chunks, plus one row for
        // group 1002.
        assertEquals(4, playlist.adapter!!.itemCount)
        // Lays the screen out again before each lookup, so the holder for row exists when it is
        // read; idleUntil repeats this on every check.
        val videosOf = { row: Int ->
            layout(p.window.decorView)
            playlist.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<RecyclerView>(R.id.group_view)
        }
        // The first chunk's 40 videos load without a tap.
        TestSupport.idleUntil { videosOf(0).adapter?.itemCount == 40 }
        // Tapping chunk 1's card opens it and loads its videos from the server with offset 40 and
        // limit 40.
        playlist.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.group_card_view).performClick()
        TestSupport.idleUntil { videosOf(1).visibility == View.VISIBLE && videosOf(1).adapter?.itemCount == 40 }
        // Exactly one request for that range shows the tap loaded the chunk once.
        assertEquals(1, TestSupport.server.hits("/api/product/101/videos/?group=1001&offset=40&limit=40"))
        // Offset 40 is the 41st video, so the chunk starts at episode 41.
        assertTrue(TestSupport.texts(videosOf(1)).contains("Harbor Lights, season 1, episode 41"))
    }

    /** A product stored without genres or countries opens with those left blank; such lists read back empty. */
    @Test
    fun productWithoutGenresOrCountriesOpens() {
        var error: String? = null
        ApiDataClient.loadProduct(106) { _, e -> error = e }
        TestSupport.idleUntil { error != null }
        val product = DataStackProvider.productBox.get(106)
        product.genres = listOf()
        product.countries = listOf()
        val p = TestSupport.launch<ProductActivity>(Intent(RuntimeEnvironment.getApplication(), ProductActivity::class.java).putExtra("id", 106L))
        // Empty genres leave group_name blank. The year line keeps its separating space with no
        // countries, so it reads " 2012".
        assertEquals(listOf("", " 2012"), listOf(R.id.group_name, R.id.product_year).map { p.findViewById<TextView>(it).text.toString() })
        val converter = StringConverter()
        // An empty list converted to its database value and back must read as an empty list.
        assertEquals(listOf<String>(), converter.convertToEntityProperty(converter.convertToDatabaseValue(listOf())))
    }

    /** Recommendations open a category (either screen), the product of a video and a product, each
     *  product replacing the screen with the stack; back walks the stack down to an empty one. */
    @Test
    fun recommendationsOpenCategoriesAndProductsAndBackWalksTheStack() {
        val p101 = openProduct(101)
        val related = p101.findViewById<RecyclerView>(R.id.related_view)
        // Taps the related card with the given name and returns the intent that tap starts.
        val opened = { name: String ->
            card(related, name).performClick()
            TestSupport.nextStarted()
        }
        // Category 3 opens SubcategoryActivity and category 1 opens CategoryActivity, so the
        // screen is chosen per category; both intents carry the category id as a long extra.
        opened("Cartoons").let { assertEquals(SubcategoryActivity::class.java.name to 3L, it.component!!.className to it.getLongExtra("id", 0)) }
        opened("Movies").let { assertEquals(CategoryActivity::class.java.name to 1L, it.component!!.className to it.getLongExtra("id", 0)) }
        // A product card starts the new product with the current id pushed onto the long array
        // "stack" and finishes the current screen.
        val toP102 = opened("Mountain Road, part 2")
        assertEquals(102L, toP102.getLongExtra("id", 0))
        assertArrayEquals(longArrayOf(101), toP102.getLongArrayExtra("stack"))
        assertTrue(p101.isFinishing)

        val p102 = TestSupport.launch<ProductActivity>(toP102)
        card(p102.findViewById(R.id.related_view), "Harbor Lights").performClick()
        var back = TestSupport.nextStarted()
        // Each hop appends the current id, so from 102 the stack becomes [101, 102].
        assertArrayEquals(longArrayOf(101, 102), back.getLongArrayExtra("stack"))
        assertTrue(p102.isFinishing)

        // Back pops the stack: the screen started gets the stack's last id and the remaining
        // stack, so [101, 102] opens 102 with [101], then 101 with [].
        for ((id, stack) in listOf(102L to longArrayOf(101), 101L to longArrayOf())) {
            val screen = TestSupport.launch<ProductActivity>(back)
            screen.onBackPressed()
            assertTrue(screen.isFinishing)
            back = TestSupport.nextStarted()
            assertEquals(id to stack.toList(), back.getLongExtra("id", 0) to back.getLongArrayExtra("stack")!!.toList())
        }
        // With an empty stack, back only finishes the screen and starts nothing.
        val last = TestSupport.launch<ProductActivity>(back)
        last.onBackPressed()
        assertTrue(last.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /** A card's tap while the server is stopped: the error dialog with error_product's text. */
    @Test
    fun failedProductLoadShowsTheErrorDialog() {
        // The grid is opened before the server stops, so only the product load fails.
        val grid = seriesGrid()
        TestSupport.server.stop()
        try {
            card(grid, "Harbor Lights").performClick()
            TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        } finally {
            // Restarts the stub server even if the wait throws, so later tests find it running.
            StubServer.start()
        }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(grid.context.getString(R.string.error_product), shadowOf(dialog).message.toString())
        // After the failed load, no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
