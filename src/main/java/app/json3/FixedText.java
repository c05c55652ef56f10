/*
 * Wraps one non-null string for Jackson's SerializableString contract. It copies the string's
 * characters into a caller's buffer on request and compares, hashes and prints by that string
 * alone.
 */
package app.json3;

import com.fasterxml.jackson.core.SerializableString;

import java.io.Serializable;

/**
 * Implementation of SerializableString that wraps a fixed String value.
 */
public class FixedText implements SerializableString, Serializable {

    private static final StringEncoder sharedCache = StringEncoder.getInstance();

    protected final String value;


    /**
     * Rejecting null here keeps value non-null, which equals, hashCode and the copy method depend
     * on.
     */
    public FixedText(String v) {

        if (v == null) {

            throw new IllegalStateException("Null String illegal for SerializedString");
        }

        value = v;
    }


    /**
     * Copies the whole string or nothing. With a 10-char buffer, outputEnd 8 and value abc, 8 + 3
     * exceeds 10, so it returns -1 and leaves the buffer untouched; otherwise it returns the count
     * copied, not the new end.
     */
    @Override
    public int a(char[] buffer, int outputEnd) {

        final String str = value;
        final int length = str.length();

        if (outputEnd + length > buffer.length) {

            return -1;
        }

        str.getChars(0, length, buffer, outputEnd);

        return length;
    }


    /*
       /**********************************************************
       /* Public API
       /**********************************************************
    */

    @Override
    public final boolean equals(Object o) {

        if (o == this) {

            return true;
        }

        if (o == null || o.getClass() != getClass()) {

            return false;
        }

        FixedText other = (FixedText) o;

        return value.equals(other.value);
    }

    @Override
    public final String getValue() {

        return value;
    }

    @Override
    public final int hashCode() {

        return value.hashCode();
    }

    @Override
    public final String toString() {

        return value;
    }
}
