/*
 * Carries one inference request across the binder as a SafeParcel with ids 1 to 13. The private
 * Builder collects values through LlmRequestParcelableBuilder's setters. Its build() turns the
 * streaming callback into its binder and passes null for ids 10 and 13. writeToParcel writes every
 * field in id order. After sending, closeImageEmbeddings releases the messages' file descriptors.
 */
package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.IOException;
import java.util.List;

/**
 * One inference request as it crosses the binder; LlmRequestParcelableCreator reads it back.
 */
public final class LlmRequestParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LlmRequestParcelable> CREATOR = new LlmRequestParcelableCreator();
    /**
     * The list is stored as given. closeImageEmbeddings iterates it directly, so a null list makes
     * that method throw NullPointerException.
     */
    final List<LlmMessageParcelable> messages;
    final float temperature;
    final int topK;
    final List<String> stopTokens;
    final int targetReplyLengthMin;
    final int targetReplyLengthMax;
    /**
     * This may be null. writeToParcel then leaves id 7 out, and the creator reads it back as null.
     */
    @Nullable
    final IBinder streamingCallback;
    final boolean shouldApplySafetyFilter;
    final int numSamples;
    @Nullable
    final IBinder field10;
    final int field11;
    final int field12;
    @Nullable
    final String field13;

    /**
     * Every argument is stored without checks or copies. The creator calls this with values read
     * from the parcel, and Builder.build calls it with its own fields.
     */
    LlmRequestParcelable(List<LlmMessageParcelable> messages, float temperature, int topK, List<String> stopTokens, int targetReplyLengthMin, int targetReplyLengthMax, @Nullable IBinder streamingCallback, boolean shouldApplySafetyFilter, int numSamples, @Nullable IBinder field10, int field11, int field12, @Nullable String field13) {
        this.messages = messages;
        this.temperature = temperature;
        this.topK = topK;
        this.stopTokens = stopTokens;
        this.targetReplyLengthMin = targetReplyLengthMin;
        this.targetReplyLengthMax = targetReplyLengthMax;
        this.streamingCallback = streamingCallback;
        this.shouldApplySafetyFilter = shouldApplySafetyFilter;
        this.numSamples = numSamples;
        this.field10 = field10;
        this.field11 = field11;
        this.field12 = field12;
        this.field13 = field13;
    }

    /**
     * Each call returns a fresh Builder. It has no required-field check, so unset values reach
     * build() as null, 0, 0.0f or false.
     */
    public static LlmRequestParcelableBuilder newBuilder() {
        return new Builder();
    }

    /**
     * Closes the messages' image embeddings once the request has been sent.
     */
    public final void closeImageEmbeddings() throws IOException {
        for (LlmMessageParcelable message : this.messages) {
            ParcelFileDescriptor embedding = message.getImageEmbedding();
            // Only image-embedding parts carry a descriptor. A text part made by ofText has none
            // and is skipped.
            if (embedding != null) {
                // If one close throws IOException, the loop ends there and later embeddings are
                // not closed.
                embedding.close();
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null list, binder or string is left out of the parcel entirely.
        // The creator then reads it back as null.
        SafeParcelWriter.writeTypedList(parcel, 1, this.messages, false);
        SafeParcelWriter.writeFloat(parcel, 2, this.temperature);
        SafeParcelWriter.writeInt(parcel, 3, this.topK);
        SafeParcelWriter.writeStringList(parcel, 4, this.stopTokens, false);
        SafeParcelWriter.writeInt(parcel, 5, this.targetReplyLengthMin);
        SafeParcelWriter.writeInt(parcel, 6, this.targetReplyLengthMax);
        SafeParcelWriter.writeIBinder(parcel, 7, this.streamingCallback, false);
        SafeParcelWriter.writeBoolean(parcel, 8, this.shouldApplySafetyFilter);
        SafeParcelWriter.writeInt(parcel, 9, this.numSamples);
        // Ids 10 and 13 are still written when null. As absent fields they cost nothing and read
        // back as null.
        SafeParcelWriter.writeIBinder(parcel, 10, this.field10, false);
        SafeParcelWriter.writeInt(parcel, 11, this.field11);
        SafeParcelWriter.writeInt(parcel, 12, this.field12);
        SafeParcelWriter.writeString(parcel, 13, this.field13, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Fills ids 1 to 9, 11 and 12 in the order of LlmRequestParcelableBuilder's setters.
     */
    private static final class Builder extends LlmRequestParcelableBuilder {
        /**
         * These are raw types, kept by reference. A list the caller changes after setMessages
         * changes the built request too.
         */
        private List messages;
        private float temperature;
        private int topK;
        private List stopTokens;
        private int targetReplyLengthMin;
        private int targetReplyLengthMax;
        @Nullable
        private IStreamingCallback streamingCallback;
        private boolean shouldApplySafetyFilter;
        private int numSamples;
        private int field11;
        private int field12;

        @Override
        public LlmRequestParcelableBuilder setMessages(List list) {
            this.messages = list;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setTemperature(float value) {
            this.temperature = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setTopK(int value) {
            this.topK = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setStopTokens(List list) {
            this.stopTokens = list;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setTargetReplyLengthMin(int value) {
            this.targetReplyLengthMin = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setTargetReplyLengthMax(int value) {
            this.targetReplyLengthMax = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setStreamingCallback(@Nullable IStreamingCallback value) {
            this.streamingCallback = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setShouldApplySafetyFilter(boolean value) {
            this.shouldApplySafetyFilter = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setNumSamples(int value) {
            this.numSamples = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setField11(int value) {
            this.field11 = value;
            return this;
        }

        @Override
        public LlmRequestParcelableBuilder setField12(int value) {
            this.field12 = value;
            return this;
        }

        @Override
        public LlmRequestParcelable build() {
            // asBinder yields the IBinder form that writeIBinder can put into the parcel. A null
            // callback stays null, which matches the nullable id 7.
            IBinder callback = this.streamingCallback == null ? null : this.streamingCallback.asBinder();
            // Arguments are positional and must follow the constructor's order. The two nulls fill
            // field10 and field13, which this builder has no setters for.
            return new LlmRequestParcelable(this.messages, this.temperature, this.topK, this.stopTokens, this.targetReplyLengthMin, this.targetReplyLengthMax, callback, this.shouldApplySafetyFilter, this.numSamples, null, this.field11, this.field12, null);
        }
    }
}
