/*
 * Edits the restricted addresses, which are kept in preferences as one newline-joined string.
 * onCreate splits that string into urls and hands the same list object to the adapter. Adding from
 * the field or tapping a row changes that list in place, then save writes the whole list back and
 * redraws the rows.
 */
package phosphorus.appusage.urlrestriction

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.R
import phosphorus.appusage.settings.SharedPreferencesManager

/**
 * The list of restricted addresses, kept in the app's settings: the field's address is added, a tapped row is removed.
 */
class UrlRestrictionActivity : AppCompatActivity(), SimpleClickListener {
    private val adapter = UrlAdapter(this)
    private lateinit var urls: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_url_restriction)
        val stored = SharedPreferencesManager(this).preferences.getString(KEY_URLS, "")!!
        // Splitting an empty store gives one empty string, which the filter drops, so a first run
        // starts with no rows. For example, "a.com\nb.org" gives two rows.
        urls = ArrayList(stored.split("\n").filter { it.isNotEmpty() })
        // The adapter keeps this list object, so a change shows after a notify.
        adapter.updateData(urls)
        val list = findViewById<RecyclerView>(R.id.url_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val input = findViewById<EditText>(R.id.url_input)
        findViewById<View>(R.id.add_url).setOnClickListener {
            val url = input.text.toString().trim()
            // Blank or whitespace-only input is never stored, and the field is cleared in either
            // case.
            if (url.isNotEmpty()) {
                urls.add(url)
                save()
            }
            input.text.clear()
        }
    }

    override fun onClick(url: String) {
        // remove drops only the first equal entry. An address added twice keeps one row until it
        // is tapped again.
        urls.remove(url)
        save()
    }

    private fun save() {
        // apply writes in the background. The notify needs no new data because the adapter holds
        // this same urls list.
        SharedPreferencesManager(this).preferences.edit().putString(KEY_URLS, urls.joinToString("\n")).apply()
        adapter.notifyDataSetChanged()
    }

    companion object {
        private const val KEY_URLS = "restricted_urls"
    }
}
