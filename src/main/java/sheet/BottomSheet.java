/*
 * Titleless dialog whose window is pinned to the bottom edge and stretched to full width each time
 * it starts, with the height following its content.
 */
package sheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog shown along the bottom of the screen at full width.
 */
public class BottomSheet extends Dialog {
    public BottomSheet(Context context) {
        super(context);
        // A window feature must be requested before content is added, so it is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A floating window is set to wrap its content when its content is set, so the size is
        // given here, once the content is in place.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
