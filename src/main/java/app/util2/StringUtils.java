/*
 * A null string and a zero-length one both count as empty here.
 */
package app.util2;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
