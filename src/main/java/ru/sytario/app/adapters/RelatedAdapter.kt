/*
 * A RecyclerView adapter that shows related entries as cards sized to fit the screen. It loads
 * each thumbnail with Glide from a URL that has a density-dependent crop segment inserted. When a
 * card is tapped, it loads the target through ApiDataClient and then opens a product, category or
 * subcategory screen. The init block computes the crop segment and the card size once, and
 * onBindViewHolder applies them to every card.
 */
package ru.sytario.app.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import java.net.URL

import ru.sytario.app.BaseActivity
import ru.sytario.app.R
import ru.sytario.app.activities.CategoryActivity
import ru.sytario.app.activities.ProductActivity
import ru.sytario.app.activities.SubcategoryActivity
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.Crop
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.Related

class RelatedAdapter(val context:Context, private val related: Array<Related>) : RecyclerView.Adapter<RelatedAdapter.ViewHolder>() {
    var crop = ""
    var itemWidth = 0
    var itemHeight = 0

    /**
     * The crop segment depends on screen density: below 1.5 gives PR1, from 1.5 up to but not
     * including 3 gives PR2, and 3 or more gives PR3.
     */
    init {
        val density = context.resources.displayMetrics.density
        crop = if (density < 1.5) {
            Crop.PR1
        } else if (density < 3) {
            Crop.PR2
        } else {
            Crop.PR3
        }
        val margin = context.resources.getDimension(R.dimen.product_card_margin).toInt()
        // Screen width minus card margins, split into 2..6 columns
        val available = context.resources.displayMetrics.widthPixels - (margin * 6)
        // Example: with 1000 px available and a 300 px card width, floor gives 3 columns, so each
        // item is 333 px wide.
        val columns = Math.floor((available / context.resources.getDimension(R.dimen.product_card_width)).toDouble()).toInt()
        // The column count is clamped to the range 2 to 6, so a count of 1 becomes 2 and a count
        // of 9 becomes 6.
        itemWidth = available / (if (columns >= 2) if (columns <= 6) columns else 6 else 2)
        // The height is three quarters of the inner width plus the margins, but never less than
        // the card height. With itemWidth 333 and margin 10, integer math gives 273*3/4 = 204,
        // plus 60, so 264 px.
        itemHeight = Math.max(((itemWidth - (margin * 6)) * 3/4) + (margin * 6), (context.resources.getDimension(R.dimen.product_card_height).toInt()))
    }

    override fun getItemCount(): Int = related.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedAdapter.ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.product_card,
                    parent, false))

    override fun onBindViewHolder(holder: RelatedAdapter.ViewHolder, position: Int) {
        val view = holder.view
        // Layout params are set on every bind, so recycled views also take the computed size.
        view.layoutParams = FrameLayout.LayoutParams(itemWidth, itemHeight)
        val entry = related[position]
        val link = entry.link
        val image = view.findViewById(R.id.video_thumbnail) as ImageView
        // Thumbnails that do not start with "http" are treated as protocol-relative and get
        // "https:" prepended.
        val uri = URL(if (entry.thumbnail.indexOf("http") == 0) entry.thumbnail else "https:" + entry.thumbnail)
        val thumbnail = uri.protocol + "://" + uri.host + crop + uri.path
        Glide.with(view).load(thumbnail).into(image)
        view.findViewById<TextView>(R.id.product_name).text = entry.name
        view.findViewById<TextView>(R.id.product_age).text = link.ageRestrictions
        view.findViewById<TextView>(R.id.group_name).text = link.genres.joinToString(",")
        // The countries are joined with commas, and ", year" is appended only when there are
        // countries; with no countries the year stands alone, and a null year adds nothing.
        // Example: "RU,US, 2010".
        view.findViewById<TextView>(R.id.product_year).text = "${link.countries.joinToString(",")}${if (link.releaseYear == null) "" else if (link.countries.size > 0) ", " + link.releaseYear else link.releaseYear}"
        view.setOnClickListener {
            // If the context is not a BaseActivity, no loading indicator is shown.
            val activity = context as? BaseActivity
            activity?.loading(true)
            when (link.contentType) {
                "product" -> {
                    ApiDataClient.loadProduct(link.contentId, false) { _, error ->
                        activity?.loading(false)
                        // An empty error string means success; on failure only the indicator is
                        // hidden and nothing is opened.
                        if (error.length == 0) {
                            val intent = Intent(context, ProductActivity::class.java)
                            intent.putExtra("id", link.contentId)
                            // Inside a ProductActivity, the updated stack is passed on and the
                            // current screen is finished, so the new product replaces it.
                            if (context is ProductActivity) {
                                intent.putExtra("stack", context.updateStack())
                                context.finish()
                            }
                            context.startActivity(intent)
                        }
                    }
                }
                "category" -> {
                    ApiDataClient.loadCategory(link.contentId) { error ->
                        activity?.loading(false)
                        if (error.length == 0) {
                            val category = DataStackProvider.categoryBox[link.contentId]
                            // A category with a non-empty catlist opens CategoryActivity;
                            // otherwise SubcategoryActivity is opened.
                            val intent = if (category.catlist.size > 0)
                                Intent(view.context, CategoryActivity::class.java)
                            else
                                Intent(view.context, SubcategoryActivity::class.java)
                            intent.putExtra("id", category.id)
                            context.startActivity(intent)
                        }
                    }
                }
                "video" -> {
                    // Unlike the product branch, the product id comes from the callback rather
                    // than from contentId.
                    ApiDataClient.loadProductByVideo(link.contentId, false) { id, error ->
                        activity?.loading(false)
                        if (error.length == 0) {
                            val intent = Intent(context, ProductActivity::class.java)
                            intent.putExtra("id", id)
                            if (context is ProductActivity) {
                                intent.putExtra("stack", context.updateStack())
                                context.finish()
                            }
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
