package com.quadetra.boundrys.artemis.lib.overlay.data

/**
 * The kinds of data the library exports to files.
 */
enum class DataType {
    ENCOUNTERS,
    APP_USAGE,
    BATTERY_USAGE
}
