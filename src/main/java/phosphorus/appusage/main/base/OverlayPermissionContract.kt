package phosphorus.appusage.main.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens the overlay-permission settings screen of this package. That screen returns RESULT_CANCELED whatever the
 * user does, so the result is whether the permission is now granted.
 */
class OverlayPermissionContract : ActivityResultContract<Unit, Boolean>() {
    private lateinit var context: Context

    override fun createIntent(context: Context, input: Unit): Intent {
        this.context = context
        return Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = Settings.canDrawOverlays(context)
}
