package com.google.ai.edge.aicore

/** One prompt: its text parts, in order. */
class Content(val parts: List<String>) {
  class Builder {
    private val parts = mutableListOf<String>()

    fun addText(text: String): Builder = apply { parts.add(text) }

    fun build(): Content = Content(parts.toList())
  }
}
