package com.google.android.gms.internal.aicore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/** @noinspection unchecked*/
public final class LlmRequestParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // List and binder fields stay null when absent, not empty.
        ArrayList field1 = null;
        ArrayList<String> field4 = null;
        IBinder field7 = null;
        IBinder field10 = null;
        String field13 = null;
        float field2 = 0.0f;
        int field3 = 0;
        int field5 = 0;
        int field6 = 0;
        boolean field8 = false;
        int field9 = 0;
        int field11 = 0;
        int field12 = 0;

        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    // Each element is rebuilt through LlmMessageParcelable.CREATOR, so an element whose type and
                    // payload disagree throws and fails the whole read.
                    field1 = SafeParcelReader.createTypedList(parcel, readHeader, LlmMessageParcelable.CREATOR);
                    break;
                case 2:
                    field2 = SafeParcelReader.readFloat(parcel, readHeader);
                    break;
                case 3:
                    field3 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    field4 = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 5:
                    field5 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 6:
                    field6 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 7:
                    // Binders are kept as raw IBinder. No interface is attached here.
                    field7 = SafeParcelReader.readIBinder(parcel, readHeader);
                    break;
                case 8:
                    field8 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 9:
                    field9 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 10:
                    field10 = SafeParcelReader.readIBinder(parcel, readHeader);
                    break;
                case 11:
                    field11 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 12:
                    field12 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 13:
                    field13 = SafeParcelReader.createString(parcel, readHeader);
                    break;
                default:
                    // Unknown ids are skipped so that newer writers stay readable.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws if the fields ran past the end the header declared.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Positional arguments. The order must match the LlmRequestParcelable constructor, and same-typed
        // neighbours such as field5 and field6 would swap silently.
        return new LlmRequestParcelable(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LlmRequestParcelable[i];
    }
}
