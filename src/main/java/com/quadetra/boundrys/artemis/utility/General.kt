package com.quadetra.boundrys.artemis.utility

import android.accessibilityservice.AccessibilityService
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.behavior.SessionObject
import com.quadetra.boundrys.artemis.behavior.removeCommas
import com.quadetra.boundrys.artemis.services.TouchAccessibilityService
import com.quadetra.boundrys.artemis.services.WeeklyAppUsageDataReceiver
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import timber.log.Timber

/**
 * Writes a list of [AppUsageEvents] entries to a CSV file.
 *
 * This function generates a CSV file using the provided [appUsageStatsList] and writes it to the
 * specified [file]. It includes predefined headers and appends any additional headers found in
 * the [AppUsageEvents] data. The function converts various data types (including lists and maps)
 * into a string format suitable for CSV files.
 *
 * @param appUsageStatsList The list of app usage events to write to the file.
 * @param file The file to which the CSV data will be written.
 * @return The file containing the CSV data, or null if no data was written.
 */
fun writeAppUsageStatsToCsv(appUsageStatsList: List<AppUsageEvents>, file: File): File? {
    var fileWriter: FileWriter? = null

    try {
        // The empty check comes before the FileWriter is opened, so an empty list leaves any
        // existing file untouched instead of truncating it.
        if(appUsageStatsList.isEmpty()) {
            Timber.tag("CSV").d("No app usage stats to write.")
            return null
        }
        fileWriter = FileWriter(file)
        val gson = Gson() // Initialize Gson for object serialization

        // Define predefined headers
        val predefinedHeaders = usageHeaders.trim().split(",")

        // Headers derived from the AppUsageEvents properties that are not predefined
        val newHeaders = AppUsageEvents::class.memberProperties
            .map { it.name.replace("([a-z])([A-Z]+)".toRegex(), "$1_$2").lowercase() }
            .filter { it !in predefinedHeaders }

        // Combine predefined headers and new headers
        val headerStrings = predefinedHeaders + newHeaders

        fileWriter.append(headerStrings.joinToString(",")).append("\n")
        Timber.tag("CSV").d("Headers written: ${headerStrings.joinToString(",")}")

        // Write Data Rows
        appUsageStatsList.forEach { event ->
            val values = mutableListOf<String>()

            // Create a map to hold property names and their values
            val eventMap = mutableMapOf<String, String>()

            // Keys use the same camelCase to snake_case regex as the header list, so both must
            // change together or values stop landing in their columns. Example:
            // totalUsageTimeMillis becomes total_usage_time_millis.
            AppUsageEvents::class.memberProperties.forEach { property ->
                property.isAccessible = true
                val value = property.get(event)

                val stringValue = when (value) {
                    is String -> {
                        // Embedded quotes are doubled, and the field is wrapped in quotes only
                        // when it holds a comma, newline or quote.
                        val sanitizedValue = value.replace("\"", "\"\"")
                        if (sanitizedValue.contains(",") || sanitizedValue.contains("\n") || sanitizedValue.contains("\"")) {
                            "\"$sanitizedValue\""
                        } else {
                            sanitizedValue
                        }
                    }
                    is Number, is Boolean -> value.toString()
                    is List<*>, is Map<*, *> -> {
                        // Serialize lists and maps as JSON strings
                        val jsonString = gson.toJson(value).replace("\"", "\"\"")
                        "\"$jsonString\""
                    }
                    // A null property and a missing property both produce an empty field.
                    null -> ""
                    else -> value.toString().replace("\"", "\"\"")
                }

                // Add the value to the map with the property name as the key
                eventMap[property.name.replace("([a-z])([A-Z]+)".toRegex(), "$1_$2").lowercase()] = stringValue
            }

            // Build the row based on the headerStrings order
            headerStrings.forEach { header ->
                val value = eventMap[header] ?: ""
                // A header with no matching property, such as a predefined name absent from
                // AppUsageEvents, yields an empty field so every row keeps the header's column
                // count.
                values.add(value)
            }

            fileWriter.append(values.joinToString(",")).append("\n")
            Timber.tag("CSV").d("Written row: ${values.joinToString(",")}")
        }

        // Ensure that all data is written to the file
        fileWriter.flush()
        Timber.tag("CSV").d("File writing completed successfully. ${file.name}")
    } catch (e: IOException) {
        Timber.tag("CSV").e(e, "Error writing CSV file.")
        e.printStackTrace()
        return null
    } finally {
        try {
            fileWriter?.close()
        } catch (e: IOException) {
            Timber.tag("CSV").e(e, "Error closing file writer.")
            e.printStackTrace()
        }
    }
    return file
}

