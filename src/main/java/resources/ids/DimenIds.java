/*
 * Names three consecutive dimension resource ids as int constants.
 */
package resources.ids;

public final class DimenIds {

  public static final int dimenFirst = 2131166042;

  public static final int dimenSecond = 2131166043;

  public static final int dimenThird = 2131166044;

}
