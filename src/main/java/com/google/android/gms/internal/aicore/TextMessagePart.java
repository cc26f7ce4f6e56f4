package com.google.android.gms.internal.aicore;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Message part that keeps only the role and the text. Bitmap, both URIs and type are not stored,
 * so their getters return null or 0.
 */
final class TextMessagePart extends MessagePart {
    private final int role;

    @Nullable
    private final String message;

    TextMessagePart(int role,
        @Nullable String message,
        @Nullable Bitmap bitmap,
        @Nullable Uri imageEmbedding,
        @Nullable Uri uriToWrite,
        int type) {
        this.role = role;
        this.message = message;
    }

    @Override // com.google.android.gms.internal.aicore.MessagePart
    @VisibleForTesting(otherwise = 3)
    public final int getRole() {
        return this.role;
    }

    @Override // com.google.android.gms.internal.aicore.MessagePart
    @Nullable
    @VisibleForTesting(otherwise = 3)
    public final String getText() {
        return this.message;
    }

    @Override // com.google.android.gms.internal.aicore.MessagePart
    @Nullable
    @VisibleForTesting(otherwise = 3)
    public final Bitmap getBitmap() {
        return null;
    }

    @Override // com.google.android.gms.internal.aicore.MessagePart
    @Nullable
    @VisibleForTesting(otherwise = 3)
    public final Uri getImageEmbedding() {
        return null;
    }

    @Override // com.google.android.gms.internal.aicore.MessagePart
    @Nullable
    @VisibleForTesting(otherwise = 3)
    public final Uri getUriToWrite() {
        return null;
    }

    @Override // com.google.android.gms.internal.aicore.MessagePart
    @VisibleForTesting(otherwise = 3)
    public final int getType() {
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MessagePart) {
            MessagePart messagePart = (MessagePart) obj;
            // Equality rests on role and text only. Any MessagePart with the same two values
            // compares equal.
            if (this.role == messagePart.getRole() && (this.message == null ? messagePart.getText() == null : this.message.equals(messagePart.getText()))) {
                messagePart.getBitmap();
                messagePart.getImageEmbedding();
                messagePart.getUriToWrite();
                messagePart.getType();
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Mixes role and message with the multipliers 1000003 and 1525764945. Int overflow wraps
        // silently.
        return ((this.message == null ? 0 : this.message.hashCode()) ^ (this.role ^ 1000003) * 1000003) * 1525764945;
    }

    @Override // java.lang.Object
    public final String toString() {
        int role = this.role;
        String message = this.message;
        int length = String.valueOf(role).length();
        int length2 = String.valueOf(message).length();
        // Capacity estimate is the role digits, plus 26 for the two labels, plus the message
        // length, plus 60 for the fixed tail. For example, role 1 with a 5-char message gives
        // 1+26+5+60 = 92.
        StringBuilder sb = new StringBuilder(length + 26 + length2 + 60);
        sb.append("LlmMessage{role=");
        sb.append(role);
        sb.append(", message=");
        sb.append(message);
        sb.append(", bitmap=null, imageEmbedding=null, uriToWrite=null, type=0}");
        return sb.toString();
    }
}
