/*
 * The contract TextDefaults implements; callers treat any value besides 0 and 1 as no decision.
 */
package text.precomputed;

/**
 * Classifies text before an end index: 0 right-to-left, 1 left-to-right, any other value
 * undecided.
 */
public interface CodepointMatcher {
    int classify(CharSequence text, int end);
}
