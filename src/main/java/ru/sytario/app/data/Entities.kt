/*
 * String constants naming content kinds, from category through player.
 */
package ru.sytario.app.data

object Entities {
    const val CATEGORY = "category";
    const val SUBCATEGORY = "subcategory";
    const val PRODUCT = "product";
    const val VIDEO = "video";
    const val GROUP = "group";
    const val PLAYER = "player";
}
