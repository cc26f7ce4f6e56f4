package com.quadetra.boundrys.artemis.aws

import android.util.Log
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import java.util.concurrent.CountDownLatch

/**
 * Counts down the latch once the AWS mobile client reports
 * either a result or an error.
 */
internal class CredProviderCallback(private val latch: CountDownLatch) : Callback<UserStateDetails?> {
    override fun onResult(result: UserStateDetails?) {
        latch.countDown()
    }

    /**
     * An error also releases the latch, so a failure still unblocks the waiting thread.
     */
    override fun onError(e: Exception) {
        Log.e(Util.TAG, "onError: ", e)
        latch.countDown()
    }
}
