/*
 * Keeps a sliding ten-second window of text-violation events in a singly linked queue, with a
 * per-word occurrence count over the events still inside it. add appends at the tail, raises count
 * and the word's frequency, then drops head nodes older than the threshold measured from the new
 * node's time, lowering the same counters. The window moves only when add is called, and since
 * only the head is checked, times must arrive in non-decreasing order.
 */
package com.quadetra.boundrys.artemis.behavior.violations

import timber.log.Timber

class LinkedKeywordTopicViolationList {
    private var head: TextViolationNode? = null
    private var tail: TextViolationNode? = null
    /**
     * Number of linked nodes, changed together with the frequency map in add, pruneExpired and
     * clear.
     */
    var count = 0
        private set
    // Map to keep track of word frequencies within the linked list
    var wordFrequencyMap: HashMap<String, Int> = HashMap()

    private fun pruneExpired(now: Long) {
        // Strictly greater: a node at 1000 survives an add at 11000 but is pruned by one at 11001.
        while (head != null && now - head!!.time > TIME_EXPIRATION_THRESHOLD) {
            count--
            Timber.d("Pruned. New count = " + count)
            // The map is keyed by word alone, so a copy carrying the head's word is enough to find
            // its entry.
            decrementWordFrequency(
                TextViolationNode(
                    head!!.category,
                    head!!.word,
                    head!!.time
                )
            )
            head = head!!.next
            // Clearing tail with head keeps add's empty-list branch from linking onto a detached
            // node.
            if (head == null) {
                tail = null
            }
        }
    }

    private fun decrementWordFrequency(node: TextViolationNode) {
        val freq = wordFrequencyMap.getOrDefault(node.word, 0)
        // Absent words leave the map untouched, so counts never go negative; a word reaching zero
        // is removed, making the map's size the number of distinct words in the window.
        if (freq > 0) {
            Timber.d("Decrementing word: " + node.word)
            wordFrequencyMap[node.word] = wordFrequencyMap[node.word]!! - 1
            if (wordFrequencyMap[node.word] == 0) {
                Timber.d("Removing word: " + node.word)
                wordFrequencyMap.remove(node.word)
            }
        }
    }

    private fun incrementWordFrequency(node: TextViolationNode) {
        Timber.d(
            "Incrementing word: " +
            node.word
        )

        wordFrequencyMap[node.word] =
            wordFrequencyMap.getOrDefault(node.word, 0) + 1
    }

    fun add(newTopicWord: TextViolationNode) {
        // Add the new node to the end of the list
        val newNode = TextViolationNode(
            newTopicWord.category,
            newTopicWord.word,
            newTopicWord.time
        )
        // Frequency here logs the distinct-word count taken before this node is counted.
        Timber.d("==== Category: " + newTopicWord.category + ", Word: " + newTopicWord.word + ", Frequency: " + wordFrequencyMap.size)

        count++

        Timber.d("==== Category: " + newTopicWord.category + " count = " + count)

        if (head == null) {
            head = newNode
            tail = newNode
        } else {
            tail?.next = newNode
            tail = newNode
        }

        // Pruning uses the new node's own time as now, so it is never removed; adds at 0, 5000 and
        // 12000 leave 5000 and 12000 with count 2.
        incrementWordFrequency(newTopicWord)

        // Remove expired nodes from the start of the list
        pruneExpired(newTopicWord.time)
    }

    /**
     * Drops the whole chain at once, resetting counters and map together.
     */
    fun clear() {
        head = null
        tail = null
        count = 0
        wordFrequencyMap.clear()
    }

    val isEmpty: Boolean
        get() = head == null

    fun printList() {
        var current = head
        while (current != null) {
            Timber.d("<<<< BEGIN >>>>" + current.category + " : " + current.word + " @ " + current.time + " Frequency " + wordFrequencyMap[current.word] + "<<<< END >>>>")
            current = current.next
        }
    }

    companion object {
        /**
         * Window length in the same units as node time.
         */
        private const val TIME_EXPIRATION_THRESHOLD = 10000L // 10 seconds
    }
}
