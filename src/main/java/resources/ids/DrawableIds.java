package resources.ids;

/**
 * Compile-time constants copied into callers; the third is the second + 4, not + 1.
 */
public final class DrawableIds {

  public static final int drawableFirst = 2131230936;

  public static final int drawableSecond = 2131230937;

  public static final int drawableThird = 2131230941;

  public static final int drawableFourth = 2131231040;

}
