/*
 * Streams one inference: partial results reach the producer through a StreamingCallback, and the
 * channel is closed once inference finishes.
 */
package com.google.ai.edge.aicore

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.sync.withLock

internal suspend fun GenerativeModel.streamContentSuspend(vararg prompt: Content, producerScope: ProducerScope<*>) {
  try {
    mutex.withLock {
      if (llmClient == null) {
        llmClient = createLlmClient()
      }
    }
    val request = createLlmRequest(*prompt, streamingCallback = StreamingCallback(producerScope))

    llmClient!!.runInference(request).await()
    producerScope.close()
  } catch (e: Exception) {
    // Closing with the wrapped cause reports the failure to the collector instead of throwing it
    // here.
    producerScope.close(cause = GenerativeAIException.from(e))
  }
}
