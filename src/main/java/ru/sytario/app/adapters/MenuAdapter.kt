/*
 * Backs a side menu list whose first row is a logo, followed by one row per category and then one
 * row per fixed menu item. Tapping the logo or a category hides the menu view. A category tap also
 * reports an analytics event, starts loading that category and opens CategoryActivity once the
 * load reports no error.
 */
package ru.sytario.app.adapters

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.yandex.metrica.YandexMetrica

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.activities.CategoryActivity
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.Category
import ru.sytario.app.data.MenuItemData

class MenuAdapter(val menu: View, val categories: Array<Category>, private val menuItems: Array<MenuItemData>) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == 0) {
            // create a new logo view
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.logo_menu_cell, parent, false)
            return ViewHolder(v)
        } else {
            // create a new view
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_cell, parent, false)
            return ViewHolder(v)
        }
    }

    // Return the size of data set (invoked by the layout manager)
    override fun getItemCount() = categories.size + 1 + menuItems.size

    /**
     * Only the logo row gets type 0 and the logo layout; categories and menu items share the item
     * layout.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {

        // Offset of the first menu item row; with 3 categories, position 4 maps to menuItems[0].
        val i = categories.size + 1
        val view = holder.view

        if (pos == 0) {
            view.setOnClickListener{menu.visibility = View.INVISIBLE}
        } else if (pos > categories.size) {
            val title = view.findViewById<TextView>(R.id.menuItemTitle)
            title.text = menuItems[pos - i].name
            view.findViewById<ImageView>(R.id.menuIcon).setImageResource(menuItems[pos - i].icon)
            // A recycled category row would still load its old category on a tap.
            view.setOnClickListener(null)
        } else {
            val title = view.findViewById<TextView>(R.id.menuItemTitle)
            title.text = categories[pos - 1].name
            // pos is captured at bind time, so the id read on click belongs to the position this
            // row was last bound to.
            view.setOnClickListener {
                val id = categories[pos - 1].id
                YandexMetrica.reportEvent("Left menu", mapOf("name" to "Click"))
                // Loading and error display only happen when the menu view's context is a
                // BaseActivity; otherwise the cast failure is swallowed and the load still runs.
                try {
                    (menu.context as BaseActivity).loading(true)
                } catch (e: ClassCastException) {

                }
                ApiDataClient.loadCategory(id) { error ->
                    if (error.isEmpty()) {
                        val intent = Intent(menu.context, CategoryActivity::class.java)
                        intent.putExtra("id", id)
                        view.context.startActivity(intent)
                    } else {
                        try {
                            (menu.context as BaseActivity).showError(error, false)
                        } catch (e: ClassCastException) {

                        }
                    }
                }
                // Runs right after the request is started, so the menu hides before the load
                // callback arrives.
                menu.visibility = View.INVISIBLE
            }
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
