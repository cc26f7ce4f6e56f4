package com.google.ai.edge.aicore

import com.google.android.gms.internal.aicore.StreamingTextCallback
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/** Sends each streamed piece into the producer's channel, in the order it arrives. */
internal class StreamingCallback(private val producerScope: ProducerScope<*>) : StreamingTextCallback {
  @Suppress("UNCHECKED_CAST")
  override fun onNewText(index: Int, text: String) {
    (producerScope as ProducerScope<GenerateContentResponse>)
      .trySendBlocking(GenerateContentResponse(listOf(Candidate(text))))
  }
}
