/*
 * Shows the products of one stored search in a grid and loads more pages from the API as the user
 * scrolls near the end. The current Search comes from DataStackProvider.searchBox using
 * DataStackProvider.searchId, both in onCreate and in updateSearch. lastCount, canUpdate, search
 * and products are shared by updateSearch, onCreate and the scroll listener's callback.
 * updateSearch uses tableView, so it can only run after onCreate has assigned it.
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
import ru.sytario.app.data.Search
import ru.sytario.app.data.SearchListener

class SearchResultActivity : BaseActivity() {
    /**
     * Number of products loaded so far; it is the offset of the next page request and the base of
     * the near-end check.
     */
    private var lastCount = 0
    /**
     * True only while the server reports more results and no page request is pending.
     */
    private var canUpdate = true

    private var products: ArrayList<Product> = ArrayList()
    private lateinit var search: Search

    private lateinit var tableLayout: RecyclerView.LayoutManager
    private lateinit var tableAdapter: ProductListAdapter

    private lateinit var tableView: RecyclerView


    /**
     * Reloads the current search and resets the counters, then gives the grid a new adapter over a
     * fresh list, so results from the previous search are not kept.
     */
    fun updateSearch() {
        search = DataStackProvider.searchBox.get(DataStackProvider.searchId)

        products = ArrayList()

        products.addAll(search.products)
        lastCount = products.size
        canUpdate = lastCount < search.count

        tableView.scrollToPosition(0)
        // Detaching first with true removes and recycles the old item views, so none are reused
        // for the new adapter.
        tableView.swapAdapter(null, true)

        tableAdapter = ProductListAdapter(this@SearchResultActivity, products)
        tableView.swapAdapter(tableAdapter, true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)

        val toolBar = findViewById(R.id.toolbar) as Toolbar
        toolBar.setNavigationIcon(R.drawable.arrow_back)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        val metrics = this.resources.displayMetrics
        val minWidth = resources.getDimension(R.dimen.product_card_width)
        // Counts how many card columns fit across the screen width minus a margin on each side, all
        // in pixels. For example, at density 1, (360 - 2*8) / 160 = 2.15, which floors to 2.
        var columnCount = Math.floor(((metrics.widthPixels - resources.getDimension(R.dimen.product_card_margin) * 2) / minWidth).toDouble()).toInt()

        // Keeps the grid between 2 and 6 columns; a computed 1 becomes 2 and 7 becomes 6.
        if (columnCount < 2) columnCount = 2 else if (columnCount > 6) columnCount = 6

        search = DataStackProvider.searchBox.get(DataStackProvider.searchId)

        val toolBarTitle = toolBar.findViewById(R.id.toolbarTitle) as TextView
        toolBarTitle.text = search.searchString

        products.addAll(search.products)
        lastCount = products.size

        tableView = findViewById(R.id.tableView) as RecyclerView
        tableLayout = GridLayoutManager(this, columnCount, LinearLayout.VERTICAL, false)
        tableView.layoutManager = tableLayout


        tableAdapter = ProductListAdapter(this@SearchResultActivity, products)
        tableView.adapter = tableAdapter

        // False when the first batch already covers the total, for example 12 loaded of 12.
        canUpdate = lastCount < search.count

        tableView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val lastPosition = (tableView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()

                        Log.d("SCROLL:", " " + lastPosition + " " + search.count + " " + lastCount + " " + canUpdate)

                        // Request the next page once the list is scrolled close to its end
                        if (canUpdate && lastCount > 0 && lastPosition > (lastCount - Limits.SHOW)) {
                            // Cleared before the call so later scroll events do not start a second
                            // request for the same offset; the callback sets it again.
                            canUpdate = false
                            // Remembers which search this request belongs to, so the callback can
                            // notice that updateSearch has replaced it.
                            val requested = search
                            ApiDataClient.search(search.searchString, lastCount, Limits.SHOW) { count, products ->
                                // A page of a search that updateSearch has replaced since is dropped.
                                if (requested !== search) return@search

                                val added = products.size
                                lastCount += added
                                // The total comes from the response, so it follows the server; an
                                // empty page leaves lastCount unchanged, so if it is still below
                                // count the next scroll asks for the same offset.
                                canUpdate = lastCount < count

                                if (added > 0) {
                                    // The page goes both into the stored Search's list and,
                                    // through swap, into the adapter.
                                    search.products.addAll(products)
                                    tableAdapter.swap(products)
                                }
                            }
                        }
                    }
                }
        )

        YandexMetrica.reportEvent("Screen opened", mapOf("Search" to search.searchString, "count" to products.size))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // The column count stays as computed in onCreate; only the adapter is refreshed and
        // redrawn.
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
            // Up clears every stored search before leaving the screen.
            DataStackProvider.searchBox.removeAll()
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
