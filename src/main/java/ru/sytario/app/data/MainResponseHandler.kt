/*
 * Loads the main categories on a background thread. A failed request is reported to analytics and
 * passed to the callback as Errors.MAIN. A successful one is parsed into top-level categories and
 * their children, which are stored in one asynchronous transaction. After that write,
 * ApiDataClient.loadSlider runs with the same callback.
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

internal class MainResponseHandler(private val callback: (String) -> Unit) : (Request, Response, Result<Json, FuelError>) -> Unit {

    override fun invoke(request: Request, response: Response, result: Result<Json, FuelError>) {
        // A new thread is started so that parsing and the analytics call run off the thread that
        // invoked this handler.
        thread {
            val (json, e) = result
            if (e != null) {
                // The event records the error message and the HTTP status code. The callback then
                // gets Errors.MAIN and no data is parsed.
                YandexMetrica.reportEvent("RequestMainError", mapOf("error" to e.message, "status" to "${response.statusCode}"))
                callback(Errors.MAIN)
                return@thread
            }
            if (json != null) {
                val array = json.obj().optJSONArray("results")
                val parentCategories = ApiDataClient.GSON.fromJson<Array<Category>>(array.toString())
                DataStackProvider.BOX.runInTxAsync(
                        {
                            // Parents are written first, then each entry's child list in array
                            // order, all inside the same transaction.
                            DataStackProvider.categoryBox.put(parentCategories.toList())
                            for (i in 0 until array.length()) {
                                // A category without a children array has no children to store.
                                val childArray = array.getJSONObject(i).optJSONArray("children") ?: continue
                                // Children are parsed from the raw JSON of each entry, separately
                                // from the parent parse above, so both levels end up in
                                // categoryBox.
                                val childCategories = ApiDataClient.GSON.fromJson<Array<Category>>(childArray.toString())
                                DataStackProvider.categoryBox.put(childCategories.toList())
                            }
                        },
                        { _, error ->
                            // A failed write is reported as a failed load, and no slider is loaded.
                            if (error != null) {
                                callback(Errors.MAIN)
                            } else {
                                // The slider load starts only after the category write has
                                // finished without error.
                                ApiDataClient.loadSlider(null, callback)
                            }
                        }
                )
            }
        }
    }
}
