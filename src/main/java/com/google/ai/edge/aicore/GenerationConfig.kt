package com.google.ai.edge.aicore

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Settings of generation; streaming runs on [workerExecutor]. */
class GenerationConfig(
  val context: Context,
  val temperature: Float = 0.5f,
  val topK: Int = 16,
  val maxOutputTokens: Int = 256,
  val workerExecutor: Executor = Executors.newCachedThreadPool(),
)
