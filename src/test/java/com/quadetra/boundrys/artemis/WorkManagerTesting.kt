package com.quadetra.boundrys.artemis

import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.Processor
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID

// What work-testing's WorkManagerTestInitHelper and TestListenableWorkerBuilder do; that artifact
// is not served at work-runtime's version.

/**
 * WorkManager over an in-memory database, with synchronous executors and no scheduler, so that
 * enqueued work is only recorded.
 */
fun initWorkManager(context: Context) {
    val configuration = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
    val taskExecutor = WorkManagerTaskExecutor(configuration.taskExecutor)
    val database = WorkDatabase.create(context, configuration.taskExecutor, true)
    val processor = Processor(context, configuration, taskExecutor, database, emptyList())
    WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, taskExecutor, database, emptyList(), processor))
}

/** Builds [worker] with WorkManager's factory and runs it once. */
fun runWorker(context: Context, worker: Class<out ListenableWorker>): ListenableWorker.Result {
    val workManager = WorkManagerImpl.getInstance(context)
    val database = workManager.workDatabase
    val taskExecutor = workManager.workTaskExecutor
    val factory = workManager.configuration.workerFactory
    val parameters = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        workManager.configuration.executor, taskExecutor, factory, WorkProgressUpdater(database, taskExecutor),
        WorkForegroundUpdater(database, workManager.processor, taskExecutor)
    )
    return factory.createWorkerWithDefaultFallback(context, worker.name, parameters)!!.startWork().get()
}
