/*
 * Stores a slider for a category, or for the top level when the category is null. It then loads
 * the first page of products for each child or top-level category. A failed slider request is only
 * reported, and the product loads still run.
 */
package ru.sytario.app.data

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.salomonbrys.kotson.fromJson
import com.yandex.metrica.YandexMetrica
import kotlin.concurrent.thread

class SliderCallback(
	private val cat: Category?,
	private val callback: (String) -> Unit
) : Function3<Request, Response, Result<String, FuelError>, Unit> {

	override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
		thread {
			var (body, e) = result

			if (e != null) {
				YandexMetrica.reportEvent(
					"RequestSliderError", mapOf(
						"category" to cat?.id,
						"error" to e.message,
						"status" to response.statusCode.toString()
					)
				)
			} else if (body != null) {
				val slider =
					ApiDataClient.GSON.fromJson<Slider>(body)
				// A null category is stored as 0L, the same parentId value the query below uses
				// for top-level categories.
				slider.categoryId = cat?.id ?: 0L
				DataStackProvider.sliderBox.put(slider)
			}

			var count = 0

			val catlist =
				if (cat == null)
					DataStackProvider.categoryBox.query().equal(
						Category_.parentId,
						0L
					).build().find()
				else
					cat.catlist.toList()

			if (catlist == null) {
				callback(
					Errors.MAIN
				)
				return@thread
			}

			val total = catlist.size

			// With no categories to load products for, the load is complete here.
			if (total == 0) {
				callback(
					""
				)
				return@thread
			}

			catlist.forEach {
				ApiDataClient.loadProducts(it, 0, Limits.LOAD) { list, error ->
					synchronized(ApiDataClient) {
						// Loads can finish on different threads, so count changes under the
						// ApiDataClient lock. With 3 categories the empty-string callback fires on
						// the third success, and each failed load calls back with Errors.MAIN.
						if (error.isEmpty()) {
							count++

							if (count == total)
								callback(
									""
								)
						} else {
							callback(
								Errors.MAIN
							)
						}
					}
				}
			}
		}
	}
}
