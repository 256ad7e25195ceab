/*
 * A text view that takes its line height from XML attributes or from a text appearance style,
 * unless the theme flag textAppearanceLineHeightEnabled is false (it defaults to true). The
 * constructor first looks for a line height set on the view itself. Only when none is found does
 * it read the referenced text appearance and apply that style's value through
 * applyLineHeightStyle. resolveDimensionPixelSize is the shared lookup for both steps, and
 * setTextAppearance repeats the style step on later appearance changes.
 */
package app.lineheight;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.telsavel.demoire.R;

import compat.CompatTextView;
import styleable.LineHeightStyleable;
import theme.ThemeUtils;

/**
 * Line-Height 属性支持
 */
public final class LineHeightTextView extends CompatTextView {
    public LineHeightTextView(Context context, AttributeSet attrs) {
        // The wrapped context is handed to super, so getContext() below returns it and its theme
        // resolves the attributes.
        super(ThemeUtils.wrapContext(context, attrs, android.R.attr.textViewStyle, 0), attrs, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        if (ThemeUtils.resolveBoolean(themedContext, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = themedContext.getTheme();
            TypedArray arr = theme.obtainStyledAttributes(attrs, LineHeightStyleable.LINE_HEIGHT_ATTRS, android.R.attr.textViewStyle, 0);
            // Indices 1 and 2 are tried in order, and -1 means neither yields a size.
            int lineHeightSize = resolveDimensionPixelSize(themedContext, arr, 1, 2);
            arr.recycle();
            boolean lineHeightDefined = lineHeightSize != -1;
            if (!lineHeightDefined) {
                // A fresh TypedArray is needed because the first one was recycled above.
                TypedArray a = theme.obtainStyledAttributes(attrs, LineHeightStyleable.LINE_HEIGHT_ATTRS, android.R.attr.textViewStyle, 0);
                int textAppearance = a.getResourceId(0, -1);
                a.recycle();
                if (textAppearance != -1) {
                    /** 应用上面值的样式属性 */
                    applyLineHeightStyle(textAppearance, theme);
                }
            }
        }
    }

    /**
     * 将 ?attr 属性作为 Dimen
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray styledAttrs, int... sizeAttrs) {
        int size = -1;
        // The loop stops at the first non-negative size, so a 0 at the first index is kept. For
        // example, sizeAttrs {1, 2} with index 1 unset falls through to index 2.
        for (int i = 0; i < sizeAttrs.length && size < 0; i++) {
            int attr = sizeAttrs[i];
            TypedValue value = new TypedValue();
            // A TYPE_ATTRIBUTE value holds a theme attribute id in data, which is resolved against
            // the context's theme to get the pixel size.
            if (styledAttrs.getValue(attr, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{value.data});
                size = a.getDimensionPixelSize(0, -1);
                a.recycle();
            } else {
                size = styledAttrs.getDimensionPixelSize(attr, -1);
            }
        }
        return size;
    }

    public final void applyLineHeightStyle(int styleResId, Resources.Theme theme) {
        TypedArray arr = theme.obtainStyledAttributes(styleResId, LineHeightStyleable.LINE_HEIGHT_APPEARANCE_ATTRS);
        /** 属性的数组索引 */
        int lineHeightSize = resolveDimensionPixelSize(getContext(), arr, 1, 2);
        arr.recycle();
        // A negative result means the style sets no line height, so the current one is left
        // unchanged.
        if (lineHeightSize >= 0) {
            /** 修改 text 行高不改变 font-string 的大小 */
            setLineHeight(lineHeightSize);
        }
    }

    /**
     * The style's line height is applied again after the superclass applies the appearance, using
     * the passed context's flag and theme.
     */
    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (ThemeUtils.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightStyle(resId, context.getTheme());
        }
    }
}
