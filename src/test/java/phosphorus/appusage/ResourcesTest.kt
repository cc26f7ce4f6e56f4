package phosphorus.appusage

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun appLayoutInflatesWithTheAppThemeAndItsIdsResolve() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.terms_and_policy_dialog, null)

        val done = root.findViewById<AppCompatButton>(R.id.btn_done)
        assertEquals(context.getString(R.string.done), done.text.toString())
        assertEquals(context.getString(R.string.as_settings), root.findViewById<TextView>(R.id.tv_description).text.toString())
    }
}
