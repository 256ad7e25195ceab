/*
 * Builds each view in a plain Activity from an attribute set made in code, then compares
 * getLineHeight in pixels. The cases are the platform attribute, the app attribute, a text
 * appearance given at inflation or applied later, and a theme that turns appearance heights off.
 */
package com.telsavel.demoire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.util.AttributeSet;

import app.lineheight.LineHeightTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Where LineHeightTextView takes its line height from. */
public class LineHeightTextViewTest extends AppTestBase {
    static LineHeightTextView view(AttributeSet attrs) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new LineHeightTextView(activity, attrs);
    }

    @Test
    public void ownAttributeWinsAndTheAppAttributeStandsIn() {
        // android:lineHeight at 30px beats the text appearance, whose style gives 24 as the next
        // test shows.
        assertEquals(30, view(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.lineHeight, "30px")
                .addAttribute(android.R.attr.textAppearance, "@style/TextAppearance.LineHeight")
                .build()).getLineHeight());
        // With only the app attribute set, CompatTextView applies its 26px.
        assertEquals(26, view(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lineHeight, "26px").build()).getLineHeight());
    }

    @Test
    public void textAppearanceGivesTheLineHeightWhenTheViewHasNone() {
        assertEquals(24, view(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/TextAppearance.LineHeight")
                .build()).getLineHeight());
        // A view built with no attributes takes 24 once the appearance style is applied after
        // construction.
        LineHeightTextView plain = view(Robolectric.buildAttributeSet().build());
        plain.setTextAppearance(plain.getContext(), R.style.TextAppearance_LineHeight);
        assertEquals(24, plain.getLineHeight());
    }

    @Test
    public void themeCanTurnTextAppearanceLineHeightsOff() {
        LineHeightTextView off = view(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.theme, "@style/LineHeightOff")
                .addAttribute(android.R.attr.textAppearance, "@style/TextAppearance.LineHeight")
                .build());
        // assertNotEquals only proves 24 was not applied; the height is whatever the default text
        // settings give.
        assertNotEquals(24, off.getLineHeight());
        off.setTextAppearance(off.getContext(), R.style.TextAppearance_LineHeight);
        assertNotEquals(24, off.getLineHeight());
    }
}
