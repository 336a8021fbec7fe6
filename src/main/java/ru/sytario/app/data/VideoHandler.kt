package ru.sytario.app.data

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.salomonbrys.kotson.fromJson
import com.yandex.metrica.YandexMetrica
import kotlin.concurrent.thread

/**
 * Fuel response handler that loads one video; video holds the current video and is replaced by
 * the parsed one on success.
 */
internal class VideoHandler(val id: Long, val sendError:Boolean, val callback: (Video, String) -> Unit, var video: Video) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        // Parsing, the database write and the callback all run on a new thread, never on the
        // caller's thread.
        thread {
            val (body, error) = result
            if (error != null) {
                YandexMetrica.reportEvent("RequestVideoError", mapOf("video" to id, "error" to error.message, "status" to response.statusCode.toString()))
                // Passes whatever video already holds: the stored video or a blank one with this id.
                if(sendError) callback(video, Errors.VIDEO)
            } else {
                // A successful response with a null body fires no callback.
                if (body != null) {
                    video = ApiDataClient.GSON.fromJson<Video>(body)
                    DataStackProvider.videoBox.put(video)
                    callback(video, "")
                }
            }
        }
    }
}
