package com.quadetra.boundrys.artemis

import android.content.Context
import com.quadetra.boundrys.artemis.behavior.models.repository.CategoryToBlockRepository
import com.quadetra.boundrys.artemis.behavior.models.repository.TopicSeenRepository
import com.quadetra.boundrys.artemis.behavior.models.repository.VersionEntryRepository
import com.quadetra.boundrys.artemis.behavior.models.repository.VideoLimiterForegroundRepository
import com.quadetra.boundrys.artemis.behavior.models.repository.VideoLimiterRepository
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import com.quadetra.boundrys.artemis.database.DatabaseModule
import com.quadetra.boundrys.artemis.lib.overlay.repository.FileInfoRepository
import com.quadetra.boundrys.artemis.lib.overlay.repository.OverlayContentRepository
import com.quadetra.boundrys.artemis.lib.overlay.repository.UserRepository
import com.quadetra.boundrys.artemis.search.repository.AccessibilityEventRepository

class ArtemisExt private constructor(private val context: Context) {
	companion object {
		@Volatile
		private var instance: ArtemisExt? = null

		@Synchronized
		fun getInstance(context: Context): ArtemisExt {
			// One caller at a time builds it. The first caller's context is kept as passed, not
			// turned into the application context.
			return instance ?: ArtemisExt(context).also { instance = it }
		}
	}

	/**
	 * Declared before the repositories, because property initializers run in order and each
	 * repository reads a DAO from it.
	 */
	private val database: ArtemisDatabase = DatabaseModule.provideAppDatabase(context)

	/**
	 * The var repositories can be replaced after construction. The val ones below cannot.
	 */
	var overlayContentRepository: OverlayContentRepository = OverlayContentRepository(database.getOverlayContentDao)

	var userRepository: UserRepository = UserRepository(database.getUserDao)

	var accessibilityEventRepository: AccessibilityEventRepository = AccessibilityEventRepository(database.getAccessibilityEventDAO)

	var fileInfoRepository: FileInfoRepository = FileInfoRepository(database.getFileInfoDao)

	var topicSeenRepository: TopicSeenRepository = TopicSeenRepository(database.getTopicSeenDAO)

	var versionEntryRepository: VersionEntryRepository = VersionEntryRepository(database.getVersionEntryDao)

	var videoLimiterRepository: VideoLimiterRepository = VideoLimiterRepository(database.getVideoLimiterDao)

	val categoryToBlockRepository: CategoryToBlockRepository = CategoryToBlockRepository(database.getCategoryToBlockDao)

	val videoLimiterForegroundRepository: VideoLimiterForegroundRepository = VideoLimiterForegroundRepository(
		database.getVideoLimiterForegroundDao
	)


}
