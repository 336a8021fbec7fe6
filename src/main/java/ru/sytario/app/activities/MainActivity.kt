/*
 * Shows the top-level categories read from DataStackProvider.categoryBox, along with an overlay
 * menu (menuFrame) that MenuAdapter fills from the same category array. The toolbar's navigation
 * icon opens the overlay, and a click on the frame or the back key hides it. onBackPressed also
 * runs a two-press exit: the first press arms backstep and a three-second timer, and a second
 * press while armed clears EnterActivity.STARTED and ends the process. The search view in the
 * options menu forwards queries to SearchListener.
 */
package ru.sytario.app.activities

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import com.yandex.metrica.YandexMetrica

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.adapters.CategoryListAdapter
import ru.sytario.app.adapters.MenuAdapter
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.SearchListener

class MainActivity : BaseActivity() {

    /**
     * Kept as a field, unlike the other views, because onConfigurationChanged must reach it after
     * onCreate.
     */
    private lateinit var tableAdapter: CategoryListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.menu)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only categories that have subcategories or products are shown
        val data = DataStackProvider.categoryBox.query().filter { it.catlist.size > 0 || it.productCount > 0 }.build().find().toTypedArray()
        val tableView = findViewById<RecyclerView>(R.id.tableView)
        val tableLayout = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        tableView.layoutManager = tableLayout
        tableAdapter = CategoryListAdapter(data, this)
        tableView.adapter = tableAdapter

        val menuView = findViewById<FrameLayout>(R.id.menuFrame)
        val menuMenu = findViewById<RecyclerView>(R.id.menu)
        // The menu receives the same filtered array as the main list, so both show the same
        // categories.
        val menuAdapter = MenuAdapter(menuView, data, arrayOf())
        val menuLayout = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The menu starts hidden and is shown only from the home button in onOptionsItemSelected.
        menuView.visibility = View.INVISIBLE
        menuMenu.layoutManager = menuLayout
        menuMenu.adapter = menuAdapter
        // A click on the frame hides the menu overlay again.
        menuView.setOnClickListener {
            menuView.visibility = View.INVISIBLE
        }

        YandexMetrica.reportEvent("Screen opened", mapOf("Screen" to "Main"))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        tableAdapter.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val searchItem = menu.findItem(R.id.searchBar)
        val searchText = searchItem.actionView as SearchView
        searchText.queryHint = getString(R.string.action_search)
        // As in CategoryActivity, the search plate gets an opaque white background.
        searchText.findViewById<View>(android.support.v7.appcompat.R.id.search_plate).setBackgroundColor(Color.WHITE)
        searchText.setOnQueryTextListener(SearchListener(this))

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val menuView = findViewById<FrameLayout>(R.id.menuFrame)
                // On this screen the home button opens the menu overlay instead of going up, and
                // each opening is reported as an analytics event.
                menuView.visibility = View.VISIBLE
                YandexMetrica.reportEvent("Up menu", mapOf("Menu" to "Click"))
                true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * A value of 0 means no recent back press. A value of 1 means one press happened within the
     * last three seconds, so the next press exits.
     */
    private var backstep = 0
    override fun onBackPressed() {
        val menuView = findViewById<FrameLayout>(R.id.menuFrame)

        // Order matters here: an open menu is closed first, so a back press while the menu is
        // visible never counts toward exiting.
        when {
            menuView.visibility == View.VISIBLE -> {
                menuView.visibility = View.INVISIBLE
            }
            backstep == 1 -> {
                // Clearing STARTED makes the next EnterActivity launch load the configuration
                // again instead of only routing.
                EnterActivity.STARTED = false
                finishAffinity()
                // finishAffinity closes this task's activities, and System.exit(0) then ends the
                // process.
                System.exit(0)
            }
            else -> {
                Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show()
                backstep = 1
                // A second back press within three seconds exits the app
                object : CountDownTimer(3000, 3000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    override fun onFinish() {
                        backstep = 0
                    }

                }.start()
            }
        }
    }
}
