/*
 * Passed by reference, so code holding it sees the model once it is set; target is fixed at
 * construction and is null from the no-argument form.
 */
package com.telsavel.demoire;

/**
 * Holds the model once InitTask has loaded it, or the activity that the privacy dialog's listeners
 * act on.
 */
public final class ModelHolder {
    public final MainActivity target;
    public FilterAlgo model;

    public ModelHolder() {
        this(null);
    }

    public ModelHolder(MainActivity target) {
        this.target = target;
    }
}
