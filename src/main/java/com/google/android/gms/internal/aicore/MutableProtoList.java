/*
 * List base whose mutating methods, as overridden here, first check a mutability flag and throw
 * UnsupportedOperationException once it is off. zzb switches the flag off and zza reports it.
 * Nothing here switches it back on, so freezing is one-way after construction. equals and hashCode
 * follow the java.util.List contract, using indexed access where the other list is RandomAccess.
 */
package com.google.android.gms.internal.aicore;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

abstract class MutableProtoList extends AbstractList implements zzfg {
    private boolean isMutable;

    @Override
    public void add(int i, Object obj) {
        ensureMutable();
        super.add(i, obj);
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        ensureMutable();
        return super.addAll(i, collection);
    }

    @Override
    public Object remove(int i) {
        ensureMutable();
        return super.remove(i);
    }

    @Override
    public boolean add(Object obj) {
        ensureMutable();
        return super.add(obj);
    }

    @Override
    public boolean addAll(Collection collection) {
        ensureMutable();
        return super.addAll(collection);
    }

    @Override
    public final boolean remove(Object obj) {
        // The check runs before the search, so on a frozen list even an absent element throws
        // instead of returning false.
        ensureMutable();
        int indexOf = indexOf(obj);
        if (indexOf == -1) {
            return false;
        }
        remove(indexOf);
        return true;
    }

    MutableProtoList(boolean z) {
        this.isMutable = z;
    }

    @Override
    public final void clear() {
        ensureMutable();
        super.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        // Lists without RandomAccess fall back to AbstractList's iterator comparison. Otherwise
        // sizes are compared first, then elements by index.
        if (!(obj instanceof RandomAccess)) {
            return super.equals(obj);
        }
        List list = (List) obj;
        int size = size();
        if (size == list.size()) {
            for (int i = 0; i < size; i++) {
                if (!get(i).equals(list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            // For elements hashing to 2 and 3: 1 * 31 + 2 = 33, then 33 * 31 + 3 = 1026. This
            // matches List.hashCode for non-null elements.
            i = (i * 31) + get(i2).hashCode();
        }
        return i;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        ensureMutable();
        return super.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        ensureMutable();
        return super.retainAll(collection);
    }

    @Override
    public Object set(int i, Object obj) {
        ensureMutable();
        return super.set(i, obj);
    }

    @Override
    public final boolean zza() {
        return this.isMutable;
    }

    @Override
    public final void zzb() {
        if (this.isMutable) {
            this.isMutable = false;
        }
    }

    protected final void ensureMutable() {
        if (!this.isMutable) {
            throw new UnsupportedOperationException();
        }
    }
}
