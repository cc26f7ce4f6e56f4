package com.google.ai.edge.aicore

import android.content.ComponentName
import com.google.android.gms.internal.aicore.AiCoreServiceStandIn
import java.util.Collections
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GenerativeModelTest {
  private val app = RuntimeEnvironment.getApplication()
  private val held: MutableList<Runnable> = Collections.synchronizedList(mutableListOf())

  /** A model whose service is the stand-in, answering on [worker]. */
  private fun model(version: Int = 2, worker: Executor = Executor(Runnable::run)): GenerativeModel {
    shadowOf(app).setComponentNameAndServiceForBindService(
      ComponentName("com.google.android.aicore", "AiCoreService"),
      AiCoreServiceStandIn(version, worker),
    )
    // Makes bindService call onServiceConnected at once, so the model is connected before its
    // first request.
    shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
    return GenerativeModel(GenerationConfig(app))
  }

  private fun prompt(text: String) = Content.Builder().addText(text).build()

  private suspend fun awaitHeldWork() = withTimeout(5000) { while (held.isEmpty()) delay(10) }

  @Test
  fun generateContentReturnsTheServiceReply() = runBlocking {
    assertEquals("world big hello", model().generateContent(prompt("hello big world")).text)
  }

  @Test
  fun streamDeliversPiecesInOrderThenEnds() = runBlocking {
    val pieces = model().generateContentStream(prompt("one two three")).toList()
    assertEquals(listOf("three", " two", " one"), pieces.map { it.text })
  }

  @Test
  fun prepareInferenceEngineCompletesWhenTheServiceIsPrepared() = runBlocking {
    val model = model(worker = held::add)
    val preparing = async(Dispatchers.IO) { model.prepareInferenceEngine() }
    awaitHeldWork()
    // Preparation is still running because it waits on the held work, which the next line runs on
    // this thread.
    assertTrue(preparing.isActive)
    held.single().run()
    withTimeout(5000) { preparing.await() }
  }

  @Test
  fun prepareInferenceEngineOnAServiceOlderThanV2CompletesWithoutACall() = runBlocking {
    withTimeout(5000) { model(version = 0, worker = held::add).prepareInferenceEngine() }
    assertTrue(held.isEmpty())
  }

  @Test
  fun serviceErrorCodeComesBackAsGenerativeAIException() = runBlocking {
    val error = runCatching { model().generateContent(prompt(" ")) }.exceptionOrNull()
    assertEquals(AiCoreServiceStandIn.ERROR_EMPTY_PROMPT, (error as GenerativeAIException).errorCode)
  }

  @Test
  fun deadServiceFailsPendingCallsAsDisconnected() = runBlocking {
    val model = model(worker = held::add)
    val reply = async(Dispatchers.IO) { runCatching { model.generateContent(prompt("hello")) } }
    awaitHeldWork()
    // Cutting the connection while the call is held must fail that call with error code 6 and the
    // message "AICore service disconnected".
    shadowOf(app).boundServiceConnections.single().onServiceDisconnected(null)
    val error = withTimeout(5000) { reply.await() }.exceptionOrNull() as GenerativeAIException
    assertEquals(6, error.errorCode)
    assertEquals("AICore service disconnected", error.message)
  }
}
