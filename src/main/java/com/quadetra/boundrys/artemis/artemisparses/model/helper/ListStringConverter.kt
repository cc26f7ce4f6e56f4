package com.quadetra.boundrys.artemis.artemisparses.model.helper

import androidx.room.TypeConverter
import com.google.gson.Gson

object ListStringConverter {
    private val gson = Gson()

    @TypeConverter
    fun fromList(list: List<String>?): String = gson.toJson(list)

    @TypeConverter
    fun fromString(value: String): List<String> {
        // Splits on every comma, so an empty string gives a one-element list holding "".
        return value.split(",")
    }
}
