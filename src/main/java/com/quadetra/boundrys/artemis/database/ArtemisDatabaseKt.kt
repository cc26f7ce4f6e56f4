package com.quadetra.boundrys.artemis.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_23_24 = object : Migration(23, 24) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this run without failing on a database that already has the table.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `last_usage_run` (
                `id` TEXT NOT NULL,
                `date` TEXT NOT NULL,
                PRIMARY KEY(`id`)
            )
            """.trimIndent()
        )
    }
}

val MIGRATION_24_25 = object : Migration(24, 25) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Only alter if 'appName' doesn't already exist
        if (!columnExists(db, "word_seen_table", "appName")) {
            db.execSQL(
                "ALTER TABLE word_seen_table ADD COLUMN appName TEXT"
            )
        }
    }
}

/**
 * Unlike the 24 to 25 step, this has no existence check, so it expects idPanelist to be absent;
 * SQLite rejects adding a duplicate column.
 */
val MIGRATION_26_27 = object : Migration(26, 27) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE word_seen_table ADD COLUMN idPanelist TEXT"
        )
    }
}

/**
 * Returns true when any column of tableName matches columnName ignoring case, so "APPNAME" matches
 * appName. An unknown table yields no rows and therefore false. The use block closes the cursor
 * even on the early return.
 */
fun columnExists(database: SupportSQLiteDatabase, tableName: String, columnName: String): Boolean {
    val cursor = database.query("PRAGMA table_info($tableName)")
    cursor.use {
        if (it.moveToFirst()) {
            do {
                val name = it.getString(it.getColumnIndexOrThrow("name"))
                if (name.equals(columnName, ignoreCase = true)) {
                    return true
                }
            } while (it.moveToNext())
        }
    }
    return false
}
