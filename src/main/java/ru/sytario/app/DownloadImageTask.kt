/*
 * Downloads a bitmap from the first URL passed to execute on a background thread, rounds its
 * corners when rad is nonzero, and hands the result to the listener on the UI thread. When the URL
 * is malformed, the read fails or the data doesn't decode, the stub is returned instead. The stub
 * is rounded once in the constructor, so each failure reuses the same result.
 */
package ru.sytario.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.AsyncTask
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class DownloadImageTask(private val stub: Bitmap? = null, private val rad: Float = 0f, private val list: (Bitmap?) -> Unit) : AsyncTask<String?, Void?, Bitmap?>() {
    var stubBm: Bitmap? = if (rad == 0f) stub else getRoundedCornerBitmap(stub, rad)
    var radius = rad
    var listener: (Bitmap?) -> Unit = list
    override fun doInBackground(vararg urls: String?): Bitmap? {
        val urlDisplay = urls[0]
        val bm: Bitmap = try {
            // The stream is closed once read; data that is no image yields the stub too.
            URL(urlDisplay).openStream().use { BitmapFactory.decodeStream(it) } ?: return stubBm
        } catch (e: MalformedURLException) {
            return stubBm
        } catch (e: IOException) {
            return stubBm
        }

        // A radius of 0 means the downloaded bitmap is returned as it is.
        return if (rad != 0f) getRoundedCornerBitmap(bm, rad) else bm
    }

    /**
     * AsyncTask runs this on the main thread, so the listener may touch views.
     */
    override fun onPostExecute(result: Bitmap?) {
        listener.invoke(result)
    }

    /**
     * Draws the bitmap through a rounded-rectangle mask; a null bitmap stays null.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap?, radius: Float): Bitmap? {
        if (bitmap == null) return null
        // ARGB_8888 gives an alpha channel, so the cut corners can stay transparent.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radius, radius, paint)
        // With SRC_IN, bitmap pixels are kept only where the rounded mask was drawn.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return output
    }
}
