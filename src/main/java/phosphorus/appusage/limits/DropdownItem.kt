package phosphorus.appusage.limits

/**
 * One platform of the video limiter spinner; text is a VideoLimiter's name.
 */
data class DropdownItem(val text: String) {
    // The spinner shows an item by its toString.
    override fun toString() = text
}
