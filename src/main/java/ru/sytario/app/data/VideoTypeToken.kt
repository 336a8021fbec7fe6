/*
 * Subclasses Gson's TypeToken so the Video type is kept for deserialization.
 */
package ru.sytario.app.data

import com.google.gson.reflect.TypeToken

class VideoTypeToken : TypeToken<Video>()
