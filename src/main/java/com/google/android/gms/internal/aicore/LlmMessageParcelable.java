package com.google.android.gms.internal.aicore;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.common.base.Preconditions;

/**
 * One message part. Its type decides which single payload is set.
 */
@SafeParcelable.Class(creator = "LLMMessageParcelableCreator")
public final class LlmMessageParcelable extends AbstractSafeParcelable implements SafeParcelable {
    public static final Parcelable.Creator<LlmMessageParcelable> CREATOR = new LlmMessageParcelableCreator();
    @SafeParcelable.Field(getter = "getRole", id = 1)
    private final int zza;
    @Nullable
    @SafeParcelable.Field(getter = "getMessage", id = 2)
    private final String zzb;
    @Nullable
    @SafeParcelable.Field(getter = "getBitmap", id = 3)
    private final Bitmap zzc;
    @SafeParcelable.Field(getter = "getType", id = 4)
    private final int zzd;
    @Nullable
    @SafeParcelable.Field(getter = "getImageEmbedding", id = 5)
    private final ParcelFileDescriptor zze;
    @SafeParcelable.Field(defaultValue = "false", getter = "getWriteImageEmbedding", id = 6)
    private final boolean zzf;

    @SafeParcelable.Constructor
    LlmMessageParcelable(@SafeParcelable.Param(id = 1) int role, @Nullable @SafeParcelable.Param(id = 2) String message, @Nullable @SafeParcelable.Param(id = 3) Bitmap bitmap, @SafeParcelable.Param(id = 4) int type, @Nullable @SafeParcelable.Param(id = 5)  ParcelFileDescriptor imageEmbedding, @SafeParcelable.Param(id = 6) boolean writeImageEmbedding) {
        // Each check ties one type to one payload: type 0 to message, 1 to bitmap, 2 to
        // imageEmbedding. For example, type 1 with a non-null message fails here with
        // IllegalStateException. Any other type needs all three payloads null.
        Preconditions.checkState(type == 0 == (message != null));
        Preconditions.checkState(type == 1 == (bitmap != null));
        Preconditions.checkState(type == 2 == (imageEmbedding != null));
        this.zza = role;
        this.zzb = message;
        this.zzc = bitmap;
        this.zzd = type;
        this.zze = imageEmbedding;
        this.zzf = writeImageEmbedding;
    }

    /**
     * Builds a text-only part as type 0, with no embedding and the write flag false.
     */
    public static LlmMessageParcelable ofText(int messageRole, String messageText) {
        return new LlmMessageParcelable(messageRole, messageText, null, 0, null, false);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.zza);
        SafeParcelWriter.writeString(parcel, 2, this.zzb, false);
        // With writeNull false, a null value is left out of the parcel, and the reader falls back
        // to its default.
        SafeParcelWriter.writeParcelable(parcel, 3, this.zzc, flags, false);
        SafeParcelWriter.writeInt(parcel, 4, this.zzd);
        SafeParcelWriter.writeParcelable(parcel, 5, this.zze, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 6, this.zzf);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @Nullable
    public final ParcelFileDescriptor getImageEmbedding() {
        return this.zze;
    }

    @Nullable
    final String getMessage() {
        return this.zzb;
    }
}
