package com.google.ai.edge.aicore.java

import com.google.ai.edge.aicore.GenerativeModel

/** Holds the model that the Java-facing calls run on. */
internal class ModelHolder(val model: GenerativeModel)
