/*
 * Shows one category's subcategories as a vertical list, taking the category id from the launching
 * intent and loading that category from DataStackProvider.categoryBox. onCreate must run first: it
 * sets up the toolbar with a back arrow, fills the lateinit list fields that the other methods
 * use, and reports a screen-open event. The options menu adds a search view whose queries go to
 * SearchListener. The home arrow leaves through onBackPressed.
 */
package ru.sytario.app.activities

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.yandex.metrica.YandexMetrica

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.adapters.CategoryListAdapter
import ru.sytario.app.data.Category
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.SearchListener

class CategoryActivity: BaseActivity() {

    override fun onErrorOk() {
    }

    override fun onErrorCancel() {
    }


    /**
     * After a configuration change the adapter rebinds every row, so the rows are drawn again
     * under the new configuration. This relies on tableAdapter having been set in onCreate.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        tableAdapter.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Holds the filtered subcategory array that is handed to the adapter. It is assigned only when
     * a positive id arrives.
     */
    private lateinit var categories: Array<Category>
    private lateinit var tableView: RecyclerView
    private lateinit var tableAdapter: CategoryListAdapter
    private lateinit var tableLayout: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        val menuView = findViewById<FrameLayout>(R.id.menuFrame)
        // The menu frame from the layout stays hidden on this screen, because the home button here
        // goes back instead of opening a menu.
        menuView.visibility = View.INVISIBLE

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.arrow_back)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing "id" extra yields 0, which takes the else branch and leaves the screen at
        // once. For example, an intent with no extras gives id 0, and onBackPressed is called.
        val id = intent.getLongExtra("id", 0)
        if(id > 0){
            val category = DataStackProvider.categoryBox.get(id)
            toolbar.findViewById<TextView>(R.id.toolbarTitle).text = category.name
            // Only subcategories that contain products are listed
            categories = category.catlist.filter {
                it.productCount > 0
            }.toTypedArray()
            tableView = findViewById(R.id.tableView)
            tableLayout = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            tableView.layoutManager = tableLayout
            tableAdapter = CategoryListAdapter(categories, this)
            tableView.adapter = tableAdapter

            // The event parameter key is "1Screen", and its value is the category's name.
            YandexMetrica.reportEvent("Screen opened", mapOf("1Screen" to category.name))
        }else{
            onBackPressed()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val searchItem = menu.findItem(R.id.searchBar)
        val searchText = searchItem.actionView as SearchView
        searchText.queryHint = getString(R.string.action_search)
        // Color.WHITE is 0xFFFFFFFF, which is opaque white, and it covers the search plate's
        // default background.
        searchText.findViewById<View>(android.support.v7.appcompat.R.id.search_plate).setBackgroundColor(Color.WHITE)
        // Each query typed into the search field is handed to a SearchListener bound to this
        // activity.
        searchText.setOnQueryTextListener(SearchListener(this))

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar arrow arrives as android.R.id.home because home-as-up is enabled in
            // onCreate. It then behaves like the back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
