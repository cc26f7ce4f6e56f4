/*
 * Shows a full-screen window over other apps that types out a message from an OverlayDescriptor
 * one character at a time, and reports each outcome to an OverlayCallback. triggerOverlay checks a
 * cooldown, the overlay permission and the window service. It then inflates and adds the layout,
 * wires the close and ignore taps, and starts a short cursor blink that hands off to the typing
 * loop. Both loops run on the main looper and share typedLength. overlayView doubles as the
 * attached flag: it is set at inflation and cleared by the close or ignore taps.
 */
package com.quadetra.boundrys.artemis.lib.overlay

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quadetra.artemis.R
import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayContent
import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayDescriptor
import com.quadetra.boundrys.artemis.lib.overlay.data.User
import com.quadetra.boundrys.artemis.utility.getAllFilesFromAssets
import java.io.InputStream
import java.lang.ref.WeakReference
import android.view.WindowManager

/**
 * Holds the Context only weakly, so each trigger must re-read it and stop through
 * onContextUnavailable if it has been collected.
 */
class Overlay(private val contextRef: WeakReference<Context>) : SurfaceHolder.Callback {
    fun getContextRef(): WeakReference<Context>{
        return contextRef;
    }
    private var windowManager: WindowManager? = null
    private var overlayView: View? = null;
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Number of characters of mainText shown so far; reset to 0 per trigger, advanced by typeText
     * and read by the cursor blink.
     */
    internal var typedLength = 0
    /**
     * Posts to the main looper, so blinking and typing update the TextView on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val cursorHandler = Handler(Looper.getMainLooper())
    /**
     * Time of the last successful trigger in ms; it starts at 0, so the first call always passes
     * the cooldown check.
     */
    private var lastTriggerTime: Long = 0
    private val cooldownMs: Long = 20 * 1000L  // 20 seconds
    private val ignoredCooldownMs = 5 * 60 * 1000L  // Adjust cooldown for ignored overlay
    /**
     * Set by the ignore tap; selects the longer cooldown for the next check and is cleared once
     * that cooldown has passed.
     */
    private var ignored = false;
    fun isAttached(): Boolean {
        return overlayView != null
    }


