package ru.sytario.app.data

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.salomonbrys.kotson.fromJson
import com.yandex.metrica.YandexMetrica
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Fuel response handler that loads one video; v holds the current video and is replaced by the
 * parsed one on success.
 */
internal class VideoHandler(val id: Long, val sendError:Boolean, val callback: (Video, String) -> Unit, val v: Ref.ObjectRef<Video?>) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        // Parsing, the database write and the callback all run on a new thread, never on the
        // caller's thread.
        thread {
            val (d, error) = result
            if (error != null) {
                YandexMetrica.reportEvent("RequestVideoError", mapOf("video" to id, "error" to error.message, "status" to response.statusCode.toString()))
                // Passes whatever v already holds, so v.element must be set before the request
                // when sendError is true.
                if(sendError) callback(v.element!!, "error_video")
            } else {
                // A successful response with a null body fires no callback.
                if (d != null) {
                    v.element = ApiDataClient.GSON.fromJson<Video>(d)
                    DataStackProvider.videoBox.put(v.element!!)
                    callback(v.element!!, "")
                }
            }
        }
    }
}
