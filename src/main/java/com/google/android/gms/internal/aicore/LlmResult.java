package com.google.android.gms.internal.aicore;

import com.google.common.collect.ImmutableList;

public abstract class LlmResult {
    LlmResult() {}

    public abstract ImmutableList getResults();
}
