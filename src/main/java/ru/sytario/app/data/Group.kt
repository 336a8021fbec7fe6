/*
 * ObjectBox entity for a group of videos that belongs to one product. Its id is assignable, so ids
 * from outside are kept as given. The videos list is a backlink, filled from each Video's group
 * relation rather than stored here.
 */
package ru.sytario.app.data

import com.google.gson.annotations.SerializedName
import io.objectbox.BoxStore
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

@Entity
data class Group (
    @Id(assignable = true) var id: Long = 0,
    @SerializedName("videos_count") var videosCount : Int = 0,
    var priority : Int = 0,
    var name: String = ""
){

    lateinit var product : ToOne<Product>;
    @Backlink(to = "group")
    lateinit var videos: ToMany<Video>;

    // Setting the id links the product relation instead of storing the value
    var productId: Long = 0
        set(item) {
            product.targetId = item
        }

    @Transient @JvmField var __boxStore: BoxStore? = null
    /**
     * The relations are built here, so product already exists whenever productId's setter runs.
     */
    init {
        product = ToOne(this, Group_.product)
        videos = ToMany(this, Group_.videos)
    }
}
