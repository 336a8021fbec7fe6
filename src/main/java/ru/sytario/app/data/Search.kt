/*
 * Stores a search string with its count and links it to many products.
 */
package ru.sytario.app.data

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
data class Search(
        @Id var id: Long,
        var count: Int,
        var searchString: String
) {
    lateinit var products: ToMany<Product>
    @Transient @JvmField var __boxStore: BoxStore? = null
    /**
     * The relation is built here, so products can be filled before the search is first put.
     */
    init {
        products = ToMany(this, Search_.products)
    }
}
