package ru.sytario.app.data

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Parameters
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.yandex.metrica.YandexMetrica
import de.adorsys.android.securestoragelibrary.SecurePreferences
import ru.sytario.app.Main
import ru.sytario.app.R
import kotlin.concurrent.thread

/**
 * The content API's client: each call sends one request (with the device's token) and hands the
 * answer to its handler, which parses it, stores it and calls back.
 */
object ApiDataClient {
    val GSON = Gson()

    init {
        FuelManager.instance.basePath = Main.applicationContext.getString(R.string.api_url)
    }

    private fun get(path: String, params: Parameters? = null): Request =
            path.httpGet(params).header("Authorization" to "Token " + SecurePreferences.getStringValue("token", Main.applicationContext, ""))

    /**
     * Authenticates the device, keeps its token, then loads the category tree, the slider and the
     * first products of each top category.
     */
    fun loadConfig(deviceId: String, callback: (String, String?) -> Unit) {
        "api/auth/".httpPost(listOf("device_id" to deviceId)).responseJson { _: Request, response: Response, result: Result<Json, FuelError> ->
            val (json, e) = result
            if (e != null || json == null) {
                YandexMetrica.reportEvent("RequestAuthError", mapOf("error" to e?.message, "status" to "${response.statusCode}"))
                callback(Errors.CONFIG, null)
            } else {
                val token = json.obj().getString("token")
                SecurePreferences.setValue("token", token, Main.applicationContext)
                get("api/category/").responseJson(MainResponseHandler { error -> callback(error, token) })
            }
        }
    }

    /**
     * Stores one category with its children; then its first products (no children) or its slider
     * and the first products of each child.
     */
    fun loadCategory(id: Long, limit: Int = Limits.LOAD, callback: (String) -> Unit) {
        get("api/category/$id/").responseJson { _: Request, response: Response, result: Result<Json, FuelError> ->
            val (json, e) = result
            if (e != null || json == null) {
                YandexMetrica.reportEvent("RequestCategoryError", mapOf("category" to id, "error" to e?.message, "status" to "${response.statusCode}"))
                callback(Errors.MAIN)
            } else {
                val category = GSON.fromJson<Category>(json.obj().toString())
                // A category without a children array has none.
                val children = GSON.fromJson<Array<Category>>(json.obj().optJSONArray("children")?.toString() ?: "[]")
                DataStackProvider.BOX.runInTxAsync({
                    DataStackProvider.categoryBox.put(category)
                    DataStackProvider.categoryBox.put(children.toList())
                }, { _, _ ->
                    if (children.isEmpty())
                        loadProducts(category, 0, limit) { _, error -> callback(error) }
                    else
                        loadSlider(category, callback)
                })
            }
        }
    }

    fun loadProducts(category: Category, offset: Int, limit: Int, callback: (List<Product>, String) -> Unit) {
        get("api/product/", listOf("category" to category.id, "offset" to offset, "limit" to limit))
                .responseJson(ProductsCallback(category, callback))
    }

    /**
     * ProductLoadTask reads the store, so it runs on its own thread.
     */
    fun loadProduct(id: Long, sendError: Boolean = true, firstVideo: Video? = null, callback: (Long, String) -> Unit) {
        thread { ProductLoadTask(id, firstVideo, sendError, callback).invoke() }
    }

    /**
     * The handler passes on the stored video (or a blank one with this id) when the load fails.
     */
    fun loadVideo(id: Long, sendError: Boolean, callback: (Video, String) -> Unit) {
        val video = DataStackProvider.videoBox[id] ?: Video(id, 0, 0, 0, 0, 0, "", "", "", "", "")
        get("api/video/$id/").responseString(VideoHandler(id, sendError, callback, video))
    }

    fun loadProductByVideo(videoId: Long, sendError: Boolean, callback: (Long, String) -> Unit) {
        loadVideo(videoId, sendError, ProductByVideoHandler(sendError, callback))
    }

    fun loadProductRecommendations(product: Product, callback: (Long, String) -> Unit) {
        get("api/product/${product.id}/recommendations/").responseJson(ProductRecommendationsCallback(product, callback))
    }

    /**
     * One page of a group's videos; group id 0 stands for all the product's videos.
     */
    fun loadProductGroup(product: Product, group: CGroup, callback: (String) -> Unit) {
        get("api/product/${product.id}/videos/", listOf("group" to group.id, "offset" to group.start, "limit" to group.count))
                .responseJson(ProductGroupHandler(group, callback, product))
    }

    fun search(query: String, offset: Int, limit: Int, callback: (Int, List<Product>) -> Unit) {
        get("api/search/", listOf("query" to query, "offset" to offset, "limit" to limit))
                .responseJson(SearchHandler(query, callback))
    }

    /**
     * The top slider without a category.
     */
    fun loadSlider(category: Category?, callback: (String) -> Unit) {
        get("api/slider/", if (category != null) listOf("category" to category.id) else null)
                .responseString(SliderCallback(category, callback))
    }
}
