package com.google.android.gms.internal.aicore;

import java.io.IOException;

/**
 * Invalid protobuf data.
 */
public class zzfi extends IOException {
}
