// Stand-in for Fuel 1.x's com.github.kittinunf.fuel.android.extension.responseJson (not served):
// hands on to the served fuel-json 2.3.1 responseJson and maps its FuelJson result to Json, so the
// handlers' (Request, Response, Result<Json, FuelError>) -> Unit types stay as written.
package com.github.kittinunf.fuel.android.extension

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.responseJson as fuelJsonResponseJson
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.map

fun Request.responseJson(handler: (Request, Response, Result<Json, FuelError>) -> Unit) =
    fuelJsonResponseJson { request, response, result -> handler(request, response, result.map { Json(it) }) }
