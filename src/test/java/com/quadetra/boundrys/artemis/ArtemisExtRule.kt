package com.quadetra.boundrys.artemis

import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * Gives each test ArtemisExt over an empty "Artemis" database and a WorkManager that only records
 * work, then closes that database and drops the singletons, so the next test starts afresh.
 */
class ArtemisExtRule : ExternalResource() {
    lateinit var ext: ArtemisExt

    override fun before() {
        val context = RuntimeEnvironment.getApplication()
        context.deleteDatabase("Artemis")
        initWorkManager(context)
        ext = ArtemisExt.getInstance(context)
    }

    override fun after() {
        ArtemisDatabase.getInstance(RuntimeEnvironment.getApplication()).close()
        for (owner in listOf(ArtemisExt::class.java, ArtemisDatabase::class.java, Artemis::class.java, ArtemisService::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
