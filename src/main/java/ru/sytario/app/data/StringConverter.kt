package ru.sytario.app.data

import io.objectbox.converter.PropertyConverter

class StringConverter : PropertyConverter<List<String>, String> {
    override fun convertToDatabaseValue(entityProperty: List<String>?): String {
        // A null list is stored as an empty string.
        return entityProperty?.joinToString(separator = ",") ?: ""
    }

    override fun convertToEntityProperty(databaseValue: String?): List<String> {
        // An empty string reads back as an empty list. Values containing commas split into extra
        // items.
        return if (databaseValue.isNullOrEmpty()) emptyList() else databaseValue.split(",")
    }
}
