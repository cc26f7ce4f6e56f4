/*
 * Reads a CSV asset into OverlayContent rows, skipping the first line as a header and mapping the
 * first three comma-separated fields to type, head and content.
 */
package com.quadetra.boundrys.artemis.lib.overlay

import android.content.Context

import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayContent

import java.io.BufferedReader
import java.io.InputStreamReader

class CsvFileReader(private val context: Context) {

    fun readOverlayContentFromCsv(filename: String): List<OverlayContent> {
        val overlayContentList = mutableListOf<OverlayContent>()
        try {
            val inputStream = context.assets.open(filename)
            val reader = BufferedReader(InputStreamReader(inputStream))

            // Skip the header row
            reader.readLine()

            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // This is a plain split that ignores quoting. For example, "tip,Title,Rest, more"
                // yields content "Rest" and drops the extra field. Lines with fewer than three
                // fields are skipped.
                val values = line!!.split(",")
                if (values.size >= 3) {
                    val overlayContent = OverlayContent(
                        type = values[0], // Type
                        head = values[1], // Header
                        content = values[2] // Description
                    )
                    overlayContentList.add(overlayContent)
                }
            }
            inputStream.close()
        } catch (e: Exception) {
            // Any failure, such as a missing asset, is printed and the rows read so far are
            // returned, so an empty list can mean either a missing file or an empty one.
            e.printStackTrace()
        }
        return overlayContentList
    }
}
