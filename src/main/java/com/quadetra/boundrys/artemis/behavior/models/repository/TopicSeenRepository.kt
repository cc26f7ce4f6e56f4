/*
 * Passes each call straight to TopicSeenDAO with no threading, error handling or transformation,
 * so dispatcher choice and exceptions come from the DAO and its caller.
 */
package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.behavior.models.behavior.topic.TopicSeenInterval
import com.quadetra.boundrys.artemis.behavior.models.doa.TopicSeenDAO

class TopicSeenRepository(private val topicSeenDAO: TopicSeenDAO) {

    suspend fun count(): Int {
        return topicSeenDAO.count()
    }

    suspend fun getAll(): List<TopicSeenInterval> {
        return topicSeenDAO.getAll()
    }

    suspend fun save(topicSeenInterval: TopicSeenInterval) {
        topicSeenDAO.save(topicSeenInterval)
    }

    suspend fun nukeTable() {
        topicSeenDAO.nukeTable()
    }

    /**
     * The whole list goes to the DAO in one call, not one save per item.
     */
    suspend fun saveAll(topicSeenIntervals: List<TopicSeenInterval>) {
        topicSeenDAO.saveAll(topicSeenIntervals)
    }

}
