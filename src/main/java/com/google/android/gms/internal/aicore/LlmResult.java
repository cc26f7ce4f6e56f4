package com.google.android.gms.internal.aicore;

import com.google.common.collect.ImmutableList;

public abstract class LlmResult2 {
    LlmResult2() {}

    public abstract ImmutableList getResults();
}
