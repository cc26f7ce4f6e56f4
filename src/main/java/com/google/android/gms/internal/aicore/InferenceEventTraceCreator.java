package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** @noinspection unchecked*/
public final class InferenceEventTraceCreator implements Parcelable.Creator {
    /**
     * Rebuilds a InferenceEventTrace from a SafeParcel. Fields may arrive in any order, and any field that is
     * absent keeps the default it is given below.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position where this object ends. The loop below
        // stops at that position.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 26 is absent. The other fields fall back to 0 or false.
        byte[] field26 = null;
        long field5 = 0;
        long field9 = 0;
        long field10 = 0;
        long field11 = 0;
        long field12 = 0;
        long field13 = 0;
        long field14 = 0;
        long field21 = 0;
        long field29 = 0;
        long field30 = 0;
        long field39 = 0;
        long field40 = 0;

        int field1 = 0;
        int field2 = 0;
        int field3 = 0;
        int field4 = 0;
        int field6 = 0;
        int field7 = 0;
        int field8 = 0;
        int field15 = 0;
        int field16 = 0;
        int field17 = 0;
        int field18 = 0;
        // Fields 31 and 37 default to -1 when absent from the parcel.
        int field31 = -1;

        int field32 = 0;
        int field33 = 0;
        int field34 = 0;
        boolean field19 = false;
        int field20 = 0;
        int field24 = 0;
        int field27 = 0;
        int field28 = 0;
        int field35 = 0;
        int field36 = 0;
        int field37 = -1;

        int field38 = 0;
        double field22 = 0;
        double field23 = 0;
        float field25 = 0.0f;

        // Each read moves the position forward by the size recorded in that field's header, so the
        // loop always makes progress.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            // Each field id must be read with the same type the writer used for it. Reading an id
            // as the wrong type fails or misreads the value.
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    field1 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    field2 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    field3 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 5:
                    field5 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 6:
                    field6 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 7:
                    field7 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 8:
                    field8 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 9:
                    field9 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 10:
                    field10 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 11:
                    field11 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 12:
                    field12 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 13:
                    field13 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 14:
                    field14 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 15:
                    field15 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 16:
                    field16 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 17:
                    field17 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 18:
                    field18 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 19:
                    field19 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 20:
                    field20 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 21:
                    field21 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 22:
                    field22 = SafeParcelReader.readDouble(parcel, readHeader);
                    break;
                case 23:
                    field23 = SafeParcelReader.readDouble(parcel, readHeader);
                    break;
                case 24:
                    field24 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 25:
                    field25 = SafeParcelReader.readFloat(parcel, readHeader);
                    break;
                case 26:
                    field26 = SafeParcelReader.createByteArray(parcel, readHeader);
                    break;
                case 27:
                    field27 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 28:
                    field28 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 29:
                    field29 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 30:
                    field30 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 31:
                    field31 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 32:
                    field32 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 33:
                    field33 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 34:
                    field34 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 35:
                    field35 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 36:
                    field36 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 37:
                    field37 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 38:
                    field38 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 39:
                    field39 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 40:
                    field40 = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                default:
                    // Ids this reader does not know are skipped, so a parcel from a writer with
                    // extra fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws if reading went past the end the header declared, which rejects malformed data.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The arguments are positional and must match the InferenceEventTrace constructor's parameter order.
        // Swapping two of the same type, such as field9 and field10, compiles but silently swaps
        // the values.
        return new InferenceEventTrace(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19, field20, field21, field22, field23, field24, field25, field26, field27, field28, field29, field30, field31, field32, field33, field34, field35, field36, field37, field38, field39, field40);
    }

    @Override
    public final Object[] newArray(int i) {
        // The returned array holds only nulls.
        return new InferenceEventTrace[i];
    }
}
