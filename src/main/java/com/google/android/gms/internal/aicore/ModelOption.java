package com.google.android.gms.internal.aicore;

public abstract class ModelOption {
    ModelOption() {}

    public abstract String getName();

    public abstract float getScore();

    public abstract int getCount();
}
