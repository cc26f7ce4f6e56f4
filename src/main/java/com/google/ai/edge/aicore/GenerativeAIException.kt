package com.google.ai.edge.aicore

import com.google.android.gms.internal.aicore.AiCoreError

/** A failed generation; [errorCode] is the AICore error code, or 0 when the failure has none. */
class GenerativeAIException internal constructor(val errorCode: Int, message: String?, cause: Throwable?) :
  Exception(message, cause) {
  companion object {
    internal fun from(e: Throwable): GenerativeAIException =
      when (e) {
        is GenerativeAIException -> e
        is AiCoreError -> GenerativeAIException(e.errorCode, e.message, e)
        else -> GenerativeAIException(0, e.message, e)
      }
  }
}
