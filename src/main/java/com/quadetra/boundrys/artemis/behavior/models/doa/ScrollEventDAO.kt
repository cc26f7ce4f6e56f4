package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao

@Dao
interface ScrollEventDAO
