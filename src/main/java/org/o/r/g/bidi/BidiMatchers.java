package org.o.r.g.bidi;

import java.nio.CharBuffer;
import java.util.Locale;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

/**
 * Static matchers that decide whether text reads right to left, built from a scanning strategy
 * plus a fallback answer for when scanning finds no strong character.
 */
public final class BidiMatchers {

    /**
     * These three values are only compared with each other, so they just need to stay distinct.
     */
    private static final int STATE_RTL = 0;
    private static final int STATE_LTR = 1;
    private static final int STATE_NEUTRAL = 2;

    private BidiMatchers() {
    }

    /**
     * Only plain L, R and AL count as strong here. Embedding and override marks are neutral,
     * unlike in classifyStrongDirectionality.
     */
    static int classifyDirectionality(int directionality) {
        switch (directionality) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return STATE_LTR;

            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return STATE_RTL;
        }

        return STATE_NEUTRAL;
    }

    /**
     * Embedding and override marks count as strong too, so a leading LRE or RLO decides the
     * direction by itself.
     */
    static int classifyStrongDirectionality(int directionality) {
        switch (directionality) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                return STATE_LTR;

            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                return STATE_RTL;
        }

        return STATE_NEUTRAL;
    }

    /**
     * Stops at the first char that is not neutral. An empty range or an all-neutral range returns
     * STATE_NEUTRAL, which the matcher turns into its default.
     */
    private static class FirstStrongDirectionFinder implements DirectionFinder {
        static final FirstStrongDirectionFinder INSTANCE = new FirstStrongDirectionFinder();

        @Override
        public int find(CharSequence cs, int start, int count) {
            int state = STATE_NEUTRAL;
            for (int i = start, end = start + count; i < end && state == STATE_NEUTRAL; i++) {
                char ch = cs.charAt(i);
                state = classifyStrongDirectionality(Character.getDirectionality(ch));
            }
            return state;
        }
    }

    /**
     * Returns the wanted direction as soon as any strong character of that direction is
     * found. If only strong characters of the other direction occur, that direction is
     * returned; if no strong character occurs, the neutral state is returned.
     */
    private static class AnyStrongDirectionFinder implements DirectionFinder {
        /**
         * The only instance looks for right-to-left. It returns STATE_RTL on the first R or AL
         * anywhere in the range, however late it comes.
         */
        static final AnyStrongDirectionFinder INSTANCE = new AnyStrongDirectionFinder(true);

        private final boolean rtl;

        private AnyStrongDirectionFinder(boolean rtl) {
            this.rtl = rtl;
        }

        @Override
        public int find(CharSequence cs, int start, int count) {
            // Separates "only left-to-right strong chars seen" (STATE_LTR) from "no strong chars
            // at all" (STATE_NEUTRAL, meaning the default result).
            boolean hadStrong = false;
            for (int i = start, end = start + count; i < end; i++) {
                char ch = cs.charAt(i);
                switch (classifyDirectionality(Character.getDirectionality(ch))) {
                    case STATE_LTR:
                        if (!rtl) {
                            return STATE_LTR;
                        }
                        hadStrong = true;
                        break;

                    case STATE_RTL:
                        if (rtl) {
                            return STATE_RTL;
                        }
                        hadStrong = true;
                        break;
                }
            }

            if (hadStrong) {
                return rtl ? STATE_LTR : STATE_RTL;
            }

            return STATE_NEUTRAL;
        }
    }

    private interface DirectionFinder {
        int find(CharSequence cs, int start, int count);
    }

    private static abstract class AbstractMatcher implements DirectionMatcher {
        private final DirectionFinder finder;

        AbstractMatcher(DirectionFinder finder) {
            this.finder = finder;
        }

        protected abstract boolean defaultResult();

        /**
         * STATE_RTL maps to true and STATE_LTR to false. Anything else uses the subclass default.
         */
        private boolean matchWithFinder(CharSequence cs, int start, int count) {
            switch (finder.find(cs, start, count)) {
                case STATE_LTR:
                    return false;
                case STATE_RTL:
                    return true;

                default:
                    return defaultResult();
            }
        }

        @Override
        public boolean matchesChars(char[] data, int start, int count) {
            // The array is wrapped whole, so start and count index into data exactly as they would
            // in the CharSequence form.
            return matches(CharBuffer.wrap(data), start, count);
        }

        @Override
        public boolean matches(CharSequence cs, int start, int count) {
            // Written as a subtraction so start + count cannot overflow. For example, start =
            // Integer.MAX_VALUE with count = 1 is rejected instead of wrapping to a negative end.
            if (cs == null || start < 0 || count < 0 || cs.length() - count < start) {
                throw new IllegalArgumentException();
            }

            // Arguments are checked first, so ALWAYS_LTR, ALWAYS_RTL and LOCALE also reject bad
            // ranges even though they never read the text.
            if (finder == null) {
                return defaultResult();
            }

            return matchWithFinder(cs, start, count);
        }
    }

    private static class FixedResultMatcher extends AbstractMatcher {
        private final boolean result;

        FixedResultMatcher(DirectionFinder finder, boolean result) {
            super(finder);
            this.result = result;
        }

        @Override
        protected boolean defaultResult() {
            return result;
        }
    };

    /**
     * Ignores the text and reads the default locale on every call, so a change of default locale
     * takes effect without building a new matcher.
     */
    private static class DefaultLocaleMatcher extends AbstractMatcher {
        static final DefaultLocaleMatcher INSTANCE = new DefaultLocaleMatcher();

        DefaultLocaleMatcher() {
            super(null);
        }

        @Override
        protected boolean defaultResult() {
            return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }
    }

    /** Always treat the text as left to right. */
    public static final DirectionMatcher ALWAYS_LTR = new FixedResultMatcher(null, false);

    /** Always treat the text as right to left. */
    public static final DirectionMatcher ALWAYS_RTL = new FixedResultMatcher(null, true);

    /**
     * Estimate the direction to display of the text, using the first strong
     * directional character to determine whether to treat the text as
     * left to right or right to left.  If no strong directional character is found,
     * treat the text as left to right.
     */
    public static final DirectionMatcher FIRST_STRONG_LTR =
            new FixedResultMatcher(FirstStrongDirectionFinder.INSTANCE, false);

    /**
     * Estimate the direction to display of the text, using the first strong
     * directional character to determine whether to treat the text as
     * left to right or right to left.  If no strong directional character is found,
     * treat the text as right to left.
     */
    public static final DirectionMatcher FIRST_STRONG_RTL =
            new FixedResultMatcher(FirstStrongDirectionFinder.INSTANCE, true);

    /**
     * Treats the text as right to left if any strong right-to-left character occurs,
     * otherwise as left to right.
     */
    public static final DirectionMatcher STRONG_LTR =
            new FixedResultMatcher(AnyStrongDirectionFinder.INSTANCE, false);

    /**
     * A matcher that uses the default locale's right-to-left state.
     */
    public static final DirectionMatcher LOCALE = DefaultLocaleMatcher.INSTANCE;}
