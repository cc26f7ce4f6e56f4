/*
 * Rebuilds a message part from the SafeParcel form that LlmMessageParcelable.writeToParcel
 * produces. Fields are matched by id, not by position. The constructor's type-against-payload
 * checks then run on the result.
 */
package com.google.android.gms.internal.aicore;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a LlmMessageParcelable from a SafeParcel; absent fields keep null, 0 or false.
 */
public final class LlmMessageParcelableCreator implements Parcelable.Creator<LlmMessageParcelable> {
    @Override
    public final LlmMessageParcelable createFromParcel(Parcel parcel) {
        // The returned value is the absolute position where this object's data ends. The loop
        // stops there, so data that follows in the same parcel is not consumed.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int role = 0;
        String message = null;
        Bitmap bitmap = null;
        // type defaults to 0. A parcel that lacks id 4 but carries a message still passes the
        // constructor's type-0 check. One that lacks both id 4 and a message throws.
        int type = 0;
        ParcelFileDescriptor imageEmbedding = null;
        boolean writeImageEmbedding = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    role = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    message = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    bitmap = SafeParcelReader.createParcelable(parcel, header, Bitmap.CREATOR);
                    break;
                case 4:
                    type = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    imageEmbedding = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 6:
                    writeImageEmbedding = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // The unknown field is skipped by the length in its header, so a writer with
                    // extra ids stays readable.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor checks run here. For example, type 1 read without a bitmap throws
        // IllegalStateException instead of returning a part.
        return new LlmMessageParcelable(role, message, bitmap, type, imageEmbedding, writeImageEmbedding);
    }

    @Override
    public final LlmMessageParcelable[] newArray(int size) {
        return new LlmMessageParcelable[size];
    }
}
