/*
 * Lets Room store a List<String> column as a single JSON text value through Gson, and read it
 * back.
 */
package com.quadetra.boundrys.artemis.artemisparses.model.helper

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ListStringConverter {
    private val gson = Gson()

    @TypeConverter
    fun fromList(list: List<String>?): String = gson.toJson(list)

    @TypeConverter
    fun fromString(value: String): List<String> {
        // The anonymous TypeToken keeps the String element type, which erasure would otherwise
        // lose.
        return gson.fromJson(value, object : TypeToken<List<String>>() {}.type)
    }
}
