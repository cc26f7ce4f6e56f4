package phosphorus.appusage.main

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import phosphorus.appusage.R

/**
 * Shown when blocking needs the accessibility service and it is off: its button opens the
 * accessibility settings, and the fragment that showed it waits for the service (onSettingsOpened).
 */
class VideoBottomSheetFragment(private val onSettingsOpened: () -> Unit = {}) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.video_bottom_sheet, container, false)
        view.findViewById<Button>(R.id.btn_settings).setOnClickListener {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            onSettingsOpened()
            dismiss()
        }
        return view
    }
}
