/*
 * Tests the data-push path. push builds a RemoteMessage with content_type, content_id and an
 * optional thumbnail and hands it to a newly created MessagingService; posted notifications are
 * read back from the NotificationManager shadow. tap sends the single notification's content
 * intent, which starts EnterActivity with the content extras, and enter runs EnterActivity with
 * that intent so it opens the pushed screen marked with the "notified" extra. The tests cover the
 * picture notification and back to main, every content type, a failed product load, separate
 * content per notification, and missing or failing thumbnails.
 */
package ru.sytario.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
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
import ru.sytario.app.activities.MainActivity
import ru.sytario.app.activities.ProductActivity
import ru.sytario.app.activities.SubcategoryActivity

/** Job 11: a data push posts a notification whose tap opens the pushed content. */
@RunWith(RobolectricTestRunner::class)
class PushJobTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the notifications posted up to that moment.
     */
    private val notifications get() =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        TestSupport.startApp()
    }

    /**
     * thumbnail defaults to a picture url for the id. Passing null leaves the key out of the data,
     * and the service then posts nothing.
     */
    private fun push(type: String, id: String, thumbnail: String? = "https://photo.videohost.example/push/$id.png") {
        val message = RemoteMessage.Builder("to@x").addData("content_type", type).addData("content_id", id)
        if (thumbnail != null) message.addData("thumbnail", thumbnail)
        // Calls onMessageReceived directly on a created service, as a delivered message would.
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(message.build())
    }

    /** Taps the only notification, as the user does: the system starts its intent and removes it. */
    private fun tap(): Intent {
        // single() fails unless exactly one notification is posted.
        val n = notifications.single()
        // Cancelling before sending leaves no notification behind, so the next push's single()
        // sees only its own.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        n.contentIntent.send()
        return TestSupport.nextStarted()
    }

    /** Starts EnterActivity with the tap intent as the system does. */
    private fun enter(intent: Intent) = Robolectric.buildActivity(EnterActivity::class.java, intent).setup()

    private fun assertOpens(cls: Class<*>, id: Long, next: Intent) {
        assertEquals(cls.name, next.component!!.className)
        assertEquals(id, next.getLongExtra("id", 0))
        // Every screen opened from a notification carries notified = true.
        assertTrue(next.getBooleanExtra("notified", false))
    }

    @Test
    fun pushPostsPictureNotificationWhoseTapOpensProductAndBackOpensMain() {
        // First with the config still to load, then as a running app (STARTED) does.
        for (started in listOf(false, true)) {
            push("product", "101")
            val n = notifications.single()
            // The big picture is taken from the thumbnail, here 320 by 180 px.
            val picture = n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java)!!
            val icon = (n.getLargeIcon().loadDrawable(app) as BitmapDrawable).bitmap
            // The platform shrinks the large icon to its own size, keeping the picture's shape.
            assertEquals(listOf(320, 180, 16f / 9), listOf(picture.width, picture.height, icon.width.toFloat() / icon.height))
            val tap = tap()
            assertEquals(EnterActivity::class.java.name, tap.component!!.className)
            assertEquals("product" to "101", tap.getStringExtra("content_type") to tap.getStringExtra("content_id"))

            // False on the first pass, before any EnterActivity ran in this test, and true on the
            // second, after the first pass's launch.
            assertEquals(started, EnterActivity.STARTED)
            enter(tap)
            val next = TestSupport.nextStarted()
            assertOpens(ProductActivity::class.java, 101, next)
            // Back from a product opened by a notification starts MainActivity.
            TestSupport.launch<ProductActivity>(next).onBackPressed()
            assertEquals(MainActivity::class.java.name, TestSupport.nextStarted().component!!.className)
        }
    }

    @Test
    fun eachContentTypeOpensItsScreenAndFailedLoadShowsTheErrorAndOpensNothing() {
        // Category 3 opens SubcategoryActivity and category 1 opens CategoryActivity. A video push
        // opens the product the video belongs to, so 10302 opens product 102.
        for ((type, id, opens) in listOf(Triple("category", 3L, SubcategoryActivity::class.java),
                Triple("category", 1L, CategoryActivity::class.java), Triple("video", 10302L, ProductActivity::class.java))) {
            push(type, "$id")
            enter(tap())
            assertOpens(opens, if (type == "video") 102 else id, TestSupport.nextStarted())
        }
        val server = TestSupport.server
        // The wait counts from the hits already made, so an earlier request to the same path
        // cannot satisfy it.
        val asked = server.hits("/api/product/9999/")
        push("product", "9999")
        enter(tap())
        TestSupport.idleUntil { server.hits("/api/product/9999/") > asked }
        TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(app.getString(R.string.error_product), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Idles the main looper every 20 ms for two seconds, checking that nothing is started
        // later, not only at once.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(app).nextStartedActivity)
            Thread.sleep(20)
        }
    }

    /** Two pushes before a tap: each notification opens its own content. */
    @Test
    fun eachNotificationKeepsItsContent() {
        push("product", "101")
        push("category", "3")
        // Each notification's pending intent keeps its own content_id, so the second push does not
        // overwrite the first.
        assertEquals(setOf("101", "3"), notifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("content_id") }.toSet())
    }

    @Test
    fun noThumbnailPostsNothingAndFailedThumbnailPostsWithoutPicture() {
        push("product", "101", thumbnail = null)
        assertEquals(0, notifications.size)
        // A thumbnail that fails to load still posts the notification, just without a large icon
        // or picture, and its tap keeps the content id.
        push("product", "101", thumbnail = "https://nowhere.videohost.example/101.png")
        val n = notifications.single()
        assertNull(n.getLargeIcon())
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java))
        assertEquals("101", tap().getStringExtra("content_id"))
    }
}
