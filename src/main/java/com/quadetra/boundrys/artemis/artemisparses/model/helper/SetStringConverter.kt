/*
 * Lets Room store a HashSet<String> column as JSON text through Gson, and rebuild the set on read.
 */
package com.quadetra.boundrys.artemis.artemisparses.model.helper

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SetStringConverter {
    private val gson = Gson()

    @TypeConverter
    fun fromSet(set: HashSet<String>?): String {
        return gson.toJson(set)
    }

    @TypeConverter
    fun toSet(data: String?): HashSet<String> {
        val type = object : TypeToken<HashSet<String>>() {}.type
        // Gson returns null for a null or JSON "null" column, so an empty set is returned instead.
        return gson.fromJson(data, type) ?: HashSet()
    }

}
