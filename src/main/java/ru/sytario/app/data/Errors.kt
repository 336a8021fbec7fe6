/*
 * String constants naming error kinds in one place; note that CONFIG's value is error_auth.
 */
package ru.sytario.app.data

object Errors {
    const val MAIN = "error_content";
    const val PRODUCTS = "error_products";
    const val PRODUCT = "error_product";
    const val VIDEO = "error_video";
    const val CONFIG = "error_auth";
    const val CONNECT = "error_connect";
    const val UNKNOWN = "error_connect_unknown";
    const val SEARCH = "error_search";
    const val GROUP = "error_group";
    const val UPDATE = "error_update";
}
