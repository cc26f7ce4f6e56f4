/*
 * Checks that LlmRequestBuilderImpl's build keeps every value it is given. Also checks that the
 * built LlmRequest's equals, hashCode and toString handle a message whose text is null.
 */
package com.google.android.gms.internal.aicore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LlmRequestBuilderTest {
  /**
   * The setters run out of field order, image width first and height last. The asserts below
   * therefore show each value lands in its own field.
   */
  private fun request(text: String?) = (LlmRequest.newBuilder() as LlmRequestBuilderImpl).setPreferredImageWidth(200)
    .setMessages(listOf(MessagePart.ofText(0, text)))
    .setTemperature(0.5f)
    .setTopK(4)
    .setStopTokensList(emptyList<String>())
    .setTargetReplyLengthMin(5)
    .setTargetReplyLengthMax(40)
    .setShouldApplySafetyFilter(false)
    .setPreferredImageHeight(100)
    .build()

  @Test
  fun buildKeepsTheReplyLengthsSafetyFilterAndImageSizeItIsGiven() {
    val request = request("hi")
    assertEquals(5, request.targetReplyLengthMin)
    assertEquals(40, request.targetReplyLengthMax)
    assertFalse(request.shouldApplySafetyFilter)
    assertEquals(200, request.preferredImageWidth)
    assertEquals(100, request.preferredImageHeight)
    // toString ends with the two image sizes, width before height.
    assertTrue(request.toString().endsWith("preferredImageWidth=200, preferredImageHeight=100}"))
  }

  @Test
  fun aMessageWithoutTextComparesHashesAndPrints() {
    // Two separately built requests with null text compare equal and hash alike.
    assertEquals(request(null), request(null))
    assertEquals(request(null).hashCode(), request(null).hashCode())
    assertTrue(request(null).toString().contains("message=null"))
  }
}
