// Stand-in for the AWS mobile client's Callback (see AWSMobileClient.kt here).
package com.amazonaws.mobile.client

interface Callback<R> {
    fun onResult(result: R)

    fun onError(e: Exception)
}
