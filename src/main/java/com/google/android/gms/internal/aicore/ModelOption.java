/*
 * One generated candidate: its text, a float score and an int stop reason.
 */
package com.google.android.gms.internal.aicore;

public abstract class ModelOption {
    ModelOption() {}

    public abstract String getText();

    public abstract float getScore();

    public abstract int getStopReason();
}
