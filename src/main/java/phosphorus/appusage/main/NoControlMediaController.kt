package phosphorus.appusage.main

import android.content.Context
import android.widget.MediaController

/**
 * A media controller that never shows its controls: the onboarding videos play without them.
 */
class NoControlMediaController(context: Context) : MediaController(context) {
    override fun show() {}

    override fun show(timeout: Int) {}
}
