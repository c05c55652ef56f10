/*
 * Writes decimal text for int and long values straight into a char array and returns the index
 * just past the last character written, without building intermediate strings. A static table maps
 * every number from 0 to 999 to its three digit characters. The helpers emit a value in groups of
 * three, with the leading group free of zeros and later groups zero-padded. writeLong falls back
 * to writeInt for values that fit in an int, and both copy the minimum values from ready-made
 * strings because negating them overflows. No bounds are checked, so the caller must leave room,
 * up to 20 characters for a long.
 */
package app.json3;

/**
 * Collection of simple utility methods for quick number-to-String
 * conversions
 */
public final class NumberChars {

    private static int millionLimit = 1000000;
    private static int billionLimit = 1000000000;

    private static long billionLimitLong = (long) billionLimit;
    private static long minIntLong = (long) Integer.MIN_VALUE;
    private static long maxIntLong = (long) Integer.MAX_VALUE;

    static final String minIntText = String.valueOf(Integer.MIN_VALUE);
    static final String minLongText = String.valueOf(Long.MIN_VALUE);


    /**
     * Entry n packs the three digits of n, with leading zeros, as character codes in bits 16, 8
     * and 0; entry 42 holds '0', '4' and '2'.
     */
    private static final int[] digitTriples = new int[1000];


    private static final String[] smallNumberTexts = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

