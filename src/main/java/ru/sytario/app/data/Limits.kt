/*
 * Fixed counts for the load, show and playlist limits.
 */
package ru.sytario.app.data

object Limits {
    const val LOAD = 12;
    const val SHOW = 30;
    const val PLAYLIST = 50;
}
