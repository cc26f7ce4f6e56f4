package com.google.android.gms.internal.aicore;

import com.google.common.collect.ImmutableList;

/**
 * Immutable LlmResult holding the list of result options. It gives value equality against any
 * LlmResult and a hash derived from that list.
 */
final class LlmResultImpl extends LlmResult {
    private final ImmutableList results;

    LlmResultImpl(ImmutableList immutableList) {
        // A null list is refused with NullPointerException("Null results"), so getResults never
        // returns null.
        if (immutableList == null) {
            throw new NullPointerException("Null results");
        }
        this.results = immutableList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LlmResult)) {
            return false;
        }
        return this.results.equals(((LlmResult) obj).getResults());
    }

    @Override
    public final int hashCode() {
        // An empty list hashes to 1 under the List contract, giving 1 ^ 1000003 = 1000002.
        return this.results.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.results);
        return new StringBuilder(valueOf.length() + 19).append("LlmResult{results=").append(valueOf).append("}").toString();
    }

    @Override
    public final ImmutableList getResults() {
        return this.results;
    }
}
