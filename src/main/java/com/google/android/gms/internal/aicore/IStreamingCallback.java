package com.google.android.gms.internal.aicore;

import android.os.IInterface;

/**
 * Callback that receives each streamed piece of text.
 */
interface IStreamingCallback extends IInterface {
    void onNewText(int index, String text);
}
