/*
 * Turns prompts into requests for the on-device model, and turns the model's results into replies.
 * createLlmClient opens a client for the text-generation feature over a new
 * AiCoreServiceConnection. createLlmRequest carries the config's temperature, topK and
 * maxOutputTokens. generateContent passes the prompt to generateContentSuspend, and
 * generateContentStream hands this model and the prompt to streamContentProducer inside a
 * channelFlow.
 */
package com.google.ai.edge.aicore

import com.google.android.gms.internal.aicore.AiCoreError
import com.google.android.gms.internal.aicore.ClientOptions
import com.google.android.gms.internal.aicore.DownloadListener
import com.google.android.gms.internal.aicore.FeatureConfig
import com.google.android.gms.internal.aicore.FeatureConfigData
import com.google.android.gms.internal.aicore.LlmClient
import com.google.android.gms.internal.aicore.LlmRequest
import com.google.android.gms.internal.aicore.LlmResult
import com.google.android.gms.internal.aicore.MessagePart
import com.google.android.gms.internal.aicore.ModelOption
import com.google.android.gms.internal.aicore.AiCoreServiceConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Mutex

/** Generates text with the device's on-device model, through the AICore service. */
class GenerativeModel(val generationConfig: GenerationConfig) {
  internal val mutex = Mutex()
  /**
   * Starts as null and nothing in this class assigns it; createLlmClient returns a new client on
   * each call without storing it here.
   */
  internal var llmClient: LlmClient? = null

  suspend fun generateContent(vararg prompt: Content): GenerateContentResponse =
    generateContentSuspend(*prompt)

  /** Emits each piece of the reply as it is generated, then ends. */
  fun generateContentStream(vararg prompt: Content): Flow<GenerateContentResponse> = channelFlow {
    // The producer gets this model so the request it builds can carry a StreamingCallback writing
    // into this flow's channel.
    streamContentProducer(this@GenerativeModel, prompt)
  }

  suspend fun prepareInferenceEngine() {
    prepareInferenceEngineSuspend()
  }

  internal fun createLlmClient(): LlmClient {
    val options = ClientOptions.create(generationConfig.context).build()
    val feature = FeatureConfig.fromConfigData(
      FeatureConfigData.create(FEATURE_NAME, FEATURE_LOCALE, 0, Int.MAX_VALUE, 0, 0)
    )
    return LlmClient.create(AiCoreServiceConnection(options), feature, NO_DOWNLOAD_LISTENER)
  }

  /**
   * Example: two prompts with two and one text parts give three messages, all role 0, in the order
   * given, with reply length between 0 and maxOutputTokens, 256 by default.
   */
  internal fun createLlmRequest(vararg prompt: Content, streamingCallback: StreamingCallback?): LlmRequest =
    LlmRequest.newBuilder()
      .setMessages(prompt.flatMap { content -> content.parts.map { MessagePart.ofText(USER_ROLE, it) } })
      .setTemperature(generationConfig.temperature)
      .setTopK(generationConfig.topK)
      .setStopTokensList(emptyList<String>())
      .setTargetReplyLengthMin(0)
      .setTargetReplyLengthMax(generationConfig.maxOutputTokens)
      .setStreamingCallback(streamingCallback)
      .build()

  /**
   * Result order is kept; each result is cast to ModelOption, so any other element type throws
   * ClassCastException.
   */
  internal fun createCandidateList(response: LlmResult): List<Candidate> =
    response.results.map { Candidate((it as ModelOption).text) }

  private companion object {
    const val FEATURE_NAME = "text-generation"
    const val FEATURE_LOCALE = "en"
    const val USER_ROLE = 0

    /**
     * Every event is ignored, so download progress reaches no listener.
     */
    val NO_DOWNLOAD_LISTENER = object : DownloadListener {
      override fun onDownloadStarted(feature: FeatureConfig, bytesToDownload: Long) {}

      override fun onDownloadProgress(feature: FeatureConfig, bytesDownloaded: Long) {}

      override fun onDownloadCompleted(feature: FeatureConfig) {}

      override fun onDownloadFailed(feature: FeatureConfig, failureStatus: Int, error: AiCoreError) {}
    }
  }
}
