/*
 * Holds forty values of one inference trace as unchanging fields and writes them back to a
 * SafeParcel under ids 1 to 40. InferenceEventTraceCreator builds instances from a parcel, so the
 * fields, the constructor and writeToParcel must agree with it on every id and type.
 */
package com.google.android.gms.internal.aicore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Trace of one inference, as the service reports it: fields 1 to 40, in the order InferenceEventTraceCreator reads them.
 * This client carries it in a result but reads none of its fields.
 */
public final class InferenceEventTrace extends AbstractSafeParcelable {
    /**
     * The separate creator class does the parsing, and this constant exposes it to Parcel.
     */
    public static final Parcelable.Creator<InferenceEventTrace> CREATOR = new InferenceEventTraceCreator();
    /**
     * Each fieldN is written under id N. Its Java type fixes which SafeParcelWriter and
     * SafeParcelReader methods are used for it.
     */
    private final int field1;
    private final int field2;
    private final int field3;
    private final int field4;
    private final long field5;
    private final int field6;
    private final int field7;
    private final int field8;
    private final long field9;
    private final long field10;
    private final long field11;
    private final long field12;
    private final long field13;
    private final long field14;
    private final int field15;
    private final int field16;
    private final int field17;
    private final int field18;
    private final boolean field19;
    private final int field20;
    private final long field21;
    private final double field22;
    private final double field23;
    private final int field24;
    private final float field25;
    /**
     * The only reference field. It may be null, since the creator leaves it null when id 26 is
     * absent.
     */
    private final byte[] field26;
    private final int field27;
    private final int field28;
    private final long field29;
    private final long field30;
    private final int field31;
    private final int field32;
    private final int field33;
    private final int field34;
    private final int field35;
    private final int field36;
    private final int field37;
    private final int field38;
    private final long field39;
    private final long field40;

    /**
     * Stores each argument as given. The byte array is kept by reference, so later changes the
     * caller makes to that array show up in this trace.
     */
    InferenceEventTrace(int field1, int field2, int field3, int field4, long field5, int field6, int field7, int field8, long field9, long field10, long field11, long field12, long field13, long field14, int field15, int field16, int field17, int field18, boolean field19, int field20, long field21, double field22, double field23, int field24, float field25, byte[] field26, int field27, int field28, long field29, long field30, int field31, int field32, int field33, int field34, int field35, int field36, int field37, int field38, long field39, long field40) {
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field5 = field5;
        this.field6 = field6;
        this.field7 = field7;
        this.field8 = field8;
        this.field9 = field9;
        this.field10 = field10;
        this.field11 = field11;
        this.field12 = field12;
        this.field13 = field13;
        this.field14 = field14;
        this.field15 = field15;
        this.field16 = field16;
        this.field17 = field17;
        this.field18 = field18;
        this.field19 = field19;
        this.field20 = field20;
        this.field21 = field21;
        this.field22 = field22;
        this.field23 = field23;
        this.field24 = field24;
        this.field25 = field25;
        this.field26 = field26;
        this.field27 = field27;
        this.field28 = field28;
        this.field29 = field29;
        this.field30 = field30;
        this.field31 = field31;
        this.field32 = field32;
        this.field33 = field33;
        this.field34 = field34;
        this.field35 = field35;
        this.field36 = field36;
        this.field37 = field37;
        this.field38 = field38;
        this.field39 = field39;
        this.field40 = field40;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Returns the header position. finishObjectHeader later back-fills the object's length
        // there, and the reader's validateObjectHeader uses that length to find the end.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.field1);
        SafeParcelWriter.writeInt(parcel, 2, this.field2);
        SafeParcelWriter.writeInt(parcel, 3, this.field3);
        SafeParcelWriter.writeInt(parcel, 4, this.field4);
        // Id 5 is written as a long. The creator must read it with readLong, because an int read
        // of the same id would misparse it.
        SafeParcelWriter.writeLong(parcel, 5, this.field5);
        SafeParcelWriter.writeInt(parcel, 6, this.field6);
        SafeParcelWriter.writeInt(parcel, 7, this.field7);
        SafeParcelWriter.writeInt(parcel, 8, this.field8);
        SafeParcelWriter.writeLong(parcel, 9, this.field9);
        SafeParcelWriter.writeLong(parcel, 10, this.field10);
        SafeParcelWriter.writeLong(parcel, 11, this.field11);
        SafeParcelWriter.writeLong(parcel, 12, this.field12);
        SafeParcelWriter.writeLong(parcel, 13, this.field13);
        SafeParcelWriter.writeLong(parcel, 14, this.field14);
        SafeParcelWriter.writeInt(parcel, 15, this.field15);
        SafeParcelWriter.writeInt(parcel, 16, this.field16);
        SafeParcelWriter.writeInt(parcel, 17, this.field17);
        SafeParcelWriter.writeInt(parcel, 18, this.field18);
        // The boolean for id 19 is read back with readBoolean.
        SafeParcelWriter.writeBoolean(parcel, 19, this.field19);
        SafeParcelWriter.writeInt(parcel, 20, this.field20);
        SafeParcelWriter.writeLong(parcel, 21, this.field21);
        // Ids 22 and 23 are doubles and id 25 is a float. Each has its own read method on the
        // creator side.
        SafeParcelWriter.writeDouble(parcel, 22, this.field22);
        SafeParcelWriter.writeDouble(parcel, 23, this.field23);
        SafeParcelWriter.writeInt(parcel, 24, this.field24);
        SafeParcelWriter.writeFloat(parcel, 25, this.field25);
        // With false, a null array is left out of the parcel. The creator then keeps field26 null,
        // so a null survives a round trip.
        SafeParcelWriter.writeByteArray(parcel, 26, this.field26, false);
        SafeParcelWriter.writeInt(parcel, 27, this.field27);
        SafeParcelWriter.writeInt(parcel, 28, this.field28);
        SafeParcelWriter.writeLong(parcel, 29, this.field29);
        SafeParcelWriter.writeLong(parcel, 30, this.field30);
        // Ids 31 and 37 are always written, so the creator's -1 defaults apply only to parcels
        // that lack these ids.
        SafeParcelWriter.writeInt(parcel, 31, this.field31);
        SafeParcelWriter.writeInt(parcel, 32, this.field32);
        SafeParcelWriter.writeInt(parcel, 33, this.field33);
        SafeParcelWriter.writeInt(parcel, 34, this.field34);
        SafeParcelWriter.writeInt(parcel, 35, this.field35);
        SafeParcelWriter.writeInt(parcel, 36, this.field36);
        SafeParcelWriter.writeInt(parcel, 37, this.field37);
        SafeParcelWriter.writeInt(parcel, 38, this.field38);
        SafeParcelWriter.writeLong(parcel, 39, this.field39);
        SafeParcelWriter.writeLong(parcel, 40, this.field40);
        // Back-fills the length from the header position, closing the object so the reader can
        // skip to its end.
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
