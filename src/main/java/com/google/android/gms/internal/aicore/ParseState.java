/*
 * Holds an extension registry plus public scratch fields for a long, an object, a tag and an
 * index. The no-argument constructor takes zzek.zza as the registry. indexSizeMessage builds an
 * index error text.
 */
package com.google.android.gms.internal.aicore;

final class ParseState {
    public final zzek extensionRegistry;
    public long longValue;
    public Object value;
    public int tag;
    public int index;

    ParseState() {
        // Static reads whose values are not used.
        int ignoredRegistryField = zzek.zzb;
        int ignoredFlag = zzgh.zza;
        this.extensionRegistry = zzek.zza;
    }

    ParseState(zzek extensionRegistry) {
        // getClass() throws NullPointerException for a null registry before it is stored.
        extensionRegistry.getClass();
        this.extensionRegistry = extensionRegistry;
    }

    static String indexSizeMessage(int size, int index) {
        // The 13 counts "Index:" and ", Size:". For size 3 and index 5, this gives 1 + 13 + 1 =
        // 15, the exact length of "Index:5, Size:3".
        int capacity = String.valueOf(index).length() + 13 + String.valueOf(size).length();
        return new StringBuilder(capacity).append("Index:").append(index).append(", Size:").append(size).toString();
    }
}
