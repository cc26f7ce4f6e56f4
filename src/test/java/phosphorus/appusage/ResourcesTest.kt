/*
 * Inflates the terms-and-policy dialog's view binding under AppTheme and checks that its texts and
 * ids resolve from the app's resources.
 */
package phosphorus.appusage

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import phosphorus.appusage.databinding.TermsAndPolicyDialogBinding

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun appLayoutInflatesWithTheAppThemeAndItsIdsResolve() {
        // Theme attributes in the layout resolve only through a theme, which the wrapper supplies
        // as AppTheme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = TermsAndPolicyDialogBinding.inflate(LayoutInflater.from(context))

        // Each view shows the string resource the layout assigns it.
        assertEquals(context.getString(R.string.done), binding.btnDone.text.toString())
        assertEquals(context.getString(R.string.as_settings), binding.tvDescription.text.toString())
        // The binding's field and a lookup by id return the same view instance.
        assertEquals(binding.btnDone, binding.root.findViewById(R.id.btn_done))
    }
}
