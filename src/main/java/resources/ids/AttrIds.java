/*
 * Gives two attribute resource ids fixed names as consecutive integer constants.
 */
package resources.ids;

public final class AttrIds {

  public static final int attrFirst = 2130771998;

  public static final int attrSecond = 2130771999;

}
