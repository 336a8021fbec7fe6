/*
 * Shows the products of one category in a grid and loads more of them from the API as the user
 * scrolls near the end. The category is found in DataStackProvider.categoryBox by the "id" intent
 * extra. Without a positive id the screen is closed at once. The grid's column count is set by
 * refreshLayout both at creation and on each configuration change. lastCount and canUpdate carry
 * the paging state between the scroll listener and the API callback.
 */
package ru.sytario.app.activities

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.yandex.metrica.YandexMetrica

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.adapters.ProductListAdapter
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.Limits
import ru.sytario.app.data.Product
import ru.sytario.app.data.SearchListener

class SubcategoryActivity : BaseActivity() {
    /**
     * Products loaded so far; it is used as the offset of the next page request.
     */
    private var lastCount = 0
    /**
     * True only while products remain to load and no request is pending.
     */
    private var canUpdate = true

    private var products: ArrayList<Product> = ArrayList()

    private lateinit var tableLayout: RecyclerView.LayoutManager
    private lateinit var tableAdapter: ProductListAdapter

    private lateinit var tableView: RecyclerView


    /**
     * Recomputes the column count for the current width and installs a new grid manager. It runs
     * again on a configuration change, so a rotation changes the columns. Widths are in pixels; at
     * density 1, (360 - 2*8) / 160 floors to 2, and the result is kept between 2 and 6.
     */
    fun refreshLayout() {
        val metrics = this.resources.displayMetrics
        val minWidth = resources.getDimension(R.dimen.product_card_width)
        var columnCount = Math.floor(((metrics.widthPixels - resources.getDimension(R.dimen.product_card_margin) * 2) / minWidth).toDouble()).toInt()

        if (columnCount < 2) columnCount = 2 else if (columnCount > 6) columnCount = 6

        tableLayout = GridLayoutManager(this, columnCount, LinearLayout.VERTICAL, false)
        tableView.layoutManager = tableLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)

        val toolBar = findViewById(R.id.toolbar) as Toolbar
        toolBar.setNavigationIcon(R.drawable.arrow_back)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra gives 0, which takes the else branch below.
        val subCategoryId = intent.getLongExtra("id", 0)

        if (subCategoryId > 0) {
            val subcategory = DataStackProvider.categoryBox.get(subCategoryId)

            val toolBarTitle = toolBar.findViewById(R.id.toolbarTitle) as TextView
            toolBarTitle.text = subcategory.name

            products.addAll(subcategory.products)
            lastCount = products.size
            // For example 20 loaded of 55 leaves paging on, and 55 of 55 turns it off.
            canUpdate = lastCount < subcategory.productCount

            tableView = findViewById(R.id.tableView) as RecyclerView
            // tableView must be assigned before this, because refreshLayout sets its layout
            // manager.
            refreshLayout()

            tableAdapter = ProductListAdapter(this@SubcategoryActivity, products)
            tableView.adapter = tableAdapter

            tableView.addOnScrollListener(
                    object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // The cast holds because refreshLayout always installs a
                            // GridLayoutManager.
                            val lastPosition = (tableView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()

                            Log.d("SCROLL:", " " + lastPosition + " " + subcategory.productCount + " " + lastCount + " " + canUpdate)

                            // Request the next page once the list is scrolled close to its end
                            if (canUpdate && lastCount > 0 && lastPosition > (lastCount - Limits.SHOW)) {
                                // Blocks more requests until the callback below runs.
                                canUpdate = false
                                // Asks for Limits.SHOW products of this subcategory starting at
                                // offset lastCount.
                                ApiDataClient.loadProducts(subcategory, lastCount, Limits.SHOW) { products, error ->
                                    val added = products.size
                                    lastCount += added
                                    // The limit is the subcategory's productCount, not a count
                                    // from the response.
                                    canUpdate = lastCount < subcategory.productCount

                                    if (added > 0) {
                                        // New rows are handed to the adapter only when the page
                                        // was not empty.
                                        tableAdapter.swap(products)
                                    }
                                }
                            }
                        }
                    }
            )

            YandexMetrica.reportEvent("Screen opened", mapOf("2Screen" to subcategory.name))
        } else {
            // No valid category id, so the screen is left without building the list.
            onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // The layout is rebuilt before the adapter is refreshed, so the redraw uses the new column
        // count.
        refreshLayout()
        tableAdapter.refresh()
        tableAdapter.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val searchView = menu.findItem(R.id.searchBar).actionView as SearchView
        searchView.queryHint = getString(R.string.action_search)
        (searchView.findViewById(android.support.v7.appcompat.R.id.search_plate) as View).setBackgroundColor(Color.WHITE)
        searchView.setOnQueryTextListener(SearchListener(this))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up simply goes back.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