    private static final String[] negativeNumberTexts = new String[] { "-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "-10" };

    static {

        int index = 0;

        for (int first = 0; first < 10; ++first) {

            char f = (char) ('0' + first);

            for (int second = 0; second < 10; ++second) {

                char s = (char) ('0' + second);

                for (int third = 0; third < 10; ++third) {

                    char t = (char) ('0' + third);

                    // index runs from 0 to 999 in step with first*100 + second*10 + third, so the
                    // table position equals the number.
                    digitTriples[index++] = (f << 16) | (s << 8) | t;
                }
            }
        }
    }


    private static int writeGroup(int groupValue, char[] buffer, int index) {

        int triplet = digitTriples[groupValue];

        buffer[index++] = (char) (triplet >> 16);
        // Masking with 127 strips the higher digit fields; the top field needs no mask since
        // nothing sits above it.
        buffer[index++] = (char) ((triplet >> 8) & 127);
        buffer[index++] = (char) (triplet & 127);

        return index;
    }


    /**
     * Skips leading zeros, so 7 writes 7, 42 writes 42 and 305 writes 305; value must be from 0 to
     * 999.
     */
    private static int writeShortGroup(int value, char[] buffer, int index) {

        int triplet = digitTriples[value];

        if (value > 9) {

            if (value > 99) {

                // three digits:
                buffer[index++] = (char) (triplet >> 16);
            }

            // two digits:
            buffer[index++] = (char) ((triplet >> 8) & 127);
        }

        // one last digit:
        buffer[index++] = (char) (triplet & 127);

        return index;
    }


    /**
     * Always writes exactly nine padded digits, so value must be below one billion: 147483647
     * splits into 147, 483 and 647, and 5 becomes 000000005.
     */
    private static int writeNineDigits(int value, char[] buffer, int index) {

        int millions = value / 1000;
        int ones = value - millions * 1000;
        int thousands = millions / 1000;

        int triplet = digitTriples[thousands];

        buffer[index++] = (char) (triplet >> 16);
        buffer[index++] = (char) ((triplet >> 8) & 127);
        buffer[index++] = (char) (triplet & 127);

        triplet = digitTriples[millions - thousands * 1000];

        buffer[index++] = (char) (triplet >> 16);
        buffer[index++] = (char) ((triplet >> 8) & 127);
        buffer[index++] = (char) (triplet & 127);

        // ones.
        triplet = digitTriples[ones];

        buffer[index++] = (char) (triplet >> 16);
        buffer[index++] = (char) ((triplet >> 8) & 127);
        buffer[index++] = (char) (triplet & 127);

        return index;
    }


    private static int writeMinInt(char[] buffer, int index) {

        String str = minIntText;
        int length = str.length();

        str.getChars(0, length, buffer, index);

        return index + length;
    }


    private static int writeMinLong(char[] buffer, int index) {

        String str = minLongText;
        int length = str.length();

        str.getChars(0, length, buffer, index);

        return index + length;
    }


    /**
     * Used for the billions part of a long, which is below one billion. Under 1000 it writes a
     * short group, under a million two groups, and otherwise three groups with only the first
     * unpadded.
     */
    private static int writeMediumInt(int value, char[] buffer, int index) {

        if (value < millionLimit) {

            if (value < 1000) {

                return writeShortGroup(value, buffer, index);
            }

            int millionValue = value / 1000;
            int onesValue = value - millionValue * 1000;

            return writeTwoGroups(buffer, index, millionValue, onesValue);
        }

        // three groups:
        int millionValue = value / 1000;
        int thousands = millionValue / 1000;

        index = writeShortGroup(thousands, buffer, index);

        int triplet = digitTriples[millionValue - thousands * 1000];

        buffer[index++] = (char) (triplet >> 16);
        buffer[index++] = (char) ((triplet >> 8) & 127);
        buffer[index++] = (char) (triplet & 127);

        // ones.
        triplet = digitTriples[value - millionValue * 1000];

        buffer[index++] = (char) (triplet >> 16);
        buffer[index++] = (char) ((triplet >> 8) & 127);
        buffer[index++] = (char) (triplet & 127);

        return index;
    }


    /**
     * Writes value without leading zeros and then ones padded to three digits, so 12 and 5 give
     * 12005.
     */
    private static int writeTwoGroups(char[] buffer, int index, int value, int ones) {

        int triplet = digitTriples[value];

        if (value > 9) {

            if (value > 99) {

                // three digits:
                buffer[index++] = (char) (triplet >> 16);
            }

            // two digits:
            buffer[index++] = (char) ((triplet >> 8) & 127);
        }

        // one last digit:
        buffer[index++] = (char) (triplet & 127);

        // ones.
        triplet = digitTriples[ones];

        buffer[index++] = (char) (triplet >> 16);
        buffer[index++] = (char) ((triplet >> 8) & 127);
        buffer[index++] = (char) (triplet & 127);

        return index;
    }


    public static boolean isNonFiniteDouble(double value) {

        return (Double.isNaN(value) || Double.isInfinite(value));
    }


    public static boolean isNonFiniteFloat(float value) {

        return (Float.isNaN(value) || Float.isInfinite(value));
    }


    /**
     * Efficient int-to-String conversion.
     * This method is aimed to be used by internal methods
     * and components that write directly to output.
     */
    public static int writeInt(int value, char[] buffer, int offset) {

        int index = offset;

        if (value < 0) {

            // Integer.MIN_VALUE has no positive int counterpart, because -value would stay
            // negative, so its text is copied whole.
            if (value == Integer.MIN_VALUE) {

                return writeMinInt(buffer, index);
            }

            buffer[index++] = '-';
            value = -value;
        }

        // Below a million this writes one short group, or a short leading group of value / 1000
        // plus a padded group, so 45678 writes 45 then 678.
        if (value < millionLimit) {

            if (value < 1000) {

                if (value < 10) {

                    // A single digit is turned into its character by adding the code of '0'.
                    value += '0';
                    buffer[index++] = (char) value;

                    return index;
                }

                return writeShortGroup(value, buffer, index);
            }

            // thousands:
            int millionValue = value / 1000;

            // leading group:
            index = writeShortGroup(millionValue, buffer, index);
            value -= millionValue * 1000;

            // ones:
            return writeGroup(value, buffer, index);
        }

        // Ints of a billion or more start with 1 or 2, since the int maximum is 2147483647. That
        // digit is written and the other nine come from writeNineDigits, so 2147483647 writes 2
        // then 147483647.
        if (value >= billionLimit) {

            value -= billionLimit;

            if (value >= billionLimit) {

                // two billions:
                value -= billionLimit;
                buffer[index++] = '2';

            } else {

                buffer[index++] = '1';
            }

            return writeNineDigits(value, buffer, index);
        }

        // thousands:
        int millionValue = value / 1000;

        // millions:
        int thousands = millionValue / 1000;

        // Between a million and a billion, 1234567 gives value / 1000 = 1234, which is written as
        // a leading 1, then 234 and 567.
        index = writeShortGroup(thousands, buffer, index);

        // middle group:
        index = writeGroup(millionValue - thousands * 1000, buffer, index);

        // ones:
        return writeGroup(value - millionValue * 1000, buffer, index);
    }


    /**
     * Efficient long-to-String conversion.
     * This method is aimed to be used by internal methods
     * and components that write directly to output.
     */
    public static int writeLong(long value, char[] buffer, int offset) {

        int index = offset;

        if (value < 0L) {

            // Negatives above Integer.MIN_VALUE fit an int and are handed to writeInt;
            // Integer.MIN_VALUE itself goes on below.
            if (value > minIntLong) {

                return writeInt((int) value, buffer, index);
            }

            if (value == Long.MIN_VALUE) {

                return writeMinLong(buffer, index);
            }

            buffer[index++] = '-';
            // Integer.MIN_VALUE as a long continues here: negated it is 2147483648, which splits
            // into 2 and 147483648.
            value = -value;

        } else if (value <= maxIntLong) {

            return writeInt((int) value, buffer, index);
        }

        // billions, millions, ones.

        long billions = value / billionLimitLong;
        // value keeps the lowest nine digits, which are written last and always padded; 5000000000
        // gives billions 5, written as 5, then 000000000.
        value -= billions * billionLimitLong;

        // A long's billions part is at most 9223372036, so at most one digit, upperBillions, lies
        // above nine padded digits: 9223372036 splits into 9 and 223372036.
        if (billions < billionLimitLong) {

            // below one quintillion
            index = writeMediumInt((int) billions, buffer, index);

        } else {

            // one quintillion and above
            long upperBillions = billions / billionLimitLong;
            index = writeShortGroup((int) upperBillions, buffer, index);

            index = writeNineDigits((int) (billions - billionLimitLong * upperBillions), buffer, index);
        }

        // ones:
        index = writeNineDigits((int) value, buffer, index);

        return index;
    }
}
