package com.telsavel.demoire;

import android.app.Activity;

/**
 * Holds the model once InitTask has loaded it, or the activity that the privacy dialog's listeners
 * act on.
 */
public final class ModelHolder {
    public final Activity target;
    public Object model;

    public ModelHolder() {
        this(null);
    }

    public ModelHolder(Activity target) {
        this.target = target;
    }
}
