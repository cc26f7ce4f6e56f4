package com.google.ai.edge.aicore

import android.content.ComponentName
import com.google.android.gms.internal.aicore.AiCoreServiceStandIn
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The SDK example, run under Robolectric: it generates a reply for -Dprompt, prints it, then prints
 * the streamed pieces. The host's part: the stand-in service is what the client's bindService reaches.
 */
@RunWith(RobolectricTestRunner::class)
class AiCoreExample {
  @Test
  fun run() = runBlocking {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindService(
      ComponentName("com.google.android.aicore", "AiCoreService"),
      AiCoreServiceStandIn(2, Executor(Runnable::run)),
    )
    shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)

    val model = GenerativeModel(GenerationConfig(app))
    val prompt = Content.Builder().addText(System.getProperty("prompt") ?: "Hello from the example").build()
    println("Reply: " + model.generateContent(prompt).text)
    model.generateContentStream(prompt).collect { println("Piece: " + it.text) }
  }
}
