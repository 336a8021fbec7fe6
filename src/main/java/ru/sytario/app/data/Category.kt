/*
 * Persists a category tree with ObjectBox and fills it from JSON via Gson. The parent link is
 * stored as parentId, and catlist lists the categories whose parent is this one.
 */
package ru.sytario.app.data

import com.google.gson.annotations.SerializedName
import io.objectbox.BoxStore
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.TargetIdProperty
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne
import java.util.ArrayList

/**
 * The id is assignable, so ObjectBox keeps the id that arrives in the data instead of generating
 * one.
 */
@Entity
data class Category(@Id(assignable = true) var id:Long, @SerializedName("adv_cat_id") var advCatId:Long, @SerializedName("parent_id") var parentId:Long, var priority:Int, var productCount:Int, var name:String, var description:String) {

    /**
     * The no-argument constructor delegates to the primary one, so the init block still creates
     * the relations.
     */
    constructor() : this(0, 0, 0, 0, 0, "", "")

    /**
     * ObjectBox sets this store reference so the relation fields can load their targets.
     */
    @Transient @JvmField internal var __boxStore: BoxStore? = null
    /**
     * Not persisted, and lateinit, so reading it before it is assigned throws.
     */
    @Transient lateinit var children: ArrayList<Category>

    lateinit var products: ToMany<Product>

    @Backlink(to = "parent") lateinit var catlist: ToMany<Category>

    /**
     * This relation is backed by parentId, so a parent_id read from JSON also sets this link.
     */
    @TargetIdProperty("parentId") lateinit var parent: ToOne<Category>

    init {
        products = ToMany(this, Category_.products)
        catlist = ToMany(this, Category_.catlist)
        parent = ToOne(this, Category_.parent)
    }
}
