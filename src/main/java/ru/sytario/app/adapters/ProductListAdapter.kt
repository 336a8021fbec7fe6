/*
 * A RecyclerView adapter for a grid of product cards. refresh runs from init and works out three
 * things from the display metrics and dimension resources: a crop path, a card width and a card
 * height. onBindViewHolder gives each card that size and rewrites the thumbnail URL with the crop
 * segment for Glide. It also fills in the name, age, genres and countries-and-year texts. A tap
 * shows loading, asks ApiDataClient for the product, and on an empty error string opens
 * ProductActivity with the product id; otherwise it shows the error.
 */
package ru.sytario.app.adapters

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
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
import ru.sytario.app.activities.ProductActivity
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.Crop
import ru.sytario.app.data.Product

class ProductListAdapter(private val context: BaseActivity, private val products: ArrayList<Product>): RecyclerView.Adapter<ProductListAdapter.ViewHolder>() {
    var crop: String = ""
    var itemWidth = 0
    var itemHeight = 0

    init {
        refresh()
    }

    /**
     * Public and re-runnable; the new sizes reach only cards bound after the call, since
     * onBindViewHolder reads itemWidth and itemHeight.
     */
    fun refresh() {
        val metrics = context.getResources().getDisplayMetrics()
        crop = when {
            metrics.density < 1.5 -> { Crop.PR1 }
            metrics.density < 3 -> { Crop.PR1 }
            else -> { Crop.PR1 }
        }

        // The card margin is counted twice, once for each side.
        val margin = context.resources.getDimension(R.dimen.product_card_margin).toInt() * 2
        val minItemWidth = context.resources.getDimension(R.dimen.product_card_width)
        val totalMetricsWidth = metrics.widthPixels - margin

        // Worked case: width 1080 and margin 2×8 give 1064; with a minimum card width of 300 this
        // is 3.55, floored to 3 columns.
        val floor = Math.floor((totalMetricsWidth / minItemWidth).toDouble())
        var numColumns = floor.toInt()
        // The column count is kept between 2 and 6 whatever the screen width.
        if (numColumns < 2)
            numColumns = 2
        if (numColumns > 6)
            numColumns = 6
        // Integer division, so in the example each card is 1064/3 = 354 pixels wide.
        itemWidth = (totalMetricsWidth / numColumns)
        // The height is three quarters of the width without margins, plus the margin, and never
        // less than product_card_height; in the example (354−16)×3/4+16 = 269.
        itemHeight = Math.max((itemWidth-margin)*3/4+margin, context.resources.getDimension(R.dimen.product_card_height).toInt())
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductListAdapter.ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.product_card, parent, false)

        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.view
        // Set on every bind so a recycled view always takes the current computed size.
        itemView.setLayoutParams(FrameLayout.LayoutParams(itemWidth, itemHeight))
        val product = products[position]
        product ?: return
        val productThumbnail = itemView.findViewById(R.id.video_thumbnail) as ImageView
        // Loads an image only when thumbnail is non-null, using the same "https:" prefixing and
        // crop insertion as the video thumbnails.
        product.thumbnail?.let { str ->
            var url = URL(if (str.indexOf("http") == 0) str else "https:$str")
            var newProductUrl = url.protocol + "://" + url.host + crop + url.path
            Glide.with(itemView).load(newProductUrl).into(productThumbnail)
        }
        val productName = itemView.findViewById<TextView>(R.id.product_name)
        productName.text = product.name
        val productAge = itemView.findViewById<TextView>(R.id.product_age)
        productAge.text = product.ageRestrictions
        val productGenre = itemView.findViewById<TextView>(R.id.group_name)
        productGenre.text = product.genres.joinToString(",")
        itemView.findViewById<TextView>(R.id.group_name).ellipsize = TextUtils.TruncateAt.END;
        val productYear = itemView.findViewById<TextView>(R.id.product_year)
        // Countries ["A","B"] with year Y give "A,B, Y"; no countries gives just "Y"; a null year
        // gives "A,B".
        productYear.text = product.countries.joinToString(",") + (product.releaseYear?.let { if (product.countries.size > 0) ", $it" else it} ?: "")
        itemView.findViewById<TextView>(R.id.product_year).ellipsize = TextUtils.TruncateAt.END;

        itemView.setOnClickListener {
            context.loading(true)
            // Success is an empty err string; data is not used here, because ProductActivity
            // receives only the id.
            ApiDataClient.loadProduct(product.id) { data, err ->
                if (err.isEmpty()) {
                    val intent = Intent(context, ProductActivity::class.java)
                    intent.putExtra("id", product.id)
                    context.startActivity(intent)
                } else {
                    context.showError(err, false)
                }
            }
        }
    }

    fun swap(data: List<Product>) {
        // The list changes and is notified on the UI thread, so swap can be called from a
        // background callback while the list is laid out.
        context.runOnUiThread {
            // New items go in at the old size, so existing positions stay valid and only the
            // appended range is announced.
            val last = products.size
            products.addAll(data)
            notifyItemRangeInserted(last, data.size)
        }
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view)
}
