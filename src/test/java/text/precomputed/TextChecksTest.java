/*
 * Checks how the direction checks in CheckConstants decide and which arguments they refuse, and
 * that TextParams built from the same settings are equal. The default checks look at the text up
 * to the given index and take the direction of the first strong character. If there is none, they
 * give their named default, while the constant checks never read the text. The index is a count of
 * leading characters, from 0 up to the text's length.
 */
package text.precomputed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.text.Layout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The direction checks and TextParams equality. */
@RunWith(RobolectricTestRunner.class)
public class TextChecksTest {
    static final String HEBREW = "\u05e9\u05dc\u05d5\u05dd";

    @Test
    public void defaultChecksAskTheTextFirstAndConstantChecksNever() {
        // "12 " is neutral and the Hebrew letters are strong right-to-left, so the first strong
        // character within the first 9 decides, giving true despite the false default.
        assertTrue(CheckConstants.defaultFalse.matchesAt("12 " + HEBREW + " abc", 9));
        assertFalse(CheckConstants.defaultTrue.matchesAt("12 abc " + HEBREW, 9));
        // Only the text before the index counts; neutral text falls back.
        assertFalse(CheckConstants.defaultFalse.matchesAt("12 " + HEBREW, 3));
        assertTrue(CheckConstants.defaultTrue.matchesAt("12 " + HEBREW, 3));
        // Empty text at index 0 is allowed and simply gives the default.
        assertTrue(CheckConstants.defaultTrue.matchesAt("", 0));

        assertFalse(CheckConstants.constantFalse.matchesAt(HEBREW, 4));
        assertTrue(CheckConstants.constantTrue.matchesAt("abc", 3));
    }

    @Test
    public void badArgumentsAreRefused() {
        // The refused cases are null text, a negative index and an index past the length (4 for
        // "abc"). An index equal to the length is accepted, as the checks above show.
        Object[][] bad = {{null, 0}, {"abc", -1}, {"abc", 4}};
        for (Object[] args : bad) {
            try {
                CheckConstants.defaultTrue.matchesAt((CharSequence) args[0], (Integer) args[1]);
                // fail() throws an AssertionError, which the catch does not take, so a call that
                // returns normally fails the test.
                fail();
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    static TextParams params(float size, int breakStrategy) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        // Direction and hyphenation stay fixed here, so each inequality below comes from changing
        // a single setting.
        return new TextParams(paint, TextDirectionHeuristics.LTR, breakStrategy, Layout.HYPHENATION_FREQUENCY_NONE);
    }

    @Test
    public void paramsAreEqualWhenSetAlike() {
        TextParams a = params(14, Layout.BREAK_STRATEGY_SIMPLE);
        TextParams b = params(14, Layout.BREAK_STRATEGY_SIMPLE);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Two separate objects also give equal strings, so toString is built from the settings,
        // not from the object's identity.
        assertEquals(a.toString(), b.toString());
        assertNotEquals(a, params(15, Layout.BREAK_STRATEGY_SIMPLE));
        assertNotEquals(a, params(14, Layout.BREAK_STRATEGY_HIGH_QUALITY));
    }
}
