/*
 * Drives the stats bar and the set/remove buttons of the limit screen from a list of VideoLimiter
 * entries and from the overlay-permission state. The video limiter collector stores the list
 * through setVideoLimitsList and refreshes the stats, and the category collector toggles the
 * buttons. The spinner listener records the chosen limiter, then refreshes the stats and the
 * buttons. Lookups use first by name, so they throw when the list lacks that name, including
 * before any list has arrived.
 */
package phosphorus.appusage.limits

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.button.MaterialButton
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import kotlinx.coroutines.launch
import phosphorus.appusage.R
import phosphorus.appusage.utils.UnitUtils
import timber.log.Timber

class Features(context: Context, view: View) {

    internal val context: Context = context

    /**
     * Bound once in init from the passed view; the video limiter collector writes videosWatched
     * and videoLimit directly.
     */
    lateinit var duration: TextView
    lateinit var videosWatched: TextView
    lateinit var videoLimit: TextView


    /**
     * Resolved once at construction and reused whenever the set button is enabled.
     */
    val enabledGreen = ContextCompat.getColor(context, R.color.green_dark)

    init {
        duration = view.findViewById(R.id.app_detail_duration)
        videosWatched = view.findViewById(R.id.app_detail_videos_watched)
        videoLimit = view.findViewById(R.id.textViewNumberPicker)
    }

    /**
     * Null until the spinner reports a selection; getCurrentlySelected and buttonState treat null
     * as the YouTube entry.
     */
    var currentlySelectedItem: VideoLimiter? = null

    private fun hideStatsViews(view:View){
        view.findViewById<TextView>(R.id.title4).visibility  = View.GONE
        view.findViewById<RelativeLayout>(R.id.first).visibility  = View.GONE
    }

    /**
     * Shown when overlays can't be drawn, and the set button is disabled along with them.
     */
    private fun showStatsViews(view:View){
        disableBtnSet(view)
        view.findViewById<TextView>(R.id.title4).visibility  = View.VISIBLE
        view.findViewById<RelativeLayout>(R.id.first).visibility  = View.VISIBLE
    }

    private fun setButtonTint(button: MaterialButton, tintColor: Int) {
        val colorStateList = ColorStateList.valueOf(tintColor)
        button.iconTint = colorStateList
    }

    /**
     * Fills the three stats texts from the limiter named selected, showing a null duration as 0;
     * e.g. videoCount 4 and limit 10 show as "4" and "10". Throws NoSuchElementException on an
     * empty list or an unknown name.
     */
    fun setUpStatsBar(selected: String? = PlatformViolations.youtube){
        val limit = getVideoLimits().first{it.name == selected}
        duration.text = UnitUtils.formatDuration(limit.duration ?: 0,context,false)
        videosWatched.text = limit.videoCount.toString()
        videoLimit.text = limit.limit.toString()
    }

    /**
     * Without overlay permission it shows the stats views, disables set and leaves remove as it
     * is; with permission it hides them, and an enabled limiter turns remove on and set off, a
     * disabled one the reverse.
     */
    fun buttonState(view:View){
        when(Settings.canDrawOverlays(view.context)){
            false->{
                showStatsViews(view)
            }
            true->{
                hideStatsViews(view)

                // The let block ends in Unit, which is non-null, so the elvis fallback below runs
                // only when currentlySelectedItem is null.
                currentlySelectedItem?.let {
                    if (it.enabled){
                        enableBtnRemove(view)
                        disableBtnSet(view)
                    }else{
                        disableBtnRemove(view)
                        enableBtnSet(view)
                    }
                }
                //No item selected yet: fall back to the YouTube limiter
                ?: getVideoLimits().first{it.name == PlatformViolations.youtube}
                    .let {
                    // This fallback updates only the remove button; the set button keeps its
                    // current state.
                    if (it.enabled)enableBtnRemove(view) else disableBtnRemove(view)
                }

            }
        }
    }

    /**
     * The four enable/disable helpers change text colour, icon tint and isEnabled together: grey
     * when disabled, red for remove and enabledGreen for set.
     */
    fun disableBtnRemove(view:View){
        val button= view.findViewById<MaterialButton>(R.id.btn_remove)
        button.setTextColor(Color.GRAY)
        setButtonTint(button,Color.GRAY)
        button.isEnabled = false
    }

