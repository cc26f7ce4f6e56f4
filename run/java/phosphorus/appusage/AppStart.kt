package phosphorus.appusage

import android.app.Activity
import android.app.usage.UsageEvents
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import java.io.File
import org.joda.time.DateTime
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start: boots the app from its manifest's launcher entry (or -Dactivity, a class name, with -Dextras
 * "KEY=value,..." where a value is true/false, a number, @id/name or text), clicks the view -Dtab (an id name,
 * e.g. menu_web), picks the options-menu item -Dmenu (an id name, e.g. menu_support), follows the activities
 * that are started in place of a finished one, prints the text the screen (or a sheet or dialog that is up)
 * shows and writes a PNG of it to -Dpng. The run is a returning user: onboarding is seen, usage
 * access and the overlay permission are granted and today holds a few apps' usage events
 * (-Dnewuser=true leaves all three out).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppStart {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        if (System.getProperty("newuser") != "true") returningUser()
        val intent = System.getProperty("activity")?.takeIf { it.isNotEmpty() }
            ?.let { Intent().setClassName(context, it) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        System.getProperty("extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            when {
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                value.startsWith("@id/") -> intent.putExtra(key, id(value.removePrefix("@id/")))
                else -> intent.putExtra(key, value)
            }
        }
        var activity = start(intent)
        System.getProperty("tab")?.takeIf { it.isNotEmpty() }?.let {
            activity.findViewById<View>(id(it)).performClick()
            settle()
        }
        System.getProperty("menu")?.takeIf { it.isNotEmpty() }?.let {
            shadowOf(activity).clickMenuItem(id(it))
            settle()
        }
        while (activity.isFinishing) {
            activity = start(shadowOf(activity).nextStartedActivity ?: break)
        }
        println("Screen: " + activity.javaClass.name + " \"" + (activity.title ?: "") + "\"")
        // A sheet or dialog that is up is what the screen shows.
        val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
        texts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("png")?.takeIf { it.isNotEmpty() } ?: "screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: " + png.absolutePath)
    }

    private fun start(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        settle()
        return activity
    }

    private fun id(name: String) = context.resources.getIdentifier(name, "id", context.packageName)

    /**
     * Runs the main looper while the background loads post their results.
     */
    private fun settle() = repeat(50) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun returningUser() {
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        UsageTestData.grantPermissions()
        // Sessions spread over today so far: the start of the day plus a share of the time since.
        val dayStart = DateTime.now().withTimeAtStartOfDay().millis
        val share = (System.currentTimeMillis() - dayStart) / 100
        listOf(
            Triple("com.example.video", ApplicationInfo.CATEGORY_VIDEO, 5 to 40),
            Triple("com.example.social", ApplicationInfo.CATEGORY_SOCIAL, 50 to 25),
            Triple("com.example.game", ApplicationInfo.CATEGORY_GAME, 80 to 10)
        ).forEach { (packageName, category, startAndLength) ->
            UsageTestData.installApp(packageName, category)
            UsageTestData.event(packageName, dayStart + share * startAndLength.first, UsageEvents.Event.ACTIVITY_RESUMED)
            UsageTestData.event(packageName, dayStart + share * (startAndLength.first + startAndLength.second), UsageEvents.Event.ACTIVITY_PAUSED)
        }
    }
}
