/*
 * Reads the app's lineHeight from the view's attributes or its default style and applies it in
 * pixels. A missing attribute yields -1, so the view then keeps TextView's own line height, while
 * 0 is still applied.
 */
package compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telsavel.demoire.R;

/**
 * The TextView base of app.lineheight.LineHeightTextView. TextView applies android:lineHeight
 * itself; this applies the app's lineHeight attribute set on the view.
 */
public class CompatTextView extends TextView {
    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.lineHeight}, defStyleAttr, 0);
        int lineHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
