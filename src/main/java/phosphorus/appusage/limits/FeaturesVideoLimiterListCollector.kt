/*
 * Collects the Artemis video limiter list: with three or more entries it stores them in Features
 * and refreshes the stats and buttons for the current selection, and with fewer it inserts the
 * default limiters.
 */
package phosphorus.appusage.limits

import android.view.View
import android.widget.TextView
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.behavior.Utility
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import com.quadetra.boundrys.artemis.utility.TimeUtility
import kotlinx.coroutines.flow.FlowCollector
import phosphorus.appusage.R
import phosphorus.appusage.utils.UnitUtils

internal class FeaturesVideoLimiterListCollector(
    private val view: View,
    private val features: Features
) : FlowCollector<List<VideoLimiter>> {
    override suspend fun emit(value: List<VideoLimiter>) {


        // Looked up from the collector's view rather than read from features.duration, unlike the
        // other two texts.
        val durationText = view.findViewById<TextView>(R.id.app_detail_duration)


        if (value.size >= 3) {

            // Stored first, because the lookup below and buttonState both read the list through
            // Features.
            features.setVideoLimitsList(value.toMutableList())

            // Throws if the current selection, YouTube by default, is missing from the list.
            val limit = features.getVideoLimits().first { it.name == features.getCurrentlySelected() }

            durationText.text = UnitUtils.formatDuration(limit.duration ?: 0, features.context, false)
            features.videosWatched.text = limit.videoCount.toString()
            features.videoLimit.text = limit.limit.toString()
            features.buttonState(view)


        }else{
            // Seed the default video limiters
            Utility.buildVideoLimits(TimeUtility.getCurrentTimestampEpoch())
                .forEach {
                    Artemis.getInstance(features.context).service.insertVideoLimiter(it)
                }

        }
    }
}
