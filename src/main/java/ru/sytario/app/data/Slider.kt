/*
 * ObjectBox entity for a slider, keyed by an id the code can set, holding a to-many relation to
 * its SliderItem entries and a category id.
 */
package ru.sytario.app.data

import com.google.gson.annotations.SerializedName

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
data class Slider(
    @SerializedName("id")
    @Id(assignable = true)
    var id: Long
) {
    @Transient @JvmField
    var __boxStore: BoxStore? = null

    @JvmField var items: MutableList<SliderItem> = ToMany(this, Slider_.items)
    var categoryId: Long = 0
}
