package phosphorus.appusage.appdetail

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.LocalDate
import phosphorus.appusage.R
import phosphorus.appusage.model.Status
import phosphorus.appusage.stats.StatisticsListViewModel
import phosphorus.appusage.stats.adapter.StatsAdapter
import phosphorus.appusage.stats.timeRange.RangeType
import phosphorus.appusage.stats.timeRange.TimeRangeDecorator
import phosphorus.appusage.stats.timeRange.getTimeRangeArray
import phosphorus.appusage.utils.StatUtils

/**
 * The usage of one app (PACKAGE_NAME), with its launches and notifications, or of one category (CATEGORY, an
 * AppCategory name), over the range of RANGE_TYPE that holds DATE.
 */
class AppDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_detail)
        title = intent.getStringExtra(TITLE)
        val range = TimeRangeDecorator(RangeType.values()[intent.getIntExtra(RANGE_TYPE, 0)])
            .getDateRange(LocalDate.parse(intent.getStringExtra(DATE)))
        val packageName = intent.getStringExtra(PACKAGE_NAME)
        val categoryId = intent.getStringExtra(CATEGORY)?.let { AppCategory.valueOf(it).id }
        findViewById<TextView>(R.id.selected_date).text = range.text
        if (packageName != null) {
            val timeRange = getTimeRangeArray(range)
            val events = StatUtils.getUsageStatsManager(this).queryEvents(timeRange[0], timeRange[1])
            val detail = StatUtils.getAppItemList(events, packageName)
            findViewById<TextView>(R.id.launches_notifications).text =
                getString(R.string.launches_notifications, detail.launchCount, detail.notificationCount)
        }
        val adapter = StatsAdapter(null)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        ViewModelProvider(this).get(StatisticsListViewModel::class.java)
            .getUsage(range, packageName, categoryId).observe(this) {
                if (it.status == Status.SUCCESS) adapter.setData(this, it.data)
            }
    }

    companion object {
        const val TITLE = "TITLE"
        const val PACKAGE_NAME = "PACKAGE_NAME"
        const val CATEGORY = "CATEGORY"
        const val RANGE_TYPE = "RANGE_TYPE"
        const val DATE = "DATE"
    }
}
