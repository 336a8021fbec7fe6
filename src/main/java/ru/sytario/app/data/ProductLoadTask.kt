/*
 * Loads one product by id. A locally cached copy is preferred; otherwise the product is fetched
 * from the API using the stored token. A cached product either takes the given first video and
 * goes on to recommendations, or its first video is requested when it has no video or its current
 * video is not its first one. A fetched product is stored and passed to loadProduct again with the
 * same arguments.
 */
package ru.sytario.app.data

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.github.salomonbrys.kotson.fromJson
import com.yandex.metrica.YandexMetrica
import de.adorsys.android.securestoragelibrary.SecurePreferences
import ru.sytario.app.Main

internal class ProductLoadTask(private val id: Long, private val firstVideo: Video?, private val sendError: Boolean, private val callback: (Long, String) -> Unit) : () -> Unit {

    override fun invoke() {
        val cached = DataStackProvider.productBox[id]
        if (cached != null) {
            if (firstVideo != null) {
                cached.videoId = firstVideo.id
            } else if (cached.video.isNull || cached.videoId != cached.firstVideoId) {
                ApiDataClient.loadProductByVideo(cached.firstVideoId, sendError, callback)
                return
            }
            ApiDataClient.loadProductRecommendations(cached, callback)
        } else {
            val request = "api/product/$id/"
            val token = SecurePreferences.getStringValue("token", Main.applicationContext, "")
            request.httpGet().header("Authorization" to "Token $token").responseJson { _: Request, response: Response, result: Result<Json, FuelError> ->
                val (json, e) = result
                // A request error and an empty body both give the callback id 0 with
                // Errors.PRODUCT. Only the error case is also reported to analytics.
                if (e != null) {
                    YandexMetrica.reportEvent("RequestProductError", mapOf("product" to id, "error" to e.message, "status" to "${response.statusCode}"))
                    callback(0, Errors.PRODUCT)
                } else if (json != null) {
                    val product = ApiDataClient.GSON.fromJson<Product>(json.obj().toString())
                    DataStackProvider.productBox.put(product)
                    ApiDataClient.loadProduct(product.id, sendError, firstVideo, callback)
                } else {
                    callback(0, Errors.PRODUCT)
                }
            }
        }
    }
}
