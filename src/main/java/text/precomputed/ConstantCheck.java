/*
 * A check whose fallback answer is a fixed boolean, used when the delegate is missing or gives no
 * definite result.
 */
package text.precomputed;

import defaults.TextDefaults;

public final class ConstantCheck extends CharSequenceCheck {
    public final boolean value;

    public ConstantCheck(TextDefaults codepointMatcher, boolean value) {
        super(codepointMatcher);
        this.value = value;
    }

    @Override
    public final boolean matchFallback() {
        return this.value;
    }
}
