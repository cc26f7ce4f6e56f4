package com.quadetra.boundrys.artemis

import android.content.Context
import com.amazonaws.mobile.client.AWSMobileClient
import com.quadetra.boundrys.artemis.aws.CredProviderCallback
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object ArtemisInternalUtils {
    private const val AWS_INIT_TIMEOUT_SECONDS = 10L

    /**
     * The stored user id; the first call makes one and stores it.
     */
    fun getOrSetUserId(context: Context): String =
        getUserId(context) ?: UUID.randomUUID().toString().also { SharedPreferencesUtil.setUserId(context, it) }

    fun getUserId(context: Context): String? = SharedPreferencesUtil.getUserIdPref(context)

    /**
     * The library's one-time set-up: initialises the AWS mobile client and waits until it
     * answers, or for at most ten seconds.
     */
    fun configure(context: Context) {
        val latch = CountDownLatch(1)
        AWSMobileClient.getInstance().initialize(context.applicationContext, CredProviderCallback(latch))
        latch.await(AWS_INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
    }
}
