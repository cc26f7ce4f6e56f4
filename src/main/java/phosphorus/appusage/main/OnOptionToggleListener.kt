/*
 * Receives each option switch change from SocialMediaAdapter, after the option itself is updated.
 */
package phosphorus.appusage.main

interface OnOptionToggleListener {
    fun onOptionToggled(option: Option, isChecked: Boolean)
}
