/*
 * Plain JUnit tests, without Robolectric, for utilities: session merging, adjusting an outlying
 * last entry, the usage CSV export and duplicate detection by file hash. Files go into a temporary
 * directory made for each test instance.
 */
package com.quadetra.boundrys.artemis.utility

import com.quadetra.boundrys.artemis.behavior.SessionObject
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GeneralTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own directory.
     */
    private val dir = Files.createTempDirectory("general").toFile()

    @Test
    fun sessionsCloserThan200MillisecondsMerge() {
        val sessions = listOf(SessionObject(0, 1000), SessionObject(1100, 500), SessionObject(1800, 100), SessionObject(1850, 10))

        // Merged sessions keep the first start and add up the durations: 1000 + 500 = 1500, and
        // 100 + 10 = 110. (1800, 100) is not merged into the first session and starts the second.
        // A null list gives an empty list.
        assertEquals(listOf(SessionObject(0, 1500), SessionObject(1800, 110)), generateAppSessions(sessions))
        assertEquals(emptyList<SessionObject>(), generateAppSessions(null))
    }

    @Test
    fun onlyALastEntryAboveTheThresholdBecomesTheAverage() {
        // 500 is above 100, so it becomes the integer average of the others: (10 + 15) / 2 = 12.
        // 100 is not above the threshold and stays. A lone entry has nothing to average with and
        // stays too.
        assertEquals(listOf(10L, 15L, 12L), adjustLastEntryIfNeeded(mutableListOf(10, 15, 500), 100))
        assertEquals(listOf(10L, 100L), adjustLastEntryIfNeeded(mutableListOf(10, 100), 100))
        assertEquals(listOf(500L), adjustLastEntryIfNeeded(mutableListOf(500), 100))
    }

    @Test
    fun usageCsvKeepsTheHeaderOrderAndQuotesItsFields() {
        val file = File(dir, "usage.csv")
        val event = AppUsageEvents(
            "device", "com.app", 1500, 86_400_000, true, null, "US", "My \"App\", Pro", 1500, 2, 3, 500, 4, 0, 1, 100,
            100, 1, 0, 1500, 0.5, 1, mapOf(9 to 2), 200, listOf(SessionObject(0, 1500)), listOf("Main"), 0, "USER_APP"
        )

        // On success the written file itself is returned.
        assertEquals(file, writeAppUsageStatsToCsv(listOf(event), file))

        val (header, row) = file.readLines()
        val columns = header.split(",")
        // The first 29 columns follow usageHeaders exactly, while the last two may come in either
        // order.
        assertEquals(usageHeaders.split(","), columns.take(29))
        assertEquals(setOf("is_system_app", "total_notifications"), columns.drop(29).toSet())
        // Embedded quotes are doubled and the field is wrapped in quotes. Null values are written
        // as empty fields, and maps and lists as quoted JSON.
        val expected = mapOf(
            "app" to "\"My \"\"App\"\", Pro\"", "accessibility_on" to "", "first_install_time_millis" to "",
            "peak_usage_times" to "\"{\"\"9\"\":2}\"", "most_used_activities" to "\"[\"\"Main\"\"]\"",
            "session_length_distribution" to "\"[{\"\"sessionStartTime\"\":0,\"\"sessionDuration\"\":1500}]\"",
            "interaction_frequency" to "0.5", "total_notifications" to "0"
        )
        expected.forEach { (column, value) -> assertEquals(column, value, csvField(row, columns.indexOf(column))) }
        // An empty list returns null and leaves the earlier file untouched, still a header and one
        // row.
        assertNull(writeAppUsageStatsToCsv(emptyList(), file))
        assertEquals(2, file.readLines().size)
    }

    /** The field at [index] of a CSV row, quotes kept as written. */
    private fun csvField(row: String, index: Int): String {
        val fields = mutableListOf(StringBuilder())
        var quoted = false
        for (c in row) {
            // Each quote flips the state, so a doubled quote inside a quoted field flips twice and
            // the field stays quoted. Quotes are appended, not stripped.
            if (c == '"') quoted = !quoted
            // Only a comma outside quotes starts a new field.
            if (c == ',' && !quoted) fields.add(StringBuilder()) else fields.last().append(c)
        }
        return fields[index].toString()
    }

    @Test
    fun filesWithTheSameHashAreDuplicates() {
        val source = File(dir, "a.csv").apply { writeText("abc") }
        val copy = File(dir, "b.csv").apply { writeText("abc") }
        File(dir, "c.csv").writeText("abd")
        File(dir, "d.txt").writeText("abc")

        // The expected value is the lowercase hex SHA-256 digest of the bytes "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", getFileHash(source))
        // c.csv differs in content, and d.txt has the same content but another extension. The
        // source itself is not listed, which leaves only b.csv.
        assertEquals(listOf(copy), getDuplicateFiles(source))
        // A missing file has no hash and no duplicates.
        assertNull(getFileHash(File(dir, "missing.csv")))
        assertEquals(emptyList<File>(), getDuplicateFiles(File(dir, "missing.csv")))
    }
}
