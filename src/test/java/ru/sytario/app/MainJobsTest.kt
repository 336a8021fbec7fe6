/*
 * Checks the main screen, its side menu, each row's "more" button and the category screen under
 * Robolectric, against the stub server. Each test restarts the app, lets EnterActivity start the
 * next screen and launches it. Then it clicks views and checks the row titles, card counts, the
 * intents started and the stub server's request counts. The `rows` helpers give a list a very tall
 * layout so that every row exists as a child view before it is read.
 */
package ru.sytario.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.sytario.TestSupport
import ru.sytario.app.activities.CategoryActivity
import ru.sytario.app.activities.EnterActivity
import ru.sytario.app.activities.MainActivity
import ru.sytario.app.activities.SubcategoryActivity
import java.time.Duration

/** App jobs 2-5: the main screen, its side menu, a row's "more" and the category screen. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    @Before
    fun setUp() {
        // startApp resets the stub server's hit counts, so each `hits` assertion counts only the
        // requests made in that test.
        TestSupport.startApp()
    }

    private fun openMain(): MainActivity {
        // Setting up EnterActivity makes it start the main screen; nextStarted waits for that
        // intent and launch builds the activity from it.
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        return TestSupport.launch(TestSupport.nextStarted())
    }

    /** Lays a list out tall enough for all its rows and returns them. */
    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView only has child views for the rows it lays out, so measuring and laying it
        // out at 20000 px high lets every row exist before the children are read.
        val w = list.resources.displayMetrics.widthPixels
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, w, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rows(a: Activity) = rows(a.findViewById<RecyclerView>(R.id.tableView))
    private fun title(row: View) = row.findViewById<TextView>(R.id.related_title).text.toString()
    private fun cards(row: View) = row.findViewById<RecyclerView>(R.id.productView).adapter!!.itemCount
    private fun more(row: View) = row.findViewById<Button>(R.id.moreBtn)
    /**
     * first throws NoSuchElementException when no row has that title, which makes a missing
     * category fail the test.
     */
    private fun row(a: Activity, name: String) = rows(a).first { title(it) == name }
    private fun openMenu(a: Activity) {
        // The first ImageButton among the toolbar's children is the one clicked to open the side
        // menu.
        val toolbar = a.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }
    /**
     * Pairs the started class name with the "id" extra; a missing extra reads as 0.
     */
    private fun opened(i: Intent) = i.component!!.className to i.getLongExtra("id", 0)

    @Test
    fun mainScreenHasARowPerCategoryWithItsFirstProductsAndMore() {
        val rows = rows(openMain())
        // 13 Thrillers has neither children nor products; the children's products are not loaded yet
        assertEquals(listOf("Movies", "Series", "Cartoons", "Documentary", "Comedy", "Drama", "Detective", "Family"), rows.map(::title))
        // at most 12 cards a strip; Documentary's 3 products all show
        assertEquals(listOf(12, 12, 12, 3, 0, 0, 0, 0), rows.map(::cards))
        // "more" needs a screen width of cards (2 here)
        assertEquals(listOf(true, true, true, true, false, false, false, false), rows.map { more(it).isEnabled })
        // Every row shows the same "more" text, whether its button is enabled or not.
        assertEquals(List(8) { rows[0].context.getString(R.string.more) }, rows.map { more(it).text.toString() })
    }

    @Test
    fun backClosesAnOpenMenuElseToastsAndTheExitCountResetsAfterThreeSeconds() {
        val main = openMain()
        val menu = main.findViewById<View>(R.id.menuFrame)
        openMenu(main)
        main.onBackPressed()
        assertEquals(View.INVISIBLE, menu.visibility)
        assertEquals(0, ShadowToast.shownToastCount())

        main.onBackPressed()
        assertEquals(main.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast())
        // idleFor moves the fake clock on 3 s, so the delayed work queued on the main looper runs
        // before the next back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // a second back within the 3 s would call System.exit; after them it toasts again
        main.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun toolbarHomeOpensTheSideMenuAndACategoryOpensCategoryScreen() {
        val main = openMain()
        val frame = main.findViewById<View>(R.id.menuFrame)
        assertEquals(View.INVISIBLE, frame.visibility)
        openMenu(main)
        assertEquals(View.VISIBLE, frame.visibility)
        // a tap on the frame closes the whole menu, which opens again with its list
        frame.performClick()
        assertEquals(View.INVISIBLE, frame.visibility)
        openMenu(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.menu).visibility)

        val items = rows(main.findViewById<RecyclerView>(R.id.menu))
        // The first menu item is the app name, so the categories start at index 1 and items[2] is
        // "Series".
        assertEquals(listOf(main.getString(R.string.app_name), "Movies", "Series", "Cartoons", "Documentary"),
                items.take(5).map { TestSupport.texts(it).single() })
        items[2].performClick()
        assertEquals(View.INVISIBLE, frame.visibility)
        // Clicking "Series" closes the menu and starts CategoryActivity with id 2.
        assertEquals(CategoryActivity::class.java.name to 2L, opened(TestSupport.nextStarted()))
        // Exactly one request for category 2 is made when its menu item is clicked.
        assertEquals(1, TestSupport.server.hits("/api/category/2/"))
    }

    @Test
    fun moreLoadsTheCategoryThenOpensCategoryOrSubcategoryScreen() {
        val main = openMain()
        more(row(main, "Movies")).performClick()
        assertEquals(CategoryActivity::class.java.name to 1L, opened(TestSupport.nextStarted()))
        // without subcategories: 60 products first
        more(row(main, "Documentary")).performClick()
        assertEquals(SubcategoryActivity::class.java.name to 4L, opened(TestSupport.nextStarted()))
        // Documentary has id 4 and no subcategories, so it opens SubcategoryActivity and requests
        // a first page of products at offset 0 with limit 60.
        assertEquals(1, TestSupport.server.hits("/api/product/?category=4&offset=0&limit=60"))
    }

    @Test
    fun categoryScreenShowsTheSubcategoriesThatHoldProducts() {
        val main = openMain()
        more(row(main, "Movies")).performClick()
        val category = TestSupport.launch<CategoryActivity>(TestSupport.nextStarted())
        assertEquals("Movies", category.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val rows = rows(category)
        // Only Comedy and Drama have rows here, which are the subcategories of Movies that hold
        // products; Comedy is capped at 12 cards and Drama shows its 3.
        assertEquals(listOf("Comedy", "Drama"), rows.map(::title))
        assertEquals(listOf(12, 3), rows.map(::cards))
    }
}