    fun disableBtnSet(view:View){
        val button= view.findViewById<MaterialButton>(R.id.btn_set)
        button.setTextColor(Color.GRAY)
        setButtonTint(button,Color.GRAY)
        button.isEnabled = false
    }

    fun enableBtnRemove(view:View){
        val button= view.findViewById<MaterialButton>(R.id.btn_remove)
        button.setTextColor(Color.RED)
        setButtonTint(button,Color.RED)
        button.isEnabled = true
    }

    fun enableBtnSet(view:View){
        val button= view.findViewById<MaterialButton>(R.id.btn_set)
        button.setTextColor(enabledGreen)
        setButtonTint(button,enabledGreen)
        button.isEnabled = true
    }
    fun getCurrentlySelected():String{
        return if (currentlySelectedItem == null) PlatformViolations.youtube
        else currentlySelectedItem!!.name
    }

    /**
     * Looks up the entry of the selected limiter (YouTube until a spinner item has been chosen),
     * and throws if the list lacks it.
     */
    fun getSelectedLimiter():VideoLimiter {
        return getVideoLimits().first{it.name == getCurrentlySelected()}
    }

    /**
     * Starts empty, so lookups by name throw until setVideoLimitsList supplies a list.
     */
    private var videoLimits: List<VideoLimiter> = ArrayList<VideoLimiter>()

    fun getVideoLimits():List<VideoLimiter> {
        return videoLimits
    }

    fun getVideoLimitsList():List<VideoLimiter>{
        return videoLimits
    }
    fun setVideoLimitsList(limits: List<VideoLimiter>){
        videoLimits = limits
    }

    fun keywordLimiterPermission(view: View) {
        if (!Settings.canDrawOverlays(view.context)){
           showStatsViews(view)
        }else{
            hideStatsViews(view)
        }
    }

    /**
     * Enables both buttons in their active colours, whatever the limiter or permission state.
     */
    fun resetAllButtons(view:View){
        val btnRemove = view.findViewById<MaterialButton>(R.id.btn_remove)
        btnRemove.setTextColor(Color.RED)
        setButtonTint(btnRemove,Color.RED)
        btnRemove.isEnabled = true

        val btnSet = view.findViewById<MaterialButton>(R.id.btn_set)
        btnSet.setTextColor(enabledGreen)
        setButtonTint(btnSet,enabledGreen)
        btnSet.isEnabled = true

    }

    fun setupSpinnerListener(spinner: Spinner, mainView:View) {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Keeps first from throwing when the spinner fires before any limiter list has
                // been stored.
                if (getVideoLimits().isNotEmpty()){
                    // Items must be DropdownItem objects whose text matches a limiter name;
                    // otherwise the cast fails or first throws.
                    val selectedItem = parent.getItemAtPosition(position) as DropdownItem
                    val limit = getVideoLimits().first{it.name == selectedItem.text}
                    // Stored before the refresh calls so that buttonState reads the new selection.
                    currentlySelectedItem = limit
                    setUpStatsBar(selectedItem.text)
                    buttonState(mainView)
                    println(selectedItem)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    fun subscribeCategoriesToBlock(lifecycleScope:LifecycleCoroutineScope,view:View) {
        // Collection runs in the lifecycle scope and ends when that scope is cancelled; any
        // exception also ends it, and only its message is logged.
        lifecycleScope.launch {
            try {
                Artemis.getInstance(context).service.getAllCategories()
                    .collect(
                        FeaturesCategoryListCollector(this@Features, view)
                    )

            }catch (e:Exception){
                Timber.w(e.message)
            }

        }
    }
    // Updates the stats once the video limiter table holds at least three entries, otherwise seeds it
    fun subscribeVideoLimiter(lifecycleScope:LifecycleCoroutineScope, view:View)  {
        // Same pattern as the category subscription, with each list handled by
        // FeaturesVideoLimiterListCollector.
        lifecycleScope.launch {
            try {
                Artemis.getInstance(context).service
                    .getAllVideoLimiters()
                    .collect(FeaturesVideoLimiterListCollector(view,this@Features))
            } catch (e: Exception) {
                Timber.w(e.message)
            }

        }
    }
}
