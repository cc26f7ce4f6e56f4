package phosphorus.appusage.limits

/**
 * One platform of the video limiter spinner; text is a VideoLimiter's name.
 */
data class DropdownItem(val text: String)
