// Stand-in for Fuel 1.x's com.github.kittinunf.fuel.android.core.Json (not served): wraps the served
// fuel-json 2.3.1 FuelJson, with the obj() and array() the app's handlers call.
package com.github.kittinunf.fuel.android.core

import com.github.kittinunf.fuel.json.FuelJson
import org.json.JSONArray
import org.json.JSONObject

class Json(private val json: FuelJson) {

    fun obj(): JSONObject = json.obj()

    fun array(): JSONArray = json.array()
}
