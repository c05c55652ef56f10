/*
 * Names seven drawable resource ids. Four are int literals, and three are read from the drawable
 * entries of the R class, so those three follow R's values.
 */
package resources.ids;

import com.landeto.gdm.smartline.R;

public final class DrawableIds {

  public static final int drawableFirst = 2131230936;

  public static final int drawableSecond = 2131230937;

  public static final int drawableThird = 2131230941;

  public static final int drawableFourth = 2131231040;

  public static final int fieldErrorBackground = R.drawable.auth_field_error_background;

  public static final int fingerprintErrorIcon = R.drawable.auth_fingerprint_error;

  public static final int fingerprintIcon = R.drawable.auth_fingerprint;

}
