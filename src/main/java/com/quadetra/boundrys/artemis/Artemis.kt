package com.quadetra.boundrys.artemis

import android.content.Context
import com.quadetra.boundrys.artemis.interfaces.ArtemisServiceInterface

/**
 * Artemis serves as the central class for analytics configuration and management within the
 * application.
 *
 * This class is responsible for handling user identification and configuring the Artemis analytics
 * service. It follows the Singleton pattern to ensure that only one instance of Artemis exists
 * throughout the application lifecycle.
 *
 * @constructor Private constructor to enforce the Singleton pattern. Should not be called directly.
 * Use [getInstance(context)] to obtain the Singleton instance.
 *
 * @param context The application context used for initializing services and accessing resources.
 *
 * @property context Holds the application context.
 * @property service An instance of [ArtemisServiceInterface] for direct interaction with the Artemis
 * service.
 *
 * @property userId Unique identifier for the current user. This is either fetched from
 * [ArtemisInternalUtils] or generated if not previously set.
 *
 * Usage:
 * ```
 * // Retrieve the singleton instance and configure Artemis with the application context
 * val artemisInstance = Artemis.getInstance(applicationContext)
 * ```
 *
 * It's essential to ensure that Artemis is correctly configured with a valid application context
 * before use, preferably early in the application's lifecycle (e.g., in the application's
 * `onCreate` method).
 */
class Artemis private constructor(val context: Context) {
	/**
	 * Built during construction, before the init block runs, from the application context that
	 * getInstance passes in.
	 */
	var service: ArtemisServiceInterface = ArtemisService.getInstance(context) // Direct access to the service
		private set // Prevent external modification of the service instance

	companion object {
		// Singleton instance of Artemis
		@Volatile
		private var instance: Artemis? = null

		// Additional utilities for user ID management
		var userId: String? = null // User's unique identifier, nullable until initialized
			private set // Restrict external modification

		/**
		 * Resolves the id once and caches it, so later calls skip ArtemisInternalUtils.
		 */
		fun getId(context: Context): String {
			if (userId == null) {
				userId = ArtemisInternalUtils.getOrSetUserId(context)
			}
			return userId!!
		}

		fun getInstance(context: Context): Artemis {
			// Double-checked locking to ensure thread-safe singleton initialization
			return instance ?: synchronized(this) {
				// Keeps the application context, not the caller's, so the singleton does not hold
				// an Activity.
				instance ?: Artemis(context.applicationContext).also { artemis ->
					instance = artemis // Assign the newly created instance

					// Fills userId only if the init block left it null.
					if (userId == null) {
						userId = ArtemisInternalUtils.getUserId(context.applicationContext)
					}
				}
			}
		}
	}

	/**
	 * userId is resolved before the service is configured.
	 */
	init {
		// Initialize userId using the provided context
		userId = getId(context)

		// Configure the Artemis service with the provided context
		ArtemisInternalUtils.configure(context)
	}
}
