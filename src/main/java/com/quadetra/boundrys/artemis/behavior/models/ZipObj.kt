package com.quadetra.boundrys.artemis.behavior.models

import java.io.File

/**
 * The archive and the sum of topicCount over the files put into it.
 */
data class ZipObj(val file: File, val topicCount: Int)
