/*
 * Selectable entry pairing a drawable icon and label with mutable checked state and code.
 */
package phosphorus.appusage.main

import androidx.annotation.DrawableRes

data class Option(
    @DrawableRes val iconResId: Int,
    val text: String,
    var isChecked: Boolean,
    var code:String
)
