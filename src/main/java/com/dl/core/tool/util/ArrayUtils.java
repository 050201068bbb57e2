/*
 * Scans arrays for a value, with one overload per primitive type, a generic overload that goes
 * through indexOf, and a case-insensitive string search. Every search returns false, or -1, for a
 * null array and stops at the first match. The float overload matches within a tolerance instead
 * of exactly.
 */
package com.dl.core.tool.util;

import androidx.annotation.Nullable;

/**
 * ArrayUtils
 */
@SuppressWarnings("unused")
public final class ArrayUtils {
    public static boolean contains(final byte[] array, final byte val) {
        if (null == array) {
            return false;
        }

        for (byte item : array) {
            if (item == val) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(final boolean[] array, final boolean val) {
        if (null == array) {
            return false;
        }

        for (boolean item : array) {
            if (item == val) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(final char[] array, final char val) {
        if (null == array) {
            return false;
        }

        for (char item : array) {
            if (item == val) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delegates to indexOf, so it uses the same equals-based test: a null item or a null element
     * never produces a match.
     */
    public static <T> boolean contains(T[] array, T item) {
        return indexOf(array, item) >= 0;
    }

    /**
     * 忽略大小写
     */
    public static boolean containsIgnoreCase(final String[] array, final String val) {
        if (null == array) {
            return false;
        }

        // The identity check comes first so that a null val matches a null element, which the
        // equalsIgnoreCase test below skips.
        for (String item : array) {
            if (item == val) {
                return true;
            }

            if (null != item && item.equalsIgnoreCase(val)) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(final short[] array, final short val) {
        if (null == array) {
            return false;
        }

        for (short item : array) {
            if (item == val) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(final int[] array, final int val) {
        if (null == array) {
            return false;
        }

        for (int item : array) {
            if (item == val) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses ==, so a NaN value is never found and 0.0 matches -0.0.
     */
    public static boolean contains(final double[] array, final double val) {
        if (null == array) {
            return false;
        }

        for (double item : array) {
            if (item == val) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(final float[] array, final float val, final float delta) {
        if (null == array) {
            return false;
        }

        // Matches any element in the closed range [val - delta, val + delta]; for val 1.0 and
        // delta 0.01, an element of 1.005 matches. A negative delta makes min greater than max, so
        // nothing matches.
        final float min = val - delta;
        final float max = val + delta;
        for (float item : array) {
            if (min <= item && item <= max) {
                return true;
            }
        }

        return false;
    }

    public static boolean equal(@Nullable Object obj1, @Nullable Object obj2) {
        // Not symmetric on null: it returns false when obj1 is null, even if obj2 is also null,
        // and otherwise defers to obj1.equals.
        return obj1 != null && obj1.equals(obj2);
    }

    public static <T> int indexOf(T[] array, T item) {
        // A null array is treated as empty, so the loop is skipped and -1 is returned.
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            // Null elements are skipped, so a null item is never located.
            if (array[i] != null && array[i].equals(item)) {
                return i;
            }
        }

        return -1;
    }
}
