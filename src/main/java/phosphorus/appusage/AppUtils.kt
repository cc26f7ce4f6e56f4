package phosphorus.appusage

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Suspends until liveData gives its first value, which is null when Room finds no row. Call it
 * on the main thread.
 */
suspend fun <T> awaitValue(liveData: LiveData<T>): T? = suspendCancellableCoroutine { continuation ->
    val observer = object : Observer<T> {
        override fun onChanged(value: T) {
            liveData.removeObserver(this)
            continuation.resume(value)
        }
    }
    liveData.observeForever(observer)
    continuation.invokeOnCancellation { Handler(Looper.getMainLooper()).post { liveData.removeObserver(observer) } }
}

/**
 * Both dates are yyyy-MM-dd.
 */
fun isAtLeastAWeekApart(start: String, end: String): Boolean =
    Days.daysBetween(LocalDate.parse(start), LocalDate.parse(end)).days >= 7
