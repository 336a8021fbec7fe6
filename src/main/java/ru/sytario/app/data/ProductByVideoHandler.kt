/*
 * Ignoring the error text, loads the video's product with that video as its first video.
 */
package ru.sytario.app.data

internal class ProductByVideoHandler(private val sendError: Boolean, private val callback: (Long, String) -> Unit) : (Video, String) -> Unit {

    override fun invoke(video: Video, error: String) {
        ApiDataClient.loadProduct(video.productId, sendError, video, callback)
    }
}
