/*
 * ObjectBox entity for a video parsed from snake_case JSON keys, linked to one Product and one
 * Group.
 */
package ru.sytario.app.data

import com.google.gson.annotations.SerializedName

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class Video(
    @Id(assignable = true)
    var id: Long,
    @SerializedName("content_id")
    var contentId: Long,
    @SerializedName("product_id")
    var productId: Long,
    @SerializedName("group_id")
    var groupId: Long,
    var duration: Long,
    var offset: Long,
    var name: String,
    var description: String,
    @SerializedName("content_provider")
    var contentProvider: String,
    @SerializedName("age_restrictions")
    var ageRestrictions: String,
    var thumbnail: String
) {
    @Transient @JvmField
    var __boxStore: BoxStore? = null

    lateinit var product: ToOne<Product>
    lateinit var group: ToOne<Group>


    /**
     * The constructor has already set productId and groupId, so they seed the targets; changing
     * either later does not update its ToOne.
     */
    init {
        product = ToOne(this, Video_.product)
        product.targetId = productId
        group = ToOne(this, Video_.group)
        group.targetId = groupId
    }
}
