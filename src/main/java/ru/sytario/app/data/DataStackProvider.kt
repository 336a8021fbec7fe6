/*
 * Keeps one ObjectBox store for the app and hands out a box for each entity type, looked up on
 * every access. init must run first, because every box getter reads BOX. When hasReloadData is
 * set, init empties the cached content tables.
 */
package ru.sytario.app.data

import io.objectbox.Box
import io.objectbox.BoxStore

object DataStackProvider {
    /**
     * This is lateinit, so reading it or any box property before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var BOX: BoxStore;

    var hasReloadData = true

    val categoryBox : Box<Category>
        get() = BOX.boxFor(Category::class.java)

    val productBox : Box<Product>
        get() = BOX.boxFor(Product::class.java)
    val sliderBox : Box<Slider>
        get() = BOX.boxFor(Slider::class.java)

    val videoBox : Box<Video>
        get() = BOX.boxFor(Video::class.java)
    val groupBox : Box<Group>
        get() = BOX.boxFor(Group::class.java)
    val searchBox : Box<Search>
        get() = BOX.boxFor(Search::class.java)

    var searchId = 0L

    fun init(context: Any) {

        BOX = MyObjectBox.builder()
                .androidContext(context)
                .build();

        // Clear cached content so it is loaded again
        if (hasReloadData) {
            // Only these four boxes are emptied; slider and search data survive a reload.
            categoryBox.removeAll();
            productBox.removeAll();
            videoBox.removeAll();
            groupBox.removeAll();
        }
    }

}
