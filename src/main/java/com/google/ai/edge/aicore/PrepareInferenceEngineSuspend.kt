/*
 * Creates the shared client under the model's mutex if none exists yet, then waits for it to
 * prepare the inference engine.
 */
package com.google.ai.edge.aicore

import kotlinx.coroutines.guava.await
import kotlinx.coroutines.sync.withLock

/** Prepares the inference engine. */
internal suspend fun GenerativeModel.prepareInferenceEngineSuspend(): Void? {
  try {
    mutex.withLock {
      if (llmClient == null) {
        llmClient = createLlmClient()
      }
    }

    return llmClient!!.prepareInferenceEngine().await()
  } catch (e: Exception) {
    // Failures surface as GenerativeAIException.
    throw GenerativeAIException.from(e)
  }
}
