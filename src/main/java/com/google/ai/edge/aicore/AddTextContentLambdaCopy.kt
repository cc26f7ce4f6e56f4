/*
 * Creates a builder lambda whose only step is adding the captured text.
 */
package com.google.ai.edge.aicore

internal fun addTextContentLambdaCopy(text: String): Content.Builder.() -> Unit =
  {
    addText(text)
  }
