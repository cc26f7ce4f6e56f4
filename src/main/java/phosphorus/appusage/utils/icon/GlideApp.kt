package phosphorus.appusage.utils.icon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * Glide for app icons: load takes an installed app's package name; an unknown one gets the default icon.
 */
class GlideApp private constructor(private val context: Context) {

    fun load(packageName: String): RequestBuilder<Drawable> {
        val icon = try {
            context.packageManager.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            context.packageManager.defaultActivityIcon
        }
        return Glide.with(context).load(icon)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = GlideApp(context)
    }
}
