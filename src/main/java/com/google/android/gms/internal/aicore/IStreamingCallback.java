package com.google.android.gms.internal.aicore;

import android.os.IInterface;

/**
 * Callback that receives each streamed piece of text.
 */
interface IStreamingCallback extends IInterface {
    void zzd(int index, String text);
}
