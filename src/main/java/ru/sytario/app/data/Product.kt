/*
 * Describes a catalogue product that is stored in ObjectBox and filled from JSON by Gson, where
 * SerializedName maps snake_case keys onto the properties. Genres and countries are lists that are
 * saved as one string column each through StringConverter. The relations are built in init from
 * the generated Product_ metadata.
 */
package ru.sytario.app.data

import com.google.gson.annotations.SerializedName
import io.objectbox.BoxStore
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

/**
 * The id is assignable, so a put keeps the id read from JSON instead of ObjectBox choosing one.
 */
@Entity
data class Product(
    @Id(assignable = true) var id: Long = 0,
    @SerializedName("first_video_id") var firstVideoId: Long = 0L,
    var priority: Int = 0,
    @SerializedName("videos_count") var videosCount: Int = 0,
    var name: String = "",
    var description: String = "",
    var info: String = "",
    var slug: String = "",
    @Convert(converter = StringConverter::class, dbType = String::class)
    var genres: List<String> = listOf(),
    @Convert(converter = StringConverter::class, dbType = String::class)
    var countries: List<String> = listOf(),
    @SerializedName("release_year") var releaseYear: String = "",
    @SerializedName("age_restrictions") var ageRestrictions: String = "",
    @SerializedName("kinopoisk_rating") var kinopoiskRating: String = "",
    var thumbnail: String = ""
) {
    /**
     * This has no backlink, so the product itself stores these links.
     */
    lateinit var related: ToMany<Related>
    // Setting the id only retargets the video relation
    var videoId: Long = 0
        set(value) {
            video.targetId = value
        }
    /**
     * Backlinks hold no data here; they list the Video and Group objects whose product link points
     * at this product.
     */
    @Backlink(to = "product")
    lateinit var videos: ToMany<Video>
    @Backlink(to = "product")
    lateinit var grouplist: ToMany<Group>
    lateinit var video: ToOne<Video>
    /**
     * Transient, so neither Gson nor ObjectBox saves it; it holds the store that the relations
     * load through.
     */
    @Transient @JvmField var __boxStore: BoxStore? = null
    init {
        related = ToMany(this, Product_.related)
        videos = ToMany(this, Product_.videos)
        grouplist = ToMany(this, Product_.grouplist)
        video = ToOne(this, Product_.video)
    }
}
