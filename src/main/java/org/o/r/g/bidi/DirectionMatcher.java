package org.o.r.g.bidi;

/**
 * Interface for a function that examines a sequence of text and decides whether
 * it should be treated as right-to-left reading order.
 */
public interface DirectionMatcher {

    /**
     * Returns whether the specified text is right to left reading order.
     *
     * @param data The text to check.
     * @param start The offset of first character in data.
     * @param count the number of characters to check.
     *
     * @return true if the specified text is right to left.
     */
    public boolean matchesChars(char[] data, int start, int count);

    /**
     * Returns whether the specified text is right to left reading order.
     *
     * @param cs The text to check.
     * @param start The offset of first character in cs.
     * @param count the number of characters to check.
     *
     * @return true if the specified text is right to left.
     */
    public boolean matches(CharSequence cs, int start, int count);
}
