/*
 * Turns a search response into products on a background thread and stores them in ObjectBox.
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

/**
 * Used as a Fuel response callback; callback gets the server count and the parsed products.
 */
class SearchHandler(val query:String, val callback: (Int,List<Product>) -> Unit) : (Request, Response, Result<Json, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<Json, FuelError>) {
        // The work runs on a new thread, so callback is never invoked on the caller's thread.
        thread {
            val (json, err) = result
            var products: List<Product> = listOf()
            var count = 0
            // On error, the failure is only reported to metrics; count stays 0 and the list stays
            // empty.
            if (err != null) {
                YandexMetrica.reportEvent("SearchError", mapOf("query" to query, "error" to err.message, "status" to response.statusCode.toString()))

            } else {
                if (json != null) {
                    // count comes from the server and may differ from products.size; a missing key
                    // throws.
                    count = json.obj().getInt("count")
                    val results = json.obj().getJSONArray("results").toString()
                    products = ApiDataClient.GSON.fromJson(results)

                    // Parsed products are stored before the callback runs, so the callback can
                    // read them back from the box.
                    DataStackProvider.productBox.put(products)
                }
            }
            // Runs on every path that does not throw, including errors and a null body, with 0 and
            // an empty list in those cases.
            callback(count,products)
        }
    }
}
