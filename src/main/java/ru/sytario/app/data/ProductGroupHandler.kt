/*
 * Handles the response listing a group's videos on a background thread. A non-empty result is
 * stored in videoBox and attached to the group, and success is signalled by calling the callback
 * with an empty string. A request error is reported to analytics with the product and group ids
 * and passed on as Errors.GROUP.
 */
package ru.sytario.app.data

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.salomonbrys.kotson.fromJson
import com.yandex.metrica.YandexMetrica
import kotlin.concurrent.thread

internal class ProductGroupHandler(private val group: CGroup, private val callback: (String) -> Unit, private val product: Product) : (Request, Response, Result<Json, FuelError>) -> Unit {

    override fun invoke(request: Request, response: Response, result: Result<Json, FuelError>) {
        thread {
            val (json, e) = result
            // A missing count reads as 0 through optInt, so such a response goes on to the error
            // check instead.
            if (json != null && json.obj().optInt("count") > 0) {
                val videoResults = ApiDataClient.GSON.fromJson<List<Video>>(json.obj().getJSONArray("results").toString())
                if (videoResults != null && videoResults.size > 0) {
                    DataStackProvider.videoBox.put(videoResults)
                    group.videos = videoResults
                    callback("")
                }
            } else if (e != null) {
                YandexMetrica.reportEvent("RequestProductGroupError", mapOf("product" to product.id, "group" to group.id, "error" to e.message, "status" to "${response.statusCode}"))
                callback(Errors.GROUP)
            }
        }
    }
}
