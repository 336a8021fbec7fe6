/*
 * Callbacks for switching a player into and out of fullscreen.
 */
package ru.sytario.app

interface PlayerInterface {
    fun enterFullscreen()
    fun exitFullscreen()
}
