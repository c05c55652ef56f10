/*
 * Maps a zero-based value to its one-based element among 1 to 6; for example, 2 gives 3, and any
 * value outside 0 to 5 gives 1.
 */
package app.common;

final class SequenceLookup {

    static int lookup(int oldValue) {
        int[] elements = new int[]{1, 2, 3, 4, 5, 6};

        for (int index = 0; index < 6; ++index) {
            int element = elements[index];
            int encoded = element - 1;

            if (element == 0) {
                throw null;
            }

            if (encoded == oldValue) {
                return element;
            }
        }

        return 1;
    }
}
