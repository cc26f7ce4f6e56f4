package phosphorus.appusage.main

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The onboarding video view. VideoView's own onMeasure keeps the video's aspect ratio within the space it is given.
 */
class AspectRatioVideoView(context: Context, attrs: AttributeSet) : VideoView(context, attrs)
