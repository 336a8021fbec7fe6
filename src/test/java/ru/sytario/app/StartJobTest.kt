/*
 * Checks start-up through EnterActivity. With the stub server running, it authenticates, loads and
 * opens MainActivity; with the server stopped, it shows the auth error dialog, which dialog()
 * reads back. dialog waits for the latest AlertDialog and returns its title, message, positive
 * text, and the negative text only when that button is visible. Further tests cover OK on the auth
 * error, the slider of a category without subcategories, and showError with a plain message and no
 * No button.
 */
package ru.sytario.app

import android.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ru.sytario.TestSupport
import ru.sytario.app.activities.EnterActivity
import ru.sytario.app.activities.MainActivity
import ru.sytario.app.data.ApiDataClient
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
        // EnterActivity starts MainActivity once its start-up loads finish.
        val next = TestSupport.nextStarted()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = TestSupport.launch<MainActivity>(next)
        val table = main.findViewById<RecyclerView>(R.id.tableView)
        // The table fills asynchronously, so the test idles until it has rows before laying it
        // out.
        TestSupport.idleUntil { table.adapter!!.itemCount > 0 }
        table.measure(0, 0); table.layout(0, 0, 1080, 1920)
        println(TestSupport.texts(main.window.decorView))
        // The start stored products in productBox.
        assertTrue(DataStackProvider.productBox.all.size > 0)
    }

    /** The shown error dialog as (title, message, OK text, No text or null when hidden). */
    private fun dialog(): List<String?> {
        TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val d = ShadowAlertDialog.getLatestAlertDialog()
        // The negative button can be present yet hidden, so its visibility tells whether No is
        // offered.
        val no = d.getButton(AlertDialog.BUTTON_NEGATIVE)
        return listOf(shadowOf(d).title.toString(), shadowOf(d).message.toString(),
                d.getButton(AlertDialog.BUTTON_POSITIVE).text.toString(),
                if (no.visibility == View.VISIBLE) no.text.toString() else null)
    }

    @Test
    fun stoppedServerShowsAuthErrorAndTheNextLaunchAuthenticatesAgain() {
        TestSupport.server.stop()
        val enter = try {
            Robolectric.buildActivity(EnterActivity::class.java).setup().get()
                    .also { TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null } }
        } finally {
            TestSupport.server
        }
        // The auth error shows the error title, the error_auth message, and both OK and No.
        assertEquals(listOf(enter.getString(R.string.error), enter.getString(R.string.error_auth),
                enter.getString(R.string.ok), enter.getString(R.string.no)), dialog())

        // the failed start is not remembered: the next launch asks for the token again
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted().component!!.className)
        // Exactly one auth request counted: the relaunch asked for the token again.
        assertEquals(1, TestSupport.server.hits("/api/auth/"))
    }

    @Test
    fun okOnTheAuthErrorLoadsAgain() {
        TestSupport.server.stop()
        try {
            Robolectric.buildActivity(EnterActivity::class.java).setup()
            TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        } finally {
            TestSupport.server
        }
        // OK retries the start, which then opens MainActivity after one auth request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted().component!!.className)
        assertEquals(1, TestSupport.server.hits("/api/auth/"))
    }

    /** The slider of a category without subcategories has no products to wait for: it calls back. */
    @Test
    fun sliderOfACategoryWithoutSubcategoriesCallsBack() {
        Robolectric.buildActivity(EnterActivity::class.java).setup()
        TestSupport.nextStarted()
        var error: String? = null
        // Category 4 has no subcategories, so there are no products to wait for; loadSlider must
        // still call back.
        ApiDataClient.loadSlider(DataStackProvider.categoryBox.get(4)) { error = it }
        TestSupport.idleUntil { error != null }
        assertEquals("", error)
    }

    @Test
    fun errorDialogShowsAMessageThatIsNoResourceNameAsItselfWithoutNo() {
        val enter = Robolectric.buildActivity(EnterActivity::class.java).setup().get()
        TestSupport.nextStarted() // its loads done: none runs on into the next test
        // false hides the No button; a message that is not a resource name is shown as given.
        enter.showError("Server says no", false)
        assertEquals(listOf(enter.getString(R.string.error), "Server says no", enter.getString(R.string.ok), null), dialog())
    }
}
