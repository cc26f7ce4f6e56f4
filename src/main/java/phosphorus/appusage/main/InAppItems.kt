package phosphorus.appusage.main

import androidx.annotation.DrawableRes

/**
 * One app (or the content blocker) of the in-app blocking screen, with its toggles; apk is its package.
 */
data class InAppItems(
    @DrawableRes val iconResId: Int,
    var title: String,
    val apk: String,
    val options: List<Option>
)
