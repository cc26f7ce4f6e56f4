package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * The response from an LLM.
 */
@SafeParcelable.Class(creator = "LLMReplyParcelableCreator")
public final class LlmReplyParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LlmReplyParcelable> CREATOR = new LlmReplyParcelableCreator();
    @SafeParcelable.Field(getter = "getText", id = 1)
    private final String text;

    /**
     * Still written under id 2 so the field layout stays the same.
     */
    @SafeParcelable.Field(defaultValue = "0", getter = "getPerplexity", id = 2)
    @Deprecated
    private final float perplexity;
    /**
     * Public, unlike the other fields, so callers read the stop reason directly.
     */
    @SafeParcelable.Field(getter = "getStopReason", id = 3)
    public final int stopReason;
    @SafeParcelable.Field(defaultValue = "0", getter = "getScore", id = 4)
    private final float score;

    @SafeParcelable.Constructor
    LlmReplyParcelable(@SafeParcelable.Param(id = 1) String text, @SafeParcelable.Param(id = 2) float perplexity, @SafeParcelable.Param(id = 3) int stopReason, @SafeParcelable.Param(id = 4) float score) {
        this.text = text;
        this.perplexity = perplexity;
        this.stopReason = stopReason;
        this.score = score;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // A null text is left out of the parcel instead of being written as null.
        SafeParcelWriter.writeString(parcel, 1, this.text, false);
        SafeParcelWriter.writeFloat(parcel, 2, this.perplexity);
        SafeParcelWriter.writeInt(parcel, 3, this.stopReason);
        SafeParcelWriter.writeFloat(parcel, 4, this.score);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Returns the score (id 4), not the deprecated perplexity.
     */
    public final float getScore() {
        return this.score;
    }
}
