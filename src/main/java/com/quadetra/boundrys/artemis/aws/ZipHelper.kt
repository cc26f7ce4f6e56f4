/*
 * Bundles the files named by FileInfo records into one zip on the IO dispatcher, then deletes each
 * source file and its record. Records come from the caller, or from the repository when none are
 * passed. Files are read from the given directory, or from the app's files dir when none is given.
 * The result pairs the zip with the summed topic counts of the files actually added. It is null
 * when no listed file exists or any step throws.
 */
package com.quadetra.boundrys.artemis.aws

import android.content.Context
import com.quadetra.boundrys.artemis.ArtemisExt
import com.quadetra.boundrys.artemis.behavior.models.ZipObj
import com.quadetra.boundrys.artemis.lib.overlay.data.FileInfoEntity
import com.quadetra.boundrys.artemis.utility.record
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object ZipHelper {
    suspend fun createZipFile(
        context: Context,
        fileInfos: List<FileInfoEntity>? = null,
        testDirectory: File? = null,
    ): ZipObj? =
        withContext(Dispatchers.IO) {
            var zos: ZipOutputStream? = null

            try {
                // Get FileInfoRepository instance
                val repository = ArtemisExt.getInstance(context).fileInfoRepository

                // Get the files to be zipped
                val infos = fileInfos ?: repository.getAllFileInfo() ?: emptyList()

                val directory = testDirectory ?: context.filesDir

                // At least one listed file must exist, so no empty zip is written, and records
                // whose files are all missing stay in the database.
                if (infos.isNotEmpty() &&
                    infos.any { File(directory, it.fileName).exists() }
                ) {
                    val tempDir = File(directory, "temp_zip")
                    tempDir.mkdirs()

                    // Create the zip file
                    val type = infos.first().fileType
                    // The name joins the first record's file type with the current millisecond
                    // time.
                    val zipFile = File(directory, "${type}_files_${System.currentTimeMillis()}.zip")
                    zos = ZipOutputStream(FileOutputStream(zipFile))
                    var totalTopics = 0

                    // Add each file to the zip
                    for (fileInfo in infos) {
                        val sourceFile = File(directory, fileInfo.fileName)
                        if (sourceFile.exists()) {
                            val zipEntry = ZipEntry(fileInfo.fileName)
                            zos.putNextEntry(zipEntry)

                            // Copy the file content
                            FileInputStream(sourceFile).use { fis ->
                                fis.copyTo(zos!!, bufferSize = 1024)
                            }
                            // Only files that exist add to the count: records with 3 and 5 topics,
                            // where the second file is missing, give 3.
                            totalTopics += fileInfo.topicCount
                            zos.closeEntry()

                            // Delete the original file after adding to zip
                            sourceFile.delete()
                        }

                        // Delete the record from database regardless
                        repository.deleteFileInfo(fileInfo)
                    }

                    // Clean up temp directory
                    tempDir.deleteRecursively()
                    ZipObj(zipFile, totalTopics)
                } else {
                    null // No files to zip
                }
            } catch (e: Exception) {
                Timber.Forest.tag("UploadService").e(e, "Error creating zip file")
                e.record()
                null
            } finally {
                // Closing in finally writes the zip's end data and releases the stream on both the
                // success and error paths; zos stays null when no zip was started.
                zos?.close()
            }
        }
}
