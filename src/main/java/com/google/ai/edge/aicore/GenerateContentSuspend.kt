/*
 * Runs one non-streaming inference, awaiting the client's future and wrapping the response's
 * candidates in a GenerateContentResponse.
 */
package com.google.ai.edge.aicore

import kotlinx.coroutines.guava.await
import kotlinx.coroutines.sync.withLock

/** Generate a response from the model given some input. */
internal suspend fun GenerativeModel.generateContentSuspend(
  vararg prompt: Content
): GenerateContentResponse {
  try {
    // The mutex ensures concurrent callers create the shared client only once.
    mutex.withLock {
      if (llmClient == null) {
        llmClient = createLlmClient()
      }
    }
    val request = createLlmRequest(*prompt, streamingCallback = null)

    val response = llmClient!!.runInference(request).await()
    val candidateList = createCandidateList(response!!)
    return GenerateContentResponse(candidateList)
  } catch (e: Exception) {
    // Every exception, including one from a null response, is rethrown as a GenerativeAIException.
    throw GenerativeAIException.from(e)
  }
}
