/*
 * Lets ObjectBox store a Link as a Gson JSON string. A null column reads back as an empty Link,
 * and a null Link is written as an empty string.
 */
package ru.sytario.app.data

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import io.objectbox.converter.PropertyConverter

class LinkConverter : PropertyConverter<Link, String> {
    override fun convertToEntityProperty(databaseValue: String?): Link {
        return if (databaseValue != null)
            Gson().fromJson<Link>(databaseValue)
        else
            Link()
    }

    override fun convertToDatabaseValue(entityProperty: Link?): String {
        return if (entityProperty != null) Gson().toJson(entityProperty, Link::class.java) else ""
    }
}