/**
 * Converts a byte to its corresponding two-digit hexadecimal string representation.
 *
 * @param byte The byte value to be converted.
 * @return A [CharSequence] containing the two-digit hexadecimal string representation of the byte,
 *         where lowercase letters are used for hexadecimal characters.
 */
private fun byteToHex(byte: Byte): CharSequence {
    // Negative bytes are formatted as unsigned, so -1 gives "ff" and 10 gives "0a". Each byte
    // always takes two characters.
    return String.format("%02x", byte)
}

/**
 * Retrieves the names of the assets in the root asset directory that start with [folderPath].
 *
 * If [folderPath] is null or listing the assets fails, an empty list is returned.
 *
 * @param context The Android context to access the asset manager.
 * @param folderPath The prefix that the asset names must start with.
 * @return A list of matching asset names, or null if the asset manager returned no asset list.
 */
fun getAllFilesFromAssets(context: Context, folderPath: String?): List<String>? {
    val assetManager = context.assets
    val filesList = mutableListOf<String>()
    try {
        // A null folderPath, or an IOException, yields an empty list. Null comes back only when
        // the asset manager returns no list.
        if (folderPath != null) {
            // Only the root asset directory is listed and filtered by name prefix; subfolders are
            // not entered. Example: "logs" matches both "logs" and "logs_old".
            return listAssetsInFolder(assetManager, folderPath)
        }
    } catch (e: IOException) {
        e.record()
        e.printStackTrace()
    }

    return filesList
}

/**
 * Returns a map of all installed applications on the device and their corresponding classifications.
 * The classifications are "VISIBLE_SYSTEM_APP", "NON_VISIBLE_SYSTEM_APP", or "USER_APP".
 * @param packageManager [PackageManager] instance
 * @return A [Map] of application package names and their classifications.
 */
fun classifySystemApps(packageManager: PackageManager): Map<String, String> {
    // Get the list of installed applications on the device
    val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
    val systemApps = mutableMapOf<String, String>()

    // Loop through each package to classify it
    for (packageInfo in packages) {
        val packageName = packageInfo.packageName

        // Classify the package based on its visibility and type
        when {
            // The combined check must stay first, since the next branch matches every system app.
            isSystemApp(packageManager, packageName) && isVisibleToUser(packageManager, packageName) -> {
                systemApps[packageName] = "VISIBLE_SYSTEM_APP"
            }
            isSystemApp(packageManager, packageName) -> {
                systemApps[packageName] = "NON_VISIBLE_SYSTEM_APP"
            }
            else -> {
                // Packages that isSystemApp cannot find also land here, because it returns false
                // on NameNotFoundException.
                systemApps[packageName] = "USER_APP"
            }
        }
    }

    return systemApps
}

/**
 * Lists all assets within a specified folder.
 *
 * This function accesses the AssetManager and retrieves a list of asset names
 * that start with the specified folder path. It is useful for fetching
 * resources from the application's asset directory.
 *
 * @param assetManager The [AssetManager] instance to access assets.
 * @param folderPath The path of the folder from which to list assets.
 * @return A list of asset names within the specified folder, or null if the input asset list is null.
 */
private fun listAssetsInFolder(assetManager: AssetManager, folderPath: String): List<String>? {
    val assetList = assetManager.list("")
    return assetList?.filter { assetName -> assetName.startsWith(folderPath) }
}

/**
 * Generates a list of application sessions based on a list of [SessionObject]s.
 *
 * This function takes a list of session objects and merges consecutive sessions whose
 * gap (from the end of the previous session to the start of the next) is less than
 * 200 milliseconds. It returns a new list of [SessionObject]s with the merged sessions.
 *
 * @param appStatList A list of [SessionObject]s representing individual app sessions.
 * @return A list of merged [SessionObject]s where consecutive sessions are combined.
 */
fun generateAppSessions(appStatList: List<SessionObject>?): List<SessionObject> {
    val sessionList = mutableListOf<SessionObject>()
        appStatList?.forEach {
            if (sessionList.isEmpty()) {
                sessionList.add(it)
            } else {
                val previousSession = sessionList.last()
                // The gap is measured from the end of the last kept session, which may already be
                // merged. Any gap under 200 ms merges, including a negative gap from overlap.
                // Merging adds durations rather than taking the span. Example: (start 0, 1000 ms)
                // then (start 1100, 500 ms) gives (0, 1500); with the second starting at 900 it
                // also gives (0, 1500), not the 1400 ms span.
                if (it.sessionStartTime - (previousSession.sessionStartTime + previousSession.sessionDuration) < 200) {
                    // The merged entry is built from the start time and summed duration only. Each
                    // session is compared only with the last kept one, so input must be ordered by
                    // start time for neighbours to merge.
                    sessionList[sessionList.lastIndex] = SessionObject(
                        previousSession.sessionStartTime,
                        previousSession.sessionDuration + it.sessionDuration
                    )

                } else {
                    sessionList.add(it)
                }
            }
        }
    return sessionList
}

