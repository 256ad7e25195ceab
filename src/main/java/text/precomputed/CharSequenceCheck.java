/*
 * Base for yes/no checks on a character sequence at an index. A delegate result of 0 means true
 * and 1 means false; any other result, or a missing delegate, defers to the subclass's
 * matchFallback.
 */
package text.precomputed;

import defaults.TextDefaults;

public abstract class CharSequenceCheck {
    public final CodepointMatcher delegate;

    public CharSequenceCheck(TextDefaults matcher) {
        this.delegate = matcher;
    }
    public final boolean matchesAt(CharSequence cs, int index) {
        // The index may equal the length: a length of 5 accepts 0 through 5, while a negative or
        // larger index throws.
        if (cs == null || index < 0 || cs.length() - index < 0) throw new IllegalArgumentException();
        if (delegate == null) {
            return matchFallback();
        }
        int matches = delegate.classify(cs, index);
        switch (matches) {
            case 0: return true;
            case 1: return false;
            default: return matchFallback();
        }
    }
    public abstract boolean matchFallback();
}
