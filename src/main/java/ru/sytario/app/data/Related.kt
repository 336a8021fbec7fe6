/*
 * Stores one related entry that Product.related points to; ObjectBox assigns its id.
 */
package ru.sytario.app.data

import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class Related(
    @Id var id: Long = 0,
    var name: String = "",
    var text: String = "",
    var thumbnail: String = ""
) {
    /**
     * Lateinit, so it must be set before the entity is put.
     */
    @Convert(converter = LinkConverter::class, dbType = String::class)
    lateinit var link: Link
}
