/*
 * Builds a receiver lambda that appends the given text to a Content.Builder.
 */
package com.google.ai.edge.aicore

internal fun addTextContentLambda(text: String): Content.Builder.() -> Unit =
  {
    addText(text)
  }
