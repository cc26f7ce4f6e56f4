package com.quadetra.boundrys.artemis.behavior

/**
 * One foreground session of an app: its start (epoch milliseconds) and its length in milliseconds.
 */
data class SessionObject(val sessionStartTime: Long, val sessionDuration: Long)
