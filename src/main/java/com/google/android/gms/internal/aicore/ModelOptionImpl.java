package com.google.android.gms.internal.aicore;

/**
 * One reply of the model: its text, score and stop reason.
 */
final class ModelOptionImpl extends ModelOption {
    private final String text;
    private final float score;
    private final int stopReason;

    ModelOptionImpl(String text, float score, int stopReason) {
        this.text = text;
        this.score = score;
        this.stopReason = stopReason;
    }

    @Override
    public final String getText() {
        return this.text;
    }

    @Override
    public final float getScore() {
        return this.score;
    }

    @Override
    public final int getStopReason() {
        return this.stopReason;
    }
}
