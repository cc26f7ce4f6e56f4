// Stand-in for the AWS mobile client's UserStateDetails and UserState (see AWSMobileClient.kt here).
package com.amazonaws.mobile.client

enum class UserState { SIGNED_OUT }

class UserStateDetails(val userState: UserState)
