package com.quadetra.boundrys.artemis.behavior.models

data class CategoryToBlockPlain(
    val category: String,
    val selected: Boolean,
    val subHeader: String,
    val enabled: Boolean
)
