// Stand-in for the AWS mobile client (com.amazonaws:aws-android-sdk-mobile-client), a sign-in
// service that is not rebuilt here: the served client throws without the project's
// awsconfiguration.json, which only the AWS project gives. This one answers every initialisation
// at once with a signed-out user, so the library's set-up completes.
package com.amazonaws.mobile.client

import android.content.Context

class AWSMobileClient private constructor() {
    fun initialize(context: Context, callback: Callback<UserStateDetails?>) {
        callback.onResult(UserStateDetails(UserState.SIGNED_OUT))
    }

    companion object {
        private val instance = AWSMobileClient()

        @JvmStatic
        fun getInstance(): AWSMobileClient = instance
    }
}
