/*
 * Holds a menu entry's string id, its name and an integer icon value.
 */
package ru.sytario.app.data

data class MenuItemData (var id: String, var name : String, var icon: Int)
