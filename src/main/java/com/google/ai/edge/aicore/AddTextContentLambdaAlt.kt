/*
 * Returns a Content.Builder extension lambda that adds the given text.
 */
package com.google.ai.edge.aicore

internal fun addTextContentLambdaAlt(text: String): Content.Builder.() -> Unit =
  {
    addText(text)
  }
