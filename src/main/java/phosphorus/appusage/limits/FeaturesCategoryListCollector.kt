/*
 * Collects the Artemis category list and sets the set/remove buttons of Features from it; an empty
 * list seeds the default video limiters instead.
 */
package phosphorus.appusage.limits

import android.view.View
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.behavior.Utility
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.utility.TimeUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class FeaturesCategoryListCollector(
    private val features: Features,
    private val view: View
) : FlowCollector<List<CategoryToBlock>> {
    override suspend fun emit(value: List<CategoryToBlock>) {
        if (value.isNotEmpty()) {
            // View updates are made on the main dispatcher, whatever context collect runs in.
            withContext(Dispatchers.Main){
                // A single enabled category enables remove and disables set.
                if (value.any{it.enabled}){
                    features.disableBtnSet(view)
                    features.enableBtnRemove(view)
                }else{
                    features.enableBtnSet(view)
                    features.disableBtnRemove(view)
                }
            }
        } else {
            // Seed the default video limiters
            Utility.buildVideoLimits(TimeUtility.getCurrentTimestampEpoch())
                .forEach {
                    Artemis.getInstance(features.context).service.insertVideoLimiter(it)
                }
        }
    }
}