    /**
     * Colors, and bolds if asked, only the first occurrence of keyword within the shown prefix.
     * Because the search runs on textToShow, a keyword gets its span only once it is fully typed:
     * with "Limit 50" shown as far as "Limit 5", "50" is not found and nothing is colored on that
     * step.
     */
    private fun highlightKeyword(
        spannable: SpannableString,
        keyword: String,
        color: Int,
        textToShow: String,
        bold: Boolean
    ) {
        val startIndex = textToShow.indexOf(keyword)
        if (startIndex != -1 && startIndex + keyword.length <= textToShow.length) {
            val endIndex = startIndex + keyword.length
            spannable.setSpan(
                ForegroundColorSpan(color),
                startIndex,
                endIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            if (bold) {
                spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
    }

    /**
     * Each call renders the first typedLength characters with spans rebuilt on a fresh
     * SpannableString, then schedules itself again. For mainText "ab" the calls show "", "a", "ab"
     * and stop once typedLength reaches 3. The pause is 20 ms per character but 1000 ms after a
     * prefix ending in a newline, so each line break holds for a second.
     */
    private fun typeText(
        descriptor: OverlayDescriptor,
        textView: TextView, context: Context
    ) {
        if (typedLength <= descriptor.mainText.length) {
            val textToShow = descriptor.mainText.substring(0, typedLength)
            val spannable = SpannableString(textToShow)

            // Features are matched by exact string; any other value types the text with no
            // highlighting.
            if (descriptor.feature == "VIOLATION") {
                highlightKeyword(
                    spannable,
                    descriptor.highlightedText ?: "",
                    ContextCompat.getColor(context, R.color.orange),
                    textToShow,
                    true
                )
            } else if (descriptor.feature == "LIMIT_TOTAL") {
                // Marks the limit in orange and the total in red, each at its first occurrence as
                // text.
                highlightKeyword(
                    spannable,
                    descriptor.limit.toString(),
                    ContextCompat.getColor(context, R.color.orange),
                    textToShow,
                    true
                )
                highlightKeyword(
                    spannable,
                    descriptor.total.toString(),
                    ContextCompat.getColor(context, R.color.red),
                    textToShow,
                    true
                )
            } else if (descriptor.feature == "KEYWORD_POLITICS") {
                highlightKeyword(
                    spannable,
                    descriptor.highlightedText.toString(),
                    ContextCompat.getColor(context, R.color.orange),
                    textToShow,
                    true
                )
            } else if (descriptor.feature == "KEYWORD_ADULT CONTENT") {
                highlightKeyword(
                    spannable,
                    descriptor.highlightedText.toString(),
                    ContextCompat.getColor(context, R.color.orange),
                    textToShow,
                    true
                )
            }

            textView.text = spannable
            typedLength++

            val delay = if (textToShow.endsWith("\n")) 1000L else 20L

            if (typedLength <= descriptor.mainText.length)
                handler.postDelayed({ typeText(descriptor, textView, context) }, delay)
        }
    }

    /**
     * Runs four times, 200 ms apart, alternating a trailing "|" with nothing. With typedLength at
     * 0 the view shows "|", "", "|", "", and the fourth run hands off to typeText about 600 ms
     * after the start.
     */
    private fun startCursorBlinking(
        descriptor: OverlayDescriptor,
        textView: TextView, context: Context
    ) {
        var isCursorVisible = true
        var blinkCount = 0
        val maxBlinks = 2

        handler.post(object : Runnable {
            override fun run() {
                val cursor = if (isCursorVisible) "|" else ""
                textView.text = descriptor.mainText.substring(0, typedLength) + cursor
                isCursorVisible = !isCursorVisible
                blinkCount++

                if (blinkCount < 2 * maxBlinks) {
                    handler.postDelayed(this, 200L)
                } else {
                    // Start typing text after cursor blinking completes
                    typeText(descriptor, textView, context)
                }
            }
        })
    }


    // video playback in overlay
    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mediaPlayer.stop()
        mediaPlayer.release()
    }

    /**
     * Pairs the first entry of the "nature" assets folder with the first item's content, or
     * returns two nulls when the list is null or empty. A null or empty file list makes first()
     * throw NoSuchElementException.
     */
    fun getFirstOverlayContent(context: Context, overlayContentList: List<OverlayContent>?, user: User?): Pair<String?, String?> {
        if (overlayContentList.isNullOrEmpty()) return Pair(null, null);
        val content = overlayContentList[0]
        val fileList = getAllFilesFromAssets(context, "nature")
        return Pair((fileList ?: emptyList()).first(), content.content);
    }


    /**
     * Returns true only when the overlay is on screen and typing has started; every earlier exit
     * returns false. lastTriggerTime is updated only on success, so a failed attempt does not
     * start a cooldown.
     */
    fun triggerOverlay(descriptor: OverlayDescriptor, callback: OverlayCallback): Boolean {

        // Example: after a trigger at 100000 ms, a call at 115000 ms is rejected because 15000 <
        // 20000. After an ignore tap, calls stay rejected until 400000 ms.
        val currentTime = System.currentTimeMillis()

        // Check if enough time has passed since the last trigger
        if (currentTime - lastTriggerTime < if(!ignored) cooldownMs else ignoredCooldownMs) {
            return false
        }
        ignored=false;
        // A visible overlay blocks a new one until a close or ignore tap clears overlayView.
        if (overlayView != null) return false
        val context = contextRef.get()
        if (context == null) {
            callback.onContextUnavailable()
            return false
        }

        // TYPE_APPLICATION_OVERLAY below needs the draw-over-other-apps permission, so it is
        // checked before any view is built.
        if (!Settings.canDrawOverlays(context)) {
            callback.onPermissionDenied()
            return false
        }

        windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

        if (windowManager == null) {
            callback.onWindowManagerUnavailable()
            return false
        }

        try {
            // Inflate the overlay view
            val inflater = LayoutInflater.from(context)
            overlayView = inflater.inflate(R.layout.overlay_layout, null)
        } catch (e: Resources.NotFoundException) {
            // Callback method to indicate layout inflation failure
            callback.onLayoutInflationFailed()
            return false
        }


        // Covers the whole screen, does not take key focus, and uses a translucent pixel format.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        windowManager?.addView(overlayView, params)

// Find the Close button
        val closeButton = overlayView?.findViewById<Button>(R.id.closeButton)

        if (closeButton == null) {
            // Callback method to indicate that the close button was not found
            callback.onCloseButtonNotFound()
            return false // Or handle the error as needed
        }

// Set an onClickListener to close the overlay and return to the home screen
        closeButton.setOnClickListener {
            // Removes the overlay, notifies onCancelClicked and then opens the home screen.
            // overlayView is cleared last, so if any step throws, the exception is printed and
            // isAttached still reports true.
            try {
                // Dismiss the overlay view
                windowManager?.removeView(overlayView)
                callback.onCancelClicked();
                // Trigger a home button press to return to the home screen
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startMain.addCategory(Intent.CATEGORY_HOME)
                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(startMain)

                overlayView = null;
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val ignoreTextView = overlayView?.findViewById<TextView>(R.id.ignore)
        if (ignoreTextView != null) {
            // Only removes the view, with no callback and no home intent. Setting ignored makes
            // the next check use the five-minute cooldown, counted from the last trigger time
            // rather than from the tap.
            ignoreTextView.setOnClickListener {
                try {
                    // Dismiss the overlay view
                    ignored=true;
                    windowManager?.removeView(overlayView)
                    overlayView=null;
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // This view is the target of both the cursor blink and the typing.
        val overlayTextView = overlayView?.findViewById<TextView>(R.id.notNow)
        if (overlayTextView == null) {
            // Callback method to indicate that the TextView was not found
            callback.onTextViewNotFound()
            return false // Or handle the error as needed
        }

        // Reset before blinking, since both loops read typedLength and an earlier overlay may have
        // left it past the end of its text.
        typedLength = 0
        // Start the cursor blinking and typing effect
        startCursorBlinking(descriptor, overlayTextView, context)
        callback.onOverlayAdded()
        lastTriggerTime = currentTime
        return true

    }

    /**
     * Opens the named asset, decodes it as ARGB_8888 and wraps it with the app's resources. Any
     * exception, such as a missing asset, is printed and yields null.
     */
    fun loadOverlayFromAssets(context: Context, fileName: String?): Drawable? {
        var drawable: Drawable? = null
        try {
            var inputStream: InputStream? = null
            if (fileName != null) {
                inputStream = context.assets.open(fileName)
            }
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream?.close()
            drawable = BitmapDrawable(context.resources, bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return drawable
    }

    /**
     * Success calls onOverlayAdded. A failing check in triggerOverlay calls at most one of the
     * other methods before returning false, and onCancelClicked comes from the close tap.
     */
    interface OverlayCallback {
        fun onOverlayAdded()
        fun onContextUnavailable()
        fun onPermissionDenied()
        fun onWindowManagerUnavailable()
        fun onLayoutInflationFailed()
        fun onCloseButtonNotFound()
        fun onTextViewNotFound()
        fun onCancelClicked()
    }
}
