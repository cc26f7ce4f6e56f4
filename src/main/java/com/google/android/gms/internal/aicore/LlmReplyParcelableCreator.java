/*
 * Reverses LlmReplyParcelable.writeToParcel. It reads fields by id in any order up to the end the
 * header declares, then passes them to a constructor that does no checks. Any mix of absent fields
 * therefore still yields a reply.
 */
package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a LlmReplyParcelable from a SafeParcel; absent fields keep null or 0.
 */
public final class LlmReplyParcelableCreator implements Parcelable.Creator<LlmReplyParcelable> {
    @Override
    public final LlmReplyParcelable createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // text stays null when id 1 is absent, which is how writeToParcel encodes a null text, so
        // getText can return null after a round trip.
        String text = null;
        float perplexity = 0.0f;
        int stopReason = 0;
        float score = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    text = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    perplexity = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 3:
                    // stopReason is taken as a plain int, with no range check.
                    stopReason = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    score = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments go in constructor order. perplexity and score are both floats, so swapping
        // them would compile and pass silently.
        return new LlmReplyParcelable(text, perplexity, stopReason, score);
    }

    @Override
    public final LlmReplyParcelable[] newArray(int size) {
        return new LlmReplyParcelable[size];
    }
}
