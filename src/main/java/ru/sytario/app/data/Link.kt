/*
 * Content metadata: genres, countries, release year, age rating and the linked content's id and
 * type. SerializedName maps the snake_case JSON keys.
 */
package ru.sytario.app.data

import com.google.gson.annotations.SerializedName

data class Link (
    var genres :ArrayList<String> = arrayListOf(),
    var countries: ArrayList<String> = arrayListOf(),
    @SerializedName("release_year") var releaseYear: String = "",
    @SerializedName("age_restrictions") var ageRestrictions: String = "",
    @SerializedName("content_id") var contentId: Long = 0,
    @SerializedName("content_type") var contentType: String = ""
)
