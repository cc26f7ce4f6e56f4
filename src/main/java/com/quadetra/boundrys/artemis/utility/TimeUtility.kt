package com.quadetra.boundrys.artemis.utility

object TimeUtility {
    /**
     * Epoch milliseconds, the unit of accessibility event times.
     */
    fun getCurrentTimestampEpoch(): Long = System.currentTimeMillis()
}
