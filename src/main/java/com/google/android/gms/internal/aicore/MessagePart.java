/*
 * One part of a request message, with a role, a type and optional text, bitmap, image-embedding
 * URI and URI to write. ofText passes the role and text to TextMessagePart, with three nulls and a
 * 0.
 */
package com.google.android.gms.internal.aicore;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public abstract class MessagePart {
    MessagePart() {}

    @VisibleForTesting(otherwise = 3)
    public abstract int getRole();

    @Nullable
    @VisibleForTesting(otherwise = 3)
    public abstract String getText();

    @Nullable
    @VisibleForTesting(otherwise = 3)
    public abstract Bitmap getBitmap();

    @Nullable
    @VisibleForTesting(otherwise = 3)
    public abstract Uri getImageEmbedding();

    @Nullable
    @VisibleForTesting(otherwise = 3)
    public abstract Uri getUriToWrite();

    @VisibleForTesting(otherwise = 3)
    public abstract int getType();

    public static MessagePart ofText(int i, String str) {
        return new TextMessagePart(i, str, null, null, null, 0);
    }
}
