/*
 * Shared ConstantCheck instances, each pairing a fixed answer with either the TextDefaults
 * delegate or none. The ones with no delegate always return their constant.
 */
package text.precomputed;

import defaults.TextDefaults;

public abstract class CheckConstants {
    public static final ConstantCheck defaultFalse = new ConstantCheck(TextDefaults.INSTANCE, false);
    public static final ConstantCheck constantFalse = new ConstantCheck(null, false);
    public static final ConstantCheck defaultTrue = new ConstantCheck(TextDefaults.INSTANCE, true);
    public static final ConstantCheck constantTrue = new ConstantCheck(null, true);
}
