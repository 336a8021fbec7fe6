/*
 * Submitting a non-empty query logs an analytics event, turns on the activity's loading state and
 * calls ApiDataClient.search with the query, 0 and 60. If the callback reports a positive total,
 * the products go into a new Search, which replaces any stored search in
 * DataStackProvider.searchBox. Its id is kept in searchId. Then, on the UI thread, the current
 * SearchResultActivity refreshes or a new one opens. With no results a toast is shown instead.
 */
package ru.sytario.app.data

import android.content.Intent
import android.support.v7.widget.SearchView
import android.widget.Toast

import com.yandex.metrica.YandexMetrica

import ru.sytario.app.BaseActivity
import ru.sytario.app.Main
import ru.sytario.app.R
import ru.sytario.app.activities.SearchResultActivity

class SearchListener(private val activity: BaseActivity): SearchView.OnQueryTextListener {
    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }

    /**
     * Returning false on every path leaves the SearchView's default submit handling in place.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null or empty query does nothing: no event, no loading state, no request.
        if (query != null && query.isNotEmpty()) {
            YandexMetrica.reportEvent("Up menu", mapOf("Search" to "Start", "data" to query))
            // Each callback branch turns loading off again, so the indicator never stays on after
            // a reply.
            activity.loading(true)
            ApiDataClient.search(query, 0, 60) { total, products ->
                if (total > 0) {
                    val search = Search(0, total, query)
                    search.products.addAll(products)
                    // Only the latest search result is kept
                    if (DataStackProvider.searchId > 0) {
                        DataStackProvider.searchBox.removeAll()
                    }
                    // The id returned by put makes a later search find searchId above zero and
                    // clear the box first.
                    DataStackProvider.searchId = DataStackProvider.searchBox.put(search)
                    activity.runOnUiThread {
                        activity.loading(false)
                        // Already on the results screen, it refreshes in place rather than
                        // stacking a second copy.
                        if (activity is SearchResultActivity) {
                            activity.updateSearch()
                        } else {
                            val intent = Intent(Main.applicationContext, SearchResultActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }
                } else {
                    activity.runOnUiThread {
                        Toast.makeText(
                            Main.applicationContext,
                            Main.applicationContext.resources.getText(R.string.no_search_results),
                            Toast.LENGTH_SHORT
                        ).show()
                        activity.loading(false)
                    }
                }
            }
        }
        return false
    }
}
