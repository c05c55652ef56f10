/*
 * Global store of color ints that other code reads through a static import. When FontManager.init
 * runs with a non-null context, it assigns every field here from the ColorIds entry of the same
 * name. Until then each field reads 0, which as an ARGB color is fully transparent black. All
 * fields are public and mutable, so any later assignment changes the value every reader sees.
 */
package app.ui.theme;

public class ColorPalette {

    /**
     * Upper-case series A to Z, 26 fields, each loaded in init from ColorIds.
     */
    public static int colorA;
    public static int colorB;
    public static int colorC;
    public static int colorD;
    public static int colorE;
    public static int colorF;
    public static int colorG;
    public static int colorH;
    public static int colorI;
    public static int colorJ;
    public static int colorK;
    public static int colorL;
    public static int colorM;
    public static int colorN;
    public static int colorO;
    public static int colorP;
    public static int colorQ;
    public static int colorR;
    public static int colorS;
    public static int colorT;
    public static int colorU;
    public static int colorV;
    public static int colorW;
    public static int colorX;
    public static int colorY;
    public static int colorZ;

    /**
     * Lower-case series A to Z. init loads A to P before the sign-in text colors and Q to Z after
     * them.
     */
    public static int colorLowerA;
    public static int colorLowerB;
    public static int colorLowerC;
    public static int colorLowerD;
    public static int colorLowerE;
    public static int colorLowerF;
    public static int colorLowerG;
    public static int colorLowerH;
    public static int colorLowerI;
    public static int colorLowerJ;
    public static int colorLowerK;
    public static int colorLowerL;
    public static int colorLowerM;
    public static int colorLowerN;
    public static int colorLowerO;
    public static int colorLowerP;
    public static int colorLowerQ;
    public static int colorLowerR;
    public static int colorLowerS;
    public static int colorLowerT;
    public static int colorLowerU;
    public static int colorLowerV;
    public static int colorLowerW;
    public static int colorLowerX;
    public static int colorLowerY;
    public static int colorLowerZ;

    /**
     * Upper-case series with suffix 0, A to Z, loaded in init after the lower-case suffix-0
     * series.
     */
    public static int colorA0;
    public static int colorB0;
    public static int colorC0;
    public static int colorD0;
    public static int colorE0;
    public static int colorF0;
    public static int colorG0;
    public static int colorH0;
    public static int colorI0;
    public static int colorJ0;
    public static int colorK0;
    public static int colorL0;
    public static int colorM0;
    public static int colorN0;
    public static int colorO0;
    public static int colorP0;
    public static int colorQ0;
    public static int colorR0;
    public static int colorS0;
    public static int colorT0;
    public static int colorU0;
    public static int colorV0;
    public static int colorW0;
    public static int colorX0;
    public static int colorY0;
    public static int colorZ0;

    /**
     * Lower-case series with suffix 0, A to Z, each from the ColorIds entry of the same name.
     */
    public static int colorLowerA0;
    public static int colorLowerB0;
    public static int colorLowerC0;
    public static int colorLowerD0;
    public static int colorLowerE0;
    public static int colorLowerF0;
    public static int colorLowerG0;
    public static int colorLowerH0;
    public static int colorLowerI0;
    public static int colorLowerJ0;
    public static int colorLowerK0;
    public static int colorLowerL0;
    public static int colorLowerM0;
    public static int colorLowerN0;
    public static int colorLowerO0;
    public static int colorLowerP0;
    public static int colorLowerQ0;
    public static int colorLowerR0;
    public static int colorLowerS0;
    public static int colorLowerT0;
    public static int colorLowerU0;
    public static int colorLowerV0;
    public static int colorLowerW0;
    public static int colorLowerX0;
    public static int colorLowerY0;
    public static int colorLowerZ0;

    /**
     * Lower-case series with suffix 1, which stops at R, 18 fields; init assigns each of them.
     */
    public static int colorLowerA1;
    public static int colorLowerB1;
    public static int colorLowerC1;
    public static int colorLowerD1;
    public static int colorLowerE1;
    public static int colorLowerF1;
    public static int colorLowerG1;
    public static int colorLowerH1;
    public static int colorLowerI1;
    public static int colorLowerJ1;
    public static int colorLowerK1;
    public static int colorLowerL1;
    public static int colorLowerM1;
    public static int colorLowerN1;
    public static int colorLowerO1;
    public static int colorLowerP1;
    public static int colorLowerQ1;
    public static int colorLowerR1;


    /** Text colours of the sign-in screens: messages, errors and links. */
    public static int textColor;
    /**
     * Has no resource of its own: init copies textColor into it, so the two are equal until either
     * is reassigned.
     */
    public static int defaultText;
    /**
     * Loaded in init from ColorIds.errorText.
     */
    public static int errorText;
    /**
     * Loaded in init from ColorIds.linkColor.
     */
    public static int linkColor;
}
