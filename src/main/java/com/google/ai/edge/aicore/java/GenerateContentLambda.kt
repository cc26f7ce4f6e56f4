package com.google.ai.edge.aicore.java

import com.google.ai.edge.aicore.Content
import com.google.ai.edge.aicore.GenerateContentResponse

internal class GenerateContentLambda(
    private val modelHolder: ModelHolder,
    private val contents: Array<out Content>,
) {
  /**
   * Reads modelHolder.model on every call and spreads contents into the vararg.
   */
  suspend operator fun invoke(): GenerateContentResponse {
    return modelHolder.model.generateContent(*contents)
  }
}
