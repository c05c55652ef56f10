package util;

import java.util.ArrayList;

/**
 * The ordered items a list adapter shows.
 */
public class ItemList<T> extends ArrayList<T> {
}
