package com.quadetra.boundrys.artemis

import android.content.Context
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * Gives each test ArtemisExt over an empty "Artemis" database, then closes that database and
 * drops the library's singletons, so the next test starts afresh. The app's start (MainApp) has
 * started the library already: its seeding is let finish, and that start is dropped first. Its
 * scheduled work is left behind too: the test gets a WorkManager that only records work, and the
 * schedule-once guard open again.
 */
class ArtemisExtRule : ExternalResource() {
    lateinit var ext: ArtemisExt

    override fun before() {
        val context = RuntimeEnvironment.getApplication()
        runBlocking { Artemis.getInstance(context).service.getAllCategoriesSync() }
        after()
        context.deleteDatabase("Artemis")
        initWorkManager(context)
        context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE).edit().clear().commit()
        ext = ArtemisExt.getInstance(context)
    }

    override fun after() {
        ArtemisDatabase.getInstance(RuntimeEnvironment.getApplication()).close()
        for (owner in listOf(Artemis::class.java, ArtemisService::class.java, ArtemisExt::class.java, ArtemisDatabase::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
