/*
 * Theme lookups for views. wrapContext finds android:theme in the view's attributes or default
 * styles and wraps the context in it. resolveBoolean reads one boolean from the context's theme.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ThemeUtils {
    /** The context, themed by the view's android:theme when one is given. */
    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.theme}, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0, 0);
        a.recycle();
        // A resource id of 0 means no theme was given, so the context is returned unwrapped.
        return themeId == 0 ? context : new ContextThemeWrapper(context, themeId);
    }

    /** A boolean attribute of the context's theme, or the default when the theme has none. */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        // The true flag follows references, and a value of any other type falls back to the
        // default instead of being coerced.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
