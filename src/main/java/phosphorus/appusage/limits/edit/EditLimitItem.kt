/*
 * Holds one editable limit entry and defines how entries sort.
 */
package phosphorus.appusage.limits.edit

import android.content.pm.ApplicationInfo

import java.util.Locale

class EditLimitItem(
    val name: String,
    val packageName: String,
    var limit: Long?,
    val applicationInfo: ApplicationInfo? = null
) :
    Comparable<EditLimitItem> {

    override fun compareTo(other: EditLimitItem): Int {
        // Items with applicationInfo sort before those without; otherwise names compare
        // upper-cased in the default locale, so "banana" comes after "Apple".
        return if ((applicationInfo == null) != (other.applicationInfo == null)) (if (applicationInfo == null) 1 else -1) else name.uppercase(Locale.getDefault())
            .compareTo(other.name.uppercase(Locale.getDefault()))
    }
}
