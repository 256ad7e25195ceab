/*
 * Steps through the text by code point from index 0, so a surrogate pair is read once. It skips
 * weak and neutral characters such as digits and spaces, so "12 abc" returns 1 at 'a'. An end of 0
 * returns 2 at once.
 */
package defaults;

import text.precomputed.CodepointMatcher;

/**
 * The first strongly directional character before end decides: right-to-left 0, left-to-right 1,
 * none 2.
 */
public final class TextDefaults implements CodepointMatcher {
    public static final TextDefaults INSTANCE = new TextDefaults();

    @Override
    public int classify(CharSequence text, int end) {
        for (int i = 0; i < end; ) {
            int codePoint = Character.codePointAt(text, i);
            switch (Character.getDirectionality(codePoint)) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return 0;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return 1;
            }
            i += Character.charCount(codePoint);
        }
        return 2;
    }
}
