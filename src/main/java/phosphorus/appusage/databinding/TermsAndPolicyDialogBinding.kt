package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import phosphorus.appusage.R

/**
 * View binding of layout/terms_and_policy_dialog, written as the generator writes it.
 */
class TermsAndPolicyDialogBinding private constructor(
    val root: LinearLayout,
    val title: TextView,
    val tvDescription: TextView,
    val btnDone: AppCompatButton,
    val notNow: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TermsAndPolicyDialogBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TermsAndPolicyDialogBinding {
            val root = inflater.inflate(R.layout.terms_and_policy_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): TermsAndPolicyDialogBinding = TermsAndPolicyDialogBinding(
            root as LinearLayout,
            root.findViewById(R.id.title),
            root.findViewById(R.id.tv_description),
            root.findViewById(R.id.btn_done),
            root.findViewById(R.id.not_now)
        )
    }
}
