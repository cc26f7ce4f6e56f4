package phosphorus.appusage.dagger

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * Runs database writes off the main thread, one after another.
 */
class AppExecutors @Inject constructor() {
    private val diskIO = Executors.newSingleThreadExecutor()

    fun diskIO(): Executor = diskIO
}
