/*
 * Handles a product-recommendations response on a new thread. A failed request is reported as a
 * metrics event. A successful JSON array of Related items replaces the product's related list in
 * reverse order. In both cases the product is stored and the callback receives its id with an
 * empty error string.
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

class ProductRecommendationsCallback(
	private val product: Product,
	private val callback: (Long, String) -> Unit
) : Function3<Request, Response, Result<Json, FuelError>, Unit> {

	override fun invoke(request: Request, response: Response, result: Result<Json, FuelError>) {
		thread {
			var (json, e) = result

			if (e != null) {
				YandexMetrica.reportEvent(
					"RequestProductRecommendationsError", mapOf(
						"product" to product.id,
						"error" to e.message,
						"status" to response.statusCode.toString()
					)
				)
			} else if (json != null) {
				val array = json.array()
				val list: List<Related> =
					ApiDataClient.GSON.fromJson<List<Related>>(array.toString())
				product.related.clear()
				// Reversing flips the server order, so [a, b, c] is kept as [c, b, a].
				product.related.addAll(list.reversed())
			}

			DataStackProvider.productBox.put(product)
			callback(
				product.id,
				""
			)
		}
	}
}
