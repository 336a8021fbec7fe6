/*
 * ObjectBox entity for one slider entry; its link is stored as a String through LinkConverter and
 * must be set before it is read.
 */
package ru.sytario.app.data

import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class SliderItem(
    @Id(assignable = true)
    var id: Long,
    var title: String,
    var text: String,
    var thumbnail: String,
    var priority: Long
) {
    @Convert(converter = LinkConverter::class, dbType = String::class)
    lateinit var link: Link

}
