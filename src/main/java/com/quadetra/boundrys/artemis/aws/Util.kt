package com.quadetra.boundrys.artemis.aws

object Util {
    const val TAG: String = "ArtemisAws"
}
