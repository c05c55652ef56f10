/*
 * Gives a single layout resource id a fixed name.
 */
package resources.ids;

public final class LayoutIds {

  public static final int layoutFirst = 2131558400;

}
