package com.google.ai.edge.aicore

/** A reply of the model, or one streamed piece of it. */
class GenerateContentResponse(val candidates: List<Candidate>) {
  val text: String?
    get() = candidates.firstOrNull()?.text
}

class Candidate(val text: String?)
