package cn.zenrevik.base.util;

import android.text.TextUtils;

public class StringUtils {

    private static final String OPENING_MARKS = "([{<（【《〈「『“‘\"'";

    /**
     * Whether a line must not end after this character: an opening bracket or quote, or a letter
     * or digit that may stand inside a Latin word.
     */
    public static boolean isNoBreakChar(char c) {
        return OPENING_MARKS.indexOf(c) >= 0 || (c < 0x250 && Character.isLetterOrDigit(c));
    }

    /** The number in s, or def when s is not a whole number. */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Whether s is not empty. */
    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
