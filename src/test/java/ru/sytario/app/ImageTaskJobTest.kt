package ru.sytario.app

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.sytario.TestSupport

/** Job 12: DownloadImageTask loads a picture, rounds it, and falls back to the stub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageTaskJobTest {
    private val stub = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }

    /** Runs the task on url as the app does and returns what its listener got. */
    private fun load(url: String, stub: Bitmap? = this.stub, radius: Float = 8f): Bitmap? {
        var result: Bitmap? = null
        var done = false
        DownloadImageTask(stub, radius) { result = it; done = true }.execute(url)
        TestSupport.idleUntil { done }
        return result
    }

    /** Width, height, and the alpha of the top-left corner and of the centre. */
    private fun shape(b: Bitmap?) = listOf(b!!.width, b.height, Color.alpha(b.getPixel(0, 0)), Color.alpha(b.getPixel(b.width / 2, b.height / 2)))

    @Test
    fun loadsPictureWithCornersRounded() {
        TestSupport.server
        assertEquals(listOf(100, 60, 0, 255), shape(load("https://photo.videohost.example/crop/100x60/product/101.png")))
        assertEquals(listOf(100, 60, 255, 255), shape(load("https://photo.videohost.example/crop/100x60/product/101.png", radius = 0f)))
    }

    @Test
    fun badUrlOrSilentServerGivesRoundedStub() {
        assertEquals(listOf(40, 20, 0, 255), shape(load("not a url")))
        assertNull(load("not a url", stub = null))
        val server = TestSupport.server
        server.stop()
        try {
            assertEquals(listOf(40, 20, 0, 255), shape(load("https://photo.videohost.example/product/101.png")))
        } finally {
            TestSupport.server
        }
    }
}