fun getDuplicateFiles(file: File): List<File> {
    val duplicates = mutableListOf<File>()
    // If the source cannot be hashed, no duplicates are reported.
    val fileHash = getFileHash(file) ?: return emptyList()

    // A path with no parent directory has no siblings to compare.
    val directory = file.parentFile ?: return emptyList()

    // Only .csv files beside the source are compared, and every one is hashed in full. The source
    // file itself is excluded by File equality.
    directory.listFiles()?.filter { it.name.endsWith(".csv") }?.forEach { candidate ->
        if (candidate != file && fileHash == getFileHash(candidate)) {
            duplicates.add(candidate)
        }
    }

    return duplicates
}

fun getFileHash(file: File): String? {
    return try {
        if (!file.exists()) return null

        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { fis ->
            val byteArray = ByteArray(1024)
            var bytesRead: Int
            // Reading in 1 KB chunks keeps memory flat regardless of file size.
            while (fis.read(byteArray).also { bytesRead = it } != -1) {
                digest.update(byteArray, 0, bytesRead)
            }
        }
        // SHA-256 yields 32 bytes, so the result is a 64-character lowercase hex string.
        digest.digest().joinToString("") { byteToHex(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Retrieves the user-visible name of an application based on its package name and activity class name.
 *
 * This function queries the PackageManager to get the label of the specified activity. If the activity
 * is found, the name is returned; otherwise, the original class name is returned.
 *
 * @param context The context from which to access the package manager.
 * @param packageName The package name of the application.
 * @param className The class name of the activity whose label is being queried.
 * @return The user-visible name of the activity or the original class name if the activity is not found.
 */
fun getActivityNameFromClassName(context: Context, packageName: String, className: String): String {
    val packageManager = context.packageManager
    // Any exception, not only a missing activity, falls back to the class name.
    return try {
        val activityInfo = packageManager.getActivityInfo(android.content.ComponentName(packageName, className), 0)
        activityInfo.loadLabel(packageManager).toString()
    } catch (e: Exception) {
        // If the activity is not found, return the original class name
        className
    }
}

/**
 * Retrieves the application name based on its package name.
 *
 * This function queries the PackageManager to get the label of the application specified
 * by its package name. If the application is found, the name is returned with commas removed;
 * otherwise, the original package name is returned.
 *
 * @param context The context from which to access the package manager.
 * @param packageName The package name of the application.
 * @return The name of the application or the original package name if the application is not found.
 */
fun getAppNameFromPackage(context: Context, packageName: String): String {
    val packageManager = context.packageManager
    var appName: String
    return try {
        val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
        appName = applicationInfo.loadLabel(packageManager).toString()
        // Commas are stripped so the label cannot split a CSV column. The fallback package name
        // needs no stripping, since package names cannot contain commas.
        removeCommas(appName)
    } catch (e: Exception) {
        // If the application is not found, return the original package name
        packageName
    }
}

/**
 * Checks if the app has usage stats permission.
 *
 * This function queries the AppOpsManager to determine if the app
 * has been granted permission to access usage statistics.
 *
 * @param context The context used to access system services.
 * @return True if usage stats permission is granted, false otherwise.
 */
fun hasUsageStatsPermission(context: Context): Boolean {
    val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    val mode = appOpsManager.checkOpNoThrow(
        AppOpsManager.OPSTR_GET_USAGE_STATS,
        Process.myUid(),
        context.packageName
    )
    // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not granted.
    return mode == AppOpsManager.MODE_ALLOWED
}

/**
 * Checks if a specified app is visible to the user.
 *
 * This function checks if a launch intent is available for the given package name,
 * indicating that the app is visible to the user.
 *
 * @param packageManager [PackageManager] instance to query package information.
 * @param packageName The package name of the app to check.
 * @return `true` if the app is visible to the user, `false` otherwise.
 */
fun isVisibleToUser(packageManager: PackageManager, packageName: String): Boolean {
    // Check if there's a launch intent for the package
    return packageManager.getLaunchIntentForPackage(packageName) != null
}


/**
 * Generic method to check if any accessibility service is enabled.
 *
 * This function retrieves the current enabled accessibility services setting and checks if
 * any of its colon-separated entries equals (ignoring case) the "package/class" component name of
 * the provided [service] class.
 *
 * @param context The context used to access system services.
 * @param service The class of the accessibility service to check.
 * @return True if the specified accessibility service is enabled, false otherwise.
 */
fun isAccessibilityServiceEnabled(context: Context, service: Class<out AccessibilityService>): Boolean {
    val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    // The setting is null when no accessibility service is enabled, which is treated as disabled.
    val enabledServices = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    ) ?: return false

    // Enabled services are stored as one colon-separated string, so each entry is checked on its
    // own.
    val colonSplitter = TextUtils.SimpleStringSplitter(':')
    colonSplitter.setString(enabledServices)

    while (colonSplitter.hasNext()) {
        if (colonSplitter.next().equals(ComponentName(context, service).flattenToString(), ignoreCase = true)) {
            return true
        }
    }
    return false
}

/**
 * Checks whether notifications are allowed, through [NotificationManagerCompat] on every Android
 * version.
 */
fun isNotificationPermissionGranted(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()

}

/**
 * Returns `true` if the specified [packageName] corresponds to a system app,
 * including both system and updated system apps; otherwise, `false`.
 */
fun isSystemApp(packageManager: PackageManager, packageName: String): Boolean {
    return try {
        val appInfo = packageManager.getApplicationInfo(packageName, 0)
        (appInfo.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0 || // System app
                (appInfo.flags and android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 // Updated system app
    } catch (_: PackageManager.NameNotFoundException) {
        false // Package not found
    }
}

/**
 * Checks if internet is connected.
 *
 * This function retrieves the active network and checks if it has the specified transport type
 * (WiFi or Cellular). It returns a boolean indicating whether the device is connected to the internet.
 *
 * @param context The context used to access system services.
 * @return True if the device is connected to the internet, false otherwise.
 */
fun isConnected(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the capabilities are null, so neither branch matches and false is
    // returned. Transports other than Wi-Fi and cellular also return false.
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    return when {
        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> {
            TouchAccessibilityService.isNetworkConnected().postValue(true)
            Timber.tag("Internet").d("NetworkCapabilities.TRANSPORT_WIFI")
            true
        }

        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> {
            TouchAccessibilityService.isNetworkConnected().postValue(true)
            Timber.tag("Internet").d("NetworkCapabilities.TRANSPORT_WIFI")
            true
        }

        else -> {
            TouchAccessibilityService.isNetworkConnected().postValue(false)
            false
        }
    }
}

/**
 * The connectivity queries run on the Default dispatcher. postValue is used because it may be
 * called off the main thread.
 */
suspend fun isConnectedAsync(context: Context): Boolean = withContext(Dispatchers.Default) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val network: Network? = connectivityManager.activeNetwork
    if (connectivityManager.activeNetwork == null) {
        TouchAccessibilityService.isNetworkConnected().postValue(false)
        return@withContext false
    }

    val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
    if (connectivityManager.getNetworkCapabilities(network) == null) {
        TouchAccessibilityService.isNetworkConnected().postValue(false)
        return@withContext false
    }

    return@withContext when {
        // The non-null assertion relies on the null check just above.
        capabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
            TouchAccessibilityService.isNetworkConnected().postValue(true)
            true
        }
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
            TouchAccessibilityService.isNetworkConnected().postValue(true)
            true
        }
        else -> {
            TouchAccessibilityService.isNetworkConnected().postValue(false)
            false
        }
    }
}

/**
 * Hides the soft keyboard for the window that contains [view].
 */
fun Context.hideKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun appExistsInDictionary(packageName: String, appDictionary: Map<String, Boolean>): Boolean {
    // An absent package and one mapped to false both return false.
    return appDictionary.getOrDefault(packageName, false)
}

/**
 * Returns a list of app usage events for the previous calendar day.
 * @param context The context of the calling component.
 * @return A [List] of [AppUsageEvents] objects.
 */
fun getAppUsageStatsForDay(context: Context) : List<AppUsageEvents> {

    val usageStatsManager =
        context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
    // Fields are set after moving back a day, so start is local midnight of yesterday. Example: at
    // Tuesday 14:00 the range is Monday 00:00:00.000 to Monday 23:59:59.999.
    val calendar = Calendar.getInstance().apply {
        time = Date()
        add(Calendar.DAY_OF_YEAR, -1) // Subtract one day to get yesterday's date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    val startTime = calendar.timeInMillis

    // Calculate end time for yesterday
    calendar.apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }
    // Only the time fields change, so the end stays on the same calendar day as the start.
    val endTime = calendar.timeInMillis

    Timber.d("Start time: $startTime")
    Timber.d("End time: $endTime")

    // Query usage events for yesterday
    val usageEvents = usageStatsManager.queryEvents(startTime, endTime)
    return Artemis.getInstance(context).service.appUsageEvents(usageEvents,startTime,endTime, context, false)
}


/**
 * Checks if the accessibility service is enabled.
 *
 * This function checks the system secure settings to determine if a fixed accessibility service is enabled.
 * It searches for the service name in the enabled accessibility services list.
 *
 * @param context The context used to access system services.
 * @return True if the accessibility service is enabled, false otherwise.
 */
fun isAccessServiceEnabled(context: Context): Boolean {
    val accessibilityEnabled = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    )
    // This is a substring test against a fixed component name, so a longer name that contains it
    // also matches.
    val myService =
        context.packageName + "/" + "phosphorus.appusage.utils.MyAccessibilityService"

    // A null setting means no accessibility service is enabled.
    return accessibilityEnabled != null && accessibilityEnabled.contains(myService)
}

/**
 * Executes the provided block of code silently, catching any exceptions that occur.
 */
fun silence(body: () -> Unit) {
    // Only Exception is caught; Errors still propagate.
    try {
        body()
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

fun silenceWithReturn(body: () -> Unit): Boolean {
    // Returns true only when the body completes without throwing an Exception.
    return try {
        body()
        true
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        false
    }
}

/**
 * Records the current exception to Firebase Crashlytics.
 */
fun Exception.record() {
    // A failure inside Crashlytics itself is swallowed, so recording never throws to the caller.
    try {
        FirebaseCrashlytics.getInstance().recordException(this)
    } catch (_: Exception) {
    }

}

/**
 * Adjusts the last entry of a list if it exceeds a specified threshold.
 *
 * This function modifies the last element of the input list based on the provided threshold.
 * If the last element is greater than the threshold, it replaces it with the average of the
 * preceding elements. The function returns the original list with the last element potentially adjusted.
 *
 * @param usageTimes The list of Long values to be adjusted.
 * @param threshold The threshold value that determines if the last entry should be modified.
 * @return The adjusted list with the last entry updated if it exceeded the threshold,
 *         or the original list if no adjustment was necessary.
 */
fun adjustLastEntryIfNeeded(usageTimes: MutableList<Long>, threshold: Long): List<Long> {
    // Check if the list is not empty and has more than one entry
    if (usageTimes.isNotEmpty() && usageTimes.size > 1) {
        // Get the last entry
        val lastEntryIndex = usageTimes.lastIndex
        // The list passed in is changed in place and also returned. Example: [10, 20, 500] with
        // threshold 100 becomes [10, 20, 15]; [10, 15, 500] becomes [10, 15, 12] because the
        // average is truncated.
        val lastEntry = usageTimes[lastEntryIndex]

        // Check if the last entry is greater than the threshold
        if (lastEntry > threshold) {
            // Calculate the average of all entries up to the second-to-last entry
            val averageExcludingLast = usageTimes.take(lastEntryIndex).average()
            // Replace the last entry with the average
            usageTimes[lastEntryIndex] = averageExcludingLast.toLong()
        }
    }
    return usageTimes // Return the adjusted list
}

fun resetAlarms(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, WeeklyAppUsageDataReceiver::class.java)
    // cancel only matches a PendingIntent equal to the one used when scheduling, meaning the same
    // request code 0 and the same receiver intent. Changing either leaves the scheduled alarm in
    // place.
    val pendingIntent =
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    alarmManager.cancel(pendingIntent)
}

/**
 * The order here fixes the leading CSV columns. Each entry must equal the snake_case form of an
 * AppUsageEvents property to be filled. Properties not listed are appended after these columns in
 * reflection order. Only the whole string is trimmed, so entries must not have spaces around
 * commas.
 */
const val usageHeaders =
    "id_device,app,apk,total_usage_time_millis,first_install_time_millis,last_update_time_millis,time_date,app_launch_count,notifications_on,accessibility_on," +
            "country_code,anomalies_detected,average_background_duration," +
            "average_session_duration,average_time_between_sessions,configuration_change_count,inactive_session_count," +
            "interaction_frequency,most_used_activities,peak_usage_times," +
            "possible_crashes,screen_on_app_use_correlation_count,screen_on_time_while_in_foreground," +
            "screen_unlock_correlation_count,session_count,session_length_distribution,total_background_time," +
            "total_foreground_time,user_interaction_count"
