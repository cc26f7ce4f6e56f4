/*
 * Moves to a dispatcher built from the generation config's worker executor and streams the
 * prompt's results into this producer scope.
 */
package com.google.ai.edge.aicore

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.withContext

internal suspend fun ProducerScope<*>.streamContentProducer(model: GenerativeModel, prompt: Array<out Content>) {
  val dispatcher = model.generationConfig.workerExecutor.asCoroutineDispatcher()

  withContext(dispatcher) {
    model.streamContentSuspend(*prompt, producerScope = this@streamContentProducer)
  }
}
