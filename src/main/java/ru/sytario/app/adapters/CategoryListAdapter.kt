/*
 * Fills a vertical list with one row per category, each showing the category name, a horizontal
 * strip of its products and a more button. The constructor works out how many product cards fit
 * across the screen. Each bind enables the button only when the strip holds at least that many
 * products. Pressing it shows loading, reports an analytics event and asks ApiDataClient to load
 * the category, opening the next activity only when the callback's error string is empty.
 */
package ru.sytario.app.adapters

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.yandex.metrica.YandexMetrica

import kotlin.math.min

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.activities.CategoryActivity
import ru.sytario.app.activities.SubcategoryActivity
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.Category
import ru.sytario.app.data.Limits
import ru.sytario.app.data.Product

class CategoryListAdapter(private val cats: Array<Category>, val context: BaseActivity) : RecyclerView.Adapter<CategoryListAdapter.ViewHolder>()  {

    /**
     * Clamped to 2..6 in init; a category needs at least this many products in its strip for the
     * more button to be enabled.
     */
    var cardsPerScreen: Int = 2 // Max Product Page Length

    init {
        val freeMargines = context.resources.getDimension(R.dimen.product_card_margin).toInt() * 2
        val productWidth = context.resources.getDimension(R.dimen.product_card_width)
        // Screen width minus two card margins, divided by card width and floored: with 1080 px
        // width, 16 px margin and 300 px card width, (1080 - 32) / 300 = 3.49 gives 3.
        cardsPerScreen = Math.floor(((context.resources.displayMetrics.widthPixels - freeMargines) / productWidth).toDouble()).toInt()
        if (cardsPerScreen < 2) {
            cardsPerScreen = 2
        }
        if (cardsPerScreen > 6) {
            cardsPerScreen = 6
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.category_layout, parent, false)

        return ViewHolder(v)
    }

    // Return the size of data set (invoked by the layout manager)
    override fun getItemCount() = cats.size

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // - get current category
        // - transform category products into input array
        // - output clean array of products
        // - bind related view with single fling recycler adapter
        // - check whether there are no actual list and disable more button

        val view = holder.view
        val category = cats[position]

        val products = ArrayList<Product>()

        val count = min (category.products.size, Limits.LOAD)
        // Takes the last count products in reverse order: products a, b, c, d with a limit of 3
        // become d, c, b. Null entries are dropped next, so the strip may hold fewer than count
        // items.
        val slice = category.products.toTypedArray().reversedArray().sliceArray(0 until count)
        slice.forEach { product -> if (product != null) products.add(product) }

        val list = view.findViewById<RecyclerView>(R.id.productView)
        val related_title = view.findViewById<TextView>(R.id.related_title)
        val morebtn = view.findViewById<Button>(R.id.moreBtn)

        related_title.text = category.name

        if (products.size >= cardsPerScreen) {
            morebtn.isEnabled = true
            morebtn.setOnClickListener {
                context.loading(true)
                YandexMetrica.reportEvent("Button pressed", mapOf("More" to category.name, "id" to category.id))
                // Categories with an empty catlist request 60 products, others Limits.LOAD; the
                // same catlist check then picks SubcategoryActivity or CategoryActivity.
                ApiDataClient.loadCategory(category.id, if (category.catlist.size == 0) 60 else Limits.LOAD ) {
                    if (it.isNotEmpty()) {
                        context.showError(it, false)
                    } else {
                        val intent = if (category.catlist.size > 0) {
                            Intent(view.context, CategoryActivity::class.java)
                            } else {
                            Intent(view.context, SubcategoryActivity::class.java)
                            }
                        intent.putExtra("id", category.id)
                        context.startActivity(intent)
                    }
            }
        }
        } else {
            // The listener from an earlier bind of this holder stays attached, but a disabled
            // button does not fire it.
            morebtn.isEnabled = false
        }

        // Inside with(view) a bare context resolves to the view's context, so the adapter's own
        // BaseActivity has to be named through this@CategoryListAdapter.
        with(view) {
            list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = ProductListAdapter(this@CategoryListAdapter.context, products)
        }

    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

}
