package styleable;

import com.telsavel.demoire.R;

/**
 * Attribute arrays for obtainStyledAttributes, sorted by id.
 */
public final class LineHeightStyleable {
    /** 0 android:textAppearance, 1 android:lineHeight, 2 the app's lineHeight. */
    public static final int[] LINE_HEIGHT_ATTRS = {
            android.R.attr.textAppearance, android.R.attr.lineHeight, R.attr.lineHeight};
    /** The same indices, read from a text appearance style (index 0 is not read there). */
    public static final int[] LINE_HEIGHT_APPEARANCE_ATTRS = LINE_HEIGHT_ATTRS;
}
