/*
 * Maps short letter-coded names to integer color resource ids so other code can refer to them
 * through this class. The letter-named constants are plain int literals, while the last five are
 * read from the color entries of the generated R class. The class only holds these public static
 * final values.
 */
package resources.ids;

import com.landeto.gdm.smartline.R;

public final class ColorIds {

  /**
   * Uppercase A to Z each come as a pair: the bare letter and a 0-suffixed twin. The bare ids rise
   * by one per letter, from A at 2131099918 to Z at 2131099943. Each twin sits 52 above its bare
   * id, so colorA0 = 2131099918 + 52 = 2131099970.
   */
  public static final int colorA = 2131099918;

  public static final int colorA0 = 2131099970;

  public static final int colorB = 2131099919;

  public static final int colorB0 = 2131099971;

  public static final int colorC = 2131099920;

  public static final int colorC0 = 2131099972;

  public static final int colorD = 2131099921;

  public static final int colorD0 = 2131099973;

  public static final int colorE = 2131099922;

  public static final int colorE0 = 2131099974;

  public static final int colorF = 2131099923;

  public static final int colorF0 = 2131099975;

  public static final int colorG = 2131099924;

  public static final int colorG0 = 2131099976;

  public static final int colorH = 2131099925;

  public static final int colorH0 = 2131099977;

  public static final int colorI = 2131099926;

  public static final int colorI0 = 2131099978;

  public static final int colorJ = 2131099927;

  public static final int colorJ0 = 2131099979;

  public static final int colorK = 2131099928;

  public static final int colorK0 = 2131099980;

  public static final int colorL = 2131099929;

  public static final int colorL0 = 2131099981;

  public static final int colorM = 2131099930;

  public static final int colorM0 = 2131099982;

  public static final int colorN = 2131099931;

  public static final int colorN0 = 2131099983;

  public static final int colorO = 2131099932;

  public static final int colorO0 = 2131099984;

  public static final int colorP = 2131099933;

  public static final int colorP0 = 2131099985;

  public static final int colorQ = 2131099934;

  public static final int colorQ0 = 2131099986;

  public static final int colorR = 2131099935;

  public static final int colorR0 = 2131099987;

  public static final int colorS = 2131099936;

  public static final int colorS0 = 2131099988;

  public static final int colorT = 2131099937;

  public static final int colorT0 = 2131099989;

  public static final int colorU = 2131099938;

  public static final int colorU0 = 2131099990;

  public static final int colorV = 2131099939;

  public static final int colorV0 = 2131099991;

  public static final int colorW = 2131099940;

  public static final int colorW0 = 2131099992;

  public static final int colorX = 2131099941;

  public static final int colorX0 = 2131099993;

  public static final int colorY = 2131099942;

  public static final int colorY0 = 2131099994;

  public static final int colorZ = 2131099943;

  public static final int colorZ0 = 2131099995;

  /**
   * Lowercase a to s have three ids each: the bare letter, a 0 variant and a 1 variant.
   */
  public static final int colorLowerA = 2131099710;

  public static final int colorLowerA0 = 2131099944;

  /**
   * The 1-suffixed ids continue right after colorZ0: colorLowerA1 is 2131099995 + 1, and the run
   * reaches colorLowerS1 at 2131100014.
   */
  public static final int colorLowerA1 = 2131099996;

  public static final int colorLowerB = 2131099893;

  public static final int colorLowerB0 = 2131099945;

  public static final int colorLowerB1 = 2131099997;

  /**
   * From b on, the bare lowercase ids are consecutive, from 2131099893 to 2131099917, ending one
   * below colorA. colorLowerA's own value lies outside that run.
   */
  public static final int colorLowerC = 2131099894;

  public static final int colorLowerC0 = 2131099946;

  public static final int colorLowerC1 = 2131099998;

  public static final int colorLowerD = 2131099895;

  public static final int colorLowerD0 = 2131099947;

  public static final int colorLowerD1 = 2131099999;

  public static final int colorLowerE = 2131099896;

  public static final int colorLowerE0 = 2131099948;

  public static final int colorLowerE1 = 2131100000;

  public static final int colorLowerF = 2131099897;

  public static final int colorLowerF0 = 2131099949;

  public static final int colorLowerF1 = 2131100001;

  public static final int colorLowerG = 2131099898;

  public static final int colorLowerG0 = 2131099950;

  public static final int colorLowerG1 = 2131100002;

  public static final int colorLowerH = 2131099899;

  public static final int colorLowerH0 = 2131099951;

  public static final int colorLowerH1 = 2131100003;

  public static final int colorLowerI = 2131099900;

  public static final int colorLowerI0 = 2131099952;

  public static final int colorLowerI1 = 2131100004;

  public static final int colorLowerJ = 2131099901;

  public static final int colorLowerJ0 = 2131099953;

  public static final int colorLowerJ1 = 2131100005;

  public static final int colorLowerK = 2131099902;

  public static final int colorLowerK0 = 2131099954;

  public static final int colorLowerK1 = 2131100006;

  public static final int colorLowerL = 2131099903;

  public static final int colorLowerL0 = 2131099955;

  public static final int colorLowerL1 = 2131100007;

  public static final int colorLowerM = 2131099904;

  public static final int colorLowerM0 = 2131099956;

  public static final int colorLowerM1 = 2131100008;

  public static final int colorLowerN = 2131099905;

  public static final int colorLowerN0 = 2131099957;

  public static final int colorLowerN1 = 2131100009;

  public static final int colorLowerO = 2131099906;

  public static final int colorLowerO0 = 2131099958;

  public static final int colorLowerO1 = 2131100010;

  public static final int colorLowerP = 2131099907;

  public static final int colorLowerP0 = 2131099959;

  public static final int colorLowerP1 = 2131100011;

  public static final int colorLowerQ = 2131099908;

  public static final int colorLowerQ0 = 2131099960;

  public static final int colorLowerQ1 = 2131100012;

  public static final int colorLowerR = 2131099909;

  public static final int colorLowerR0 = 2131099961;

  public static final int colorLowerR1 = 2131100013;

  public static final int colorLowerS = 2131099910;

  public static final int colorLowerS0 = 2131099962;

  public static final int colorLowerS1 = 2131100014;

  /**
   * From t to z only the bare and 0-suffixed ids exist, so no 1 variant is defined for these
   * letters.
   */
  public static final int colorLowerT = 2131099911;

  public static final int colorLowerT0 = 2131099963;

  public static final int colorLowerU = 2131099912;

  public static final int colorLowerU0 = 2131099964;

  public static final int colorLowerV = 2131099913;

  public static final int colorLowerV0 = 2131099965;

  public static final int colorLowerW = 2131099914;

  public static final int colorLowerW0 = 2131099966;

  public static final int colorLowerX = 2131099915;

  public static final int colorLowerX0 = 2131099967;

  public static final int colorLowerY = 2131099916;

  public static final int colorLowerY0 = 2131099968;

  public static final int colorLowerZ = 2131099917;

  /**
   * Closes the 0-suffixed lowercase run that starts at colorLowerA0 (2131099944) and ends one
   * below colorA0.
   */
  public static final int colorLowerZ0 = 2131099969;

  /**
   * These remaining ids are taken from R rather than written as literals, so they follow whatever
   * values R holds for these color names.
   */
  public static final int errorHintColor = R.color.auth_error_hint;

  public static final int toolbarDefault = R.color.auth_toolbar_default;

  public static final int textColor = R.color.auth_text;

  public static final int errorText = R.color.auth_error_text;

  public static final int linkColor = R.color.auth_link;

}
