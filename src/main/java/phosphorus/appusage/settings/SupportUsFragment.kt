/*
 * Shows a bottom sheet that offers either a rating prompt or report and share actions, depending
 * on a stored preference. Tapping yes asks the Play review manager for review info, then launches
 * the in-app review flow on the host activity. When that flow finishes, the acceptance is stored,
 * analytics are logged and the sheet closes. Declining stores the refusal and closes the sheet.
 * Report opens a mail composer, and share opens a chooser with a store link.
 */
package phosphorus.appusage.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics

import phosphorus.appusage.R
import phosphorus.appusage.databinding.FragmentSupportUsBinding
import phosphorus.appusage.utils.PrefUtils
import phosphorus.appusage.utils.UnitUtils

class SupportUsFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentSupportUsBinding

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = FragmentSupportUsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Exactly one of the two containers is visible, so the rating prompt and the report/share
        // actions never appear together.
        updateRatingVisibility()

        // Created once per view and handed to the yes handler, so requesting and launching the
        // review use the same manager.
        val manager = ReviewManagerFactory.create(requireContext())

        binding.ratingNo.setOnClickListener { onRatingDeclined() }
        binding.ratingYes.setOnClickListener { onRatingYesClicked(manager) }

        binding.report.setOnClickListener { onReportClicked() }
        binding.share.setOnClickListener { onShareClicked() }
    }

    private fun updateRatingVisibility() {
        if (PrefUtils.shouldShowRating(requireContext())) {
            binding.ratingContainer.visibility = View.VISIBLE
            binding.reportShareContainer.visibility = View.GONE
        } else {
            binding.ratingContainer.visibility = View.GONE
            binding.reportShareContainer.visibility = View.VISIBLE
        }
    }

    private fun onRatingYesClicked(manager: ReviewManager) {
        // The request is asynchronous; its outcome is handled in onReviewRequestComplete.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { onReviewRequestComplete(manager, request) }
    }

    private fun onReviewRequestComplete(manager: ReviewManager, request: Task<ReviewInfo>) {
        if (request.isSuccessful) {
            val reviewInfo = request.result

            // The activity can be null if the fragment detached before the task completed; then
            // nothing happens and the sheet is left as is.
            val activity = activity
            if (activity != null) {
                // A finishing activity cannot host the review flow, so the sheet is dismissed
                // instead.
                if (!activity.isFinishing) {
                    val flow = manager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener { onReviewFlowFinished(activity, flow) }
                } else {
                    dismissAllowingStateLoss()
                }
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The flow's success is never checked, so acceptance is recorded whenever the listener fires.
     */
    private fun onReviewFlowFinished(activity: FragmentActivity, flow: Task<Void>) {
        PrefUtils.ratingAccepted(activity)
        logLike(activity, true)
        // The state-loss variant is used because this runs from an async callback that may arrive
        // after the fragment's state was saved.
        dismissAllowingStateLoss()
    }

    private fun onRatingDeclined() {
        PrefUtils.ratingDeclined(requireContext())
        dismissAllowingStateLoss()
    }

    private fun onReportClicked() {
        sendReportEmail()
    }

    private fun onShareClicked() {
        shareApp()
    }

    private fun shareApp() {
        UnitUtils.logEvent("Share app", requireContext())
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.share_digitox_with_your_friends))
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + requireContext().packageName)

        // Logged before the chooser opens, so the event counts opened choosers, not completed
        // shares.
        logShare(requireContext(), true)
        startActivity(Intent.createChooser(sharingIntent,
                getString(R.string.share_digitox_with_your_friends)))
    }

    private fun sendReportEmail() {
        val email = "support@app.example"
        val subject = "Digitox"
        // Uri.encode percent-escapes the subject so that spaces or symbols cannot break the mailto
        // query.
        val uriText = "mailto:$email?subject=" + Uri.encode(subject)
        val uri = Uri.parse(uriText)

        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = uri
        // If no app handles a mailto SENDTO intent, the exception is swallowed and the tap does
        // nothing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No email app installed
        }
    }

    /**
     * Skips logging once the fragment is detached; isAccepted is sent as the string "true" or
     * "false".
     */
    fun logLike(context: Context, isAccepted: Boolean = true) {
        if (!isAdded) {
            return
        }

        val analytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("app_like_value", isAccepted.toString())
        analytics.logEvent("APP_LIKE", bundle)
    }

    /**
     * Unlike logLike this has no isAdded check; its only caller, shareApp, already needs an
     * attached context through requireContext.
     */
    fun logShare(context: Context, isAccepted: Boolean = true) {
        val analytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("app_share_value", isAccepted.toString())
        analytics.logEvent("APP_SHARE", bundle)
    }

}
