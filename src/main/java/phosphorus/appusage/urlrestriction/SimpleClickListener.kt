package phosphorus.appusage.urlrestriction

/**
 * Hears a tap on a row of UrlAdapter, with the row's address.
 */
interface SimpleClickListener {
    fun onClick(url: String)
}
