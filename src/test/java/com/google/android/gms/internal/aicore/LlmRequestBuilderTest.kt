package com.google.android.gms.internal.aicore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class LlmRequestBuilderTest {
  @Test
  fun buildKeepsTheReplyLengthsAndSafetyFilterItIsGiven() {
    val request = LlmRequest.newBuilder()
      .setMessages(listOf(MessagePart.ofText(0, "hi")))
      .setTemperature(0.5f)
      .setTopK(4)
      .setStopTokensList(emptyList<String>())
      .setTargetReplyLengthMin(5)
      .setTargetReplyLengthMax(40)
      .setShouldApplySafetyFilter(false)
      .build()
    assertEquals(5, request.targetReplyLengthMin)
    assertEquals(40, request.targetReplyLengthMax)
    assertFalse(request.shouldApplySafetyFilter)
  }
}
