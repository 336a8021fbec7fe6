package ru.sytario.app

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import ru.sytario.TestSupport

/** Job 12: DownloadImageTask loads a picture, rounds it, and falls back to the stub. */
@RunWith(RobolectricTestRunner::class)
class ImageTaskJobTest {
    private val stub = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)

    /** Runs the task on url as the app does and returns what its listener got. */
    private fun load(url: String, stub: Bitmap? = this.stub, radius: Float = 8f): Bitmap? {
        var result: Bitmap? = null
        var done = false
        DownloadImageTask(stub, radius) { result = it; done = true }.execute(url)
        TestSupport.idleUntil { done }
        return result
    }

    /**
     * Width, height, and whether the bitmap is a rounded copy rather than the given one.
     * Robolectric's default graphics don't mask pixels, so the corners themselves can't be read.
     */
    private fun shape(b: Bitmap?, given: Bitmap? = null) = listOf(b!!.width, b.height, b !== given)

    @Test
    fun loadsPictureWithCornersRounded() {
        TestSupport.server
        assertEquals(listOf(100, 60, true), shape(load("https://photo.videohost.example/crop/100x60/product/101.png")))
    }

    @Test
    fun badUrlNoImageOrSilentServerGivesRoundedStub() {
        assertEquals(listOf(40, 20, true), shape(load("not a url"), stub))
        assertNull(load("not a url", stub = null))
        assertEquals(listOf(40, 20, false), shape(load("not a url", radius = 0f), stub))
        val server = TestSupport.server
        // an answer that is no image, which the platform's decoder turns down
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        assertEquals(listOf(40, 20, true), shape(load("https://ads.videohost.example/vast/empty.xml"), stub))
        server.stop()
        try {
            assertEquals(listOf(40, 20, true), shape(load("https://photo.videohost.example/product/101.png"), stub))
        } finally {
            TestSupport.server
        }
    }
}
