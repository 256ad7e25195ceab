/*
 * A clickable text span that runs the PolicyTextLoader it holds when its text is tapped.
 */
package com.telsavel.demoire;

import android.text.style.ClickableSpan;
import android.view.View;

public final class RunnableClickableSpan extends ClickableSpan {
    public final Runnable action;

    public RunnableClickableSpan(PolicyTextLoader action) {
        super();
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        action.run();
    }
}
