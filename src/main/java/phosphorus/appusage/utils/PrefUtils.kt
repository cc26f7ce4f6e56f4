/*
 * Each function opens a new SharedPreferencesManager on the given context, so the object keeps no
 * state and its calls need no order. Every key except the limit-reminders one is stored as a
 * boolean under the keys below.
 */
package phosphorus.appusage.utils

import android.content.Context
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import phosphorus.appusage.settings.SharedPreferencesManager

/**
 * The app's flags, in SharedPreferencesManager's store; the limit-reminders flag is the library's.
 */
object PrefUtils {
    private const val KEY_AGE_FLAGGED = "is_age_flagged"
    private const val KEY_AS_PROMO_SEEN = "as_promo_seen"
    private const val KEY_RATING_ANSWERED = "rating_answered"

    /**
     * Only ever writes false; nothing in this object reads the key back.
     */
    fun saveAgeFlagFalse(context: Context) {
        SharedPreferencesManager(context).savePreference(KEY_AGE_FLAGGED, false)
    }

    fun setLimitRemindersEnabled(context: Context, enabled: Boolean) {
        SharedPreferencesUtil.setLimitRemindersEnabled(context, enabled)
    }

    fun isLimitRemindersEnabled(context: Context): Boolean = SharedPreferencesUtil.isLimitRemindersEnabled(context)

    fun setASPromoSeen(context: Context, seen: Boolean) {
        SharedPreferencesManager(context).savePreference(KEY_AS_PROMO_SEEN, seen)
    }

    /**
     * Defaults to false, so the promo counts as unseen until setASPromoSeen stores true.
     */
    fun isASPromoSeen(context: Context): Boolean =
        SharedPreferencesManager(context).preferences.getBoolean(KEY_AS_PROMO_SEEN, false)

    /**
     * The rating prompt shows until either answer is saved. ratingAccepted and ratingDeclined
     * store the same true value, so which answer was given is not kept.
     */
    fun shouldShowRating(context: Context): Boolean =
        !SharedPreferencesManager(context).preferences.getBoolean(KEY_RATING_ANSWERED, false)

    fun ratingAccepted(context: Context) {
        SharedPreferencesManager(context).savePreference(KEY_RATING_ANSWERED, true)
    }

    fun ratingDeclined(context: Context) {
        SharedPreferencesManager(context).savePreference(KEY_RATING_ANSWERED, true)
    }
}
