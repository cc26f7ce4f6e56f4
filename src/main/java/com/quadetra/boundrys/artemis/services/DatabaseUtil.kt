package com.quadetra.boundrys.artemis.services

import android.content.Context

import java.io.File

object DatabaseUtil {

  /**
   * Returns the size (in MB) of the database file named dbName
   * in the app's databases directory.
   */
  @Throws(Exception::class)
  fun getRoomDatabaseSizeInMB(context: Context, dbName: String): Double {
    val filesDir = context.filesDir.absolutePath
    // Derives the sibling databases directory. Example: /data/user/0/pkg/files becomes
    // /data/user/0/pkg/databases.
    val dbParentDir = filesDir.replace("files", "databases")

    val dbFile = File("$dbParentDir/$dbName")
    // A missing file throws rather than reporting a size of 0.
    if (!dbFile.exists()) {
      throw Exception("${dbFile.absolutePath} doesn't exist")
    }

    // 1048576 = 1024 * 1024, so the result is in mebibytes.
    return dbFile.length() / 1048576.0
  }
}
