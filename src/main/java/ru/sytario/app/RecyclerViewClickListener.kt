/*
 * Click callbacks for list items, by position or by id, plus refresh.
 */
package ru.sytario.app

import android.view.View

interface RecyclerViewClickListener{
    fun onItemClick(view : View, position : Int)
    fun onItemClick(view: View, id : Long)
    fun refresh()
}
