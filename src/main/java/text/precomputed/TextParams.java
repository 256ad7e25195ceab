/*
 * Value holder for the settings that shape precomputed text layout: the paint, text direction,
 * break strategy and hyphenation frequency. It is built either from an existing
 * PrecomputedText.Params or from the separate values. equals and hashCode compare the paint by its
 * text attributes rather than by identity, so two paints configured alike give equal objects, and
 * toString lists the same attributes.
 */
package text.precomputed;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextParams {
    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    /**
     * PrecomputedText.Params exists from API 28, so this constructor can only run on those
     * versions.
     */
    public TextParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TextParams)) {
            return false;
        }
        TextParams other = (TextParams)o;
        // Two different paints with the same size, scale, skew, spacing, features, flags, elegant
        // text height and locales compare equal. getTextLocales needs API 24.
        boolean same = this.breakStrategy == other.breakStrategy && this.hyphenationFrequency == other.hyphenationFrequency && this.paint.getTextSize() == other.paint.getTextSize() && this.paint.getTextScaleX() == other.paint.getTextScaleX() && this.paint.getTextSkewX() == other.paint.getTextSkewX()
                && this.paint.getLetterSpacing() == other.paint.getLetterSpacing() && TextUtils.equals(this.paint.getFontFeatureSettings(), other.paint.getFontFeatureSettings()) && this.paint.getFlags() == other.paint.getFlags() && this.paint.isElegantTextHeight() == other.paint.isElegantTextHeight() && this.paint.getTextLocales().equals(other.paint.getTextLocales());

        // A null typeface on this side matches only a null one on the other side; otherwise
        // Typeface.equals decides. When the earlier checks have already failed, the && stops
        // before the typeface is touched.
        if (same && this.paint.getTypeface() == null) {
            same = other.paint.getTypeface() == null;
        } else {
            same = same && this.paint.getTypeface().equals(other.paint.getTypeface());
        }

        // Direction heuristics are compared by reference, so only the very same heuristic object
        // counts as equal.
        return same && this.textDirection == other.textDirection;
    }

    public final int hashCode() {
        // Hashes the paint values that equals uses, except font feature settings, so equal objects
        // still get equal hashes. The text direction's own hashCode agrees with the reference
        // check in equals.
        return Objects.hash(this.paint.getTextSize(), this.paint.getTextScaleX(), this.paint.getTextSkewX(), this.paint.getLetterSpacing(), this.paint.getFlags(), this.paint.getTextLocales(), this.paint.getTypeface(), this.paint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("textSize=" + this.paint.getTextSize());
        builder.append(", textScaleX=" + this.paint.getTextScaleX());
        builder.append(", textSkewX=" + this.paint.getTextSkewX());
        builder.append(", letterSpacing=" + this.paint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + this.paint.isElegantTextHeight());
        builder.append(", textLocale=" + this.paint.getTextLocales());
        builder.append(", typeface=" + this.paint.getTypeface());
        // Font variation settings are read only on API 26 and up, where getFontVariationSettings
        // exists; equals ignores them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.append(", variationSettings=" + this.paint.getFontVariationSettings());
        }

        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    /**
     * The paint is stored by reference, so later changes to it also change what equals, hashCode
     * and toString report.
     */
    public TextParams(TextPaint paint, TextDirectionHeuristic textDir, int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new PrecomputedText.Params.Builder(paint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDir).build();
        }

        this.paint = paint;
        this.textDirection = textDir;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }
}
