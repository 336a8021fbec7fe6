/*
 * Parses a page of products for a category on a new thread and stores it with ObjectBox. On a
 * request failure the error is reported and the callback gets an empty list with Errors.PRODUCTS.
 * Otherwise the "results" array becomes Product objects and the category's productCount takes the
 * "count" field. One asynchronous transaction then writes each product's groups, the products and
 * the category, and the callback gets the list afterwards.
 */
package ru.sytario.app.data

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.salomonbrys.kotson.fromJson
import com.yandex.metrica.YandexMetrica
import io.objectbox.TxCallback
import kotlin.concurrent.thread

class ProductsCallback(
	private val cat: Category,
	private val callback: (List<Product>, String) -> Unit
) : Function3<Request, Response, Result<Json, FuelError>, Unit> {

	override fun invoke(request: Request, response: Response, result: Result<Json, FuelError>) {
		thread {
			var (json, e) = result

			// A missing count, or a response without an object, falls back to 0, and a total of 0
			// later skips storing the products.
			val total = json?.obj()?.optInt("count", 0) ?: 0

			if (e != null) {
				YandexMetrica.reportEvent(
					"RequestProductsError", mapOf(
						"category" to cat.id,
						"error" to e.message,
						"status" to response.statusCode.toString()
					)
				)
				callback(
					emptyList(),
					Errors.PRODUCTS
				)
			} else if (json != null && json.obj().has("results")) {
				val jsonArr = json.obj().getJSONArray("results")
				val list =
					ApiDataClient.GSON.fromJson<List<Product>>(
						jsonArr.toString()
					)

				cat.productCount = total

				// Store products with their groups, then the category, in one transaction
				DataStackProvider.BOX.runInTxAsync(
					{
						if (total > 0) {
							// Walks jsonArr and list with the same index, relying on Gson keeping
							// the array order; the raw object is still needed to read each
							// product's groups.
							for (i in 0 until jsonArr.length()) {
								val product = list[i]

								val jsonObj =
									jsonArr.getJSONObject(i)

								val groups = jsonObj.optJSONArray("groups")

								DataStackProvider.productBox.attach(product)
								if (groups != null && groups.length() > 0) {
									val groupArr = ApiDataClient.GSON.fromJson(
										groups.toString(),
										Array<Group>::class.java
									)
									groupArr.iterator().forEach {
										// Each group is linked to its product by id before the
										// groups are stored.
										it.productId = list[i].id
									}
									DataStackProvider.groupBox.put(
										groupArr.toList()
									)
								}
								DataStackProvider.productBox.put(product)
							}

							cat.products.addAll(list)
						}

						DataStackProvider.categoryBox.put(cat)
					},
					// A failed write is reported with the products' error.
					TxCallback { _, error -> callback(list, if (error == null) "" else Errors.PRODUCTS) })
			}
		}
	}
}
