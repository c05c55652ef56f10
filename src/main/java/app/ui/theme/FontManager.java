/*
 * Loads the bundled typefaces and the theme colors, then serves typefaces by enum key. init must
 * run first, because both getters throw until it has. init builds one map per font enum, skips any
 * asset that fails to load, and then copies every color resource into ColorPalette's static
 * fields. getAppTypeface swaps in a system typeface when the default locale belongs to a fixed
 * list, and otherwise returns the loaded font. Both getters fall back to Typeface.DEFAULT for a
 * font missing from its map. All state is static, so every caller shares one pair of maps.
 */
package app.ui.theme;

import static app.ui.theme.ColorPalette.*;

import android.content.Context;
import android.graphics.Typeface;

import com.landeto.gdm.uxcore.GdmUXCoreRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import resources.ids.ColorIds;

import log.Logger2;
import log.Logs;

public class FontManager {

    private static Logger2 LOG = Logs.getLogger(FontManager.class);

    /**
     * Null until init runs. Afterwards it holds only the AppFont constants whose asset loaded, so
     * a missing key means that load failed.
     */
    protected static Map<AppFont, Typeface> appFonts;
    /**
     * Same contract as appFonts, keyed by UxFont.
     */
    protected static Map<UxFont, Typeface> uxFonts;

    // This list holds locale objects which we use to find out if the
    // default locale is one of the locales we hold vs. comparing with strings
    private static final List<Locale> complexScriptLocales = new ArrayList<Locale>();

    /**
     * The two Chinese entries carry a country (zh_TW, zh_CN) while the others are language-only.
     * That decides which of getAppTypeface's two checks can match them.
     */
    static
    {
        complexScriptLocales.add(Locale.TRADITIONAL_CHINESE);

        complexScriptLocales.add(Locale.SIMPLIFIED_CHINESE);

        complexScriptLocales.add(Locale.JAPANESE);

        // A language-only entry such as ms matches a default like ms_MY through getAppTypeface's
        // second, language-only check.
        complexScriptLocales.add(new Locale("ms", ""));

        complexScriptLocales.add(new Locale("vi", ""));

        complexScriptLocales.add(new Locale("id", ""));

        complexScriptLocales.add(new Locale("el", ""));

        complexScriptLocales.add(new Locale("ko", ""));

        complexScriptLocales.add(new Locale("th", ""));

        complexScriptLocales.add(new Locale("ru", ""));

        complexScriptLocales.add(new Locale("uk", ""));
    }


    /**
     * Works in two stages: a locale check that can skip the loaded map entirely, then a map lookup
     * with a DEFAULT fallback.
     */
    public static Typeface getAppTypeface(AppFont appFont){
        // A null map means init has not run yet; this throws rather than returning a default.
        if ( appFonts == null ) throw new GdmUXCoreRuntimeException("init method must be called from Application onCreate method before first use");

        // replace font in complex locale fonts with supported translations.
        if ( complexScriptLocales.contains(Locale.getDefault()) || complexScriptLocales.contains(new Locale(Locale.getDefault().getLanguage(), "")))
        {
            // Example of the match above: default ru_RU is not in the list, but its language-only
            // form ru is. ja_JP matches through ja. zh_HK matches neither check, because zh alone
            // is not listed. The switch names all nine constants, so in these locales every call
            // returns a system typeface. A null appFont throws NullPointerException here.
            switch (appFont)
            {
                case SHERPA:
                case ROBOTO_MEDIUM:
                case BOING_BOLD:
                case WALSHEIM_MEDIUM:
                    return Typeface.DEFAULT;
                // These five constants get the system bold typeface; the four above get the
                // regular one.
                case TUNGSTEN_BOLD:
                case BOING_BLACK:
                case WALSHEIM_BOLD:
                case SHERPA_BOLD:
                case SAGE_BOLD:
                    return Typeface.DEFAULT_BOLD;
            }
        }

        // Outside those locales, a font whose asset failed in init, or a null key, falls back to
        // Typeface.DEFAULT.
        if (appFonts.containsKey(appFont)) {
            return appFonts.get(appFont);
        } else {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getUxTypeface(UxFont uxFont){
        // Same init precondition and DEFAULT fallback as getAppTypeface, but with no locale
        // substitution.
        if ( uxFonts == null ) throw new GdmUXCoreRuntimeException("init method must be called from Application onCreate method before first use");
        if ( uxFonts.containsKey(uxFont) ){
            return uxFonts.get(uxFont);
        }else {
            return Typeface.DEFAULT;
        }
    }

    /**
     * Each call replaces both maps with new ones and reloads every font and color. A font loaded
     * by an earlier call but failing on this one is therefore absent afterwards.
     */
    public static void init(Context context){

        appFonts = new HashMap<AppFont, Typeface>();

        uxFonts = new HashMap<UxFont, Typeface>();

        for (AppFont appFont : AppFont.values()) {
            try {
                // createFromAsset throws a RuntimeException for a missing or unreadable asset.
                // Catching per font logs the path, leaves that key absent and lets the loop go on
                // to the remaining fonts.
                appFonts.put(appFont, Typeface.createFromAsset(context.getAssets(), appFont.getPath()));
            }
            catch (RuntimeException e)
            {
                LOG.error("error loading " + appFont.getPath());
            }
        }

        for (UxFont uxFont : UxFont.values()) {
            try {
                // Same per-font handling as the AppFont loop above.
                uxFonts.put(uxFont, Typeface.createFromAsset(context.getAssets(), uxFont.getPath()));
            }
            catch (RuntimeException e)
            {
                LOG.error("error loading " + uxFont.getPath());
            }
        }
        // Set up color palettes
        if (context != null) {
            // Each field is read through the ColorIds entry of the same name. Resources.getColor
            // throws Resources.NotFoundException for an unknown id, which would end init partway
            // with the earlier fields already set.
            colorLowerA = context.getResources().getColor(ColorIds.colorLowerA);
            colorLowerB = context.getResources().getColor(ColorIds.colorLowerB);
            colorLowerC = context.getResources().getColor(ColorIds.colorLowerC);
            colorLowerD = context.getResources().getColor(ColorIds.colorLowerD);
            colorLowerE = context.getResources().getColor(ColorIds.colorLowerE);
            colorLowerF = context.getResources().getColor(ColorIds.colorLowerF);
            colorLowerG = context.getResources().getColor(ColorIds.colorLowerG);
            colorLowerH = context.getResources().getColor(ColorIds.colorLowerH);
            colorLowerI = context.getResources().getColor(ColorIds.colorLowerI);
            colorLowerJ = context.getResources().getColor(ColorIds.colorLowerJ);
            colorLowerK = context.getResources().getColor(ColorIds.colorLowerK);
            colorLowerL = context.getResources().getColor(ColorIds.colorLowerL);
            colorLowerM = context.getResources().getColor(ColorIds.colorLowerM);
            colorLowerN = context.getResources().getColor(ColorIds.colorLowerN);
            colorLowerO = context.getResources().getColor(ColorIds.colorLowerO);
            colorLowerP = context.getResources().getColor(ColorIds.colorLowerP);
            // textColor is read once and copied into defaultText, so the two fields start out
            // equal.
            textColor = context.getResources().getColor(ColorIds.textColor);
            defaultText = textColor;
            errorText = context.getResources().getColor(ColorIds.errorText);
            linkColor = context.getResources().getColor(ColorIds.linkColor);
            // The lower-case series resumes after the text colors; each assignment stands alone,
            // so the order has no effect on the values.
            colorLowerQ = context.getResources().getColor(ColorIds.colorLowerQ);
            colorLowerR = context.getResources().getColor(ColorIds.colorLowerR);
            colorLowerS = context.getResources().getColor(ColorIds.colorLowerS);
            colorLowerT = context.getResources().getColor(ColorIds.colorLowerT);
            colorLowerU = context.getResources().getColor(ColorIds.colorLowerU);
            colorLowerV = context.getResources().getColor(ColorIds.colorLowerV);
            colorLowerW = context.getResources().getColor(ColorIds.colorLowerW);
            colorLowerX = context.getResources().getColor(ColorIds.colorLowerX);
            colorLowerY = context.getResources().getColor(ColorIds.colorLowerY);
            colorLowerZ = context.getResources().getColor(ColorIds.colorLowerZ);

            // Upper-case series A to Z.
            colorA = context.getResources().getColor(ColorIds.colorA);
            colorB = context.getResources().getColor(ColorIds.colorB);
            colorC = context.getResources().getColor(ColorIds.colorC);
            colorD = context.getResources().getColor(ColorIds.colorD);
            colorE = context.getResources().getColor(ColorIds.colorE);
            colorF = context.getResources().getColor(ColorIds.colorF);
            colorG = context.getResources().getColor(ColorIds.colorG);
            colorH = context.getResources().getColor(ColorIds.colorH);
            colorI = context.getResources().getColor(ColorIds.colorI);
            colorJ = context.getResources().getColor(ColorIds.colorJ);
            colorK = context.getResources().getColor(ColorIds.colorK);
            colorL = context.getResources().getColor(ColorIds.colorL);
            colorM = context.getResources().getColor(ColorIds.colorM);
            colorN = context.getResources().getColor(ColorIds.colorN);
            colorO = context.getResources().getColor(ColorIds.colorO);
            colorP = context.getResources().getColor(ColorIds.colorP);
            colorQ = context.getResources().getColor(ColorIds.colorQ);
            colorR = context.getResources().getColor(ColorIds.colorR);
            colorS = context.getResources().getColor(ColorIds.colorS);
            colorT = context.getResources().getColor(ColorIds.colorT);
            colorU = context.getResources().getColor(ColorIds.colorU);
            colorV = context.getResources().getColor(ColorIds.colorV);
            colorW = context.getResources().getColor(ColorIds.colorW);
            colorX = context.getResources().getColor(ColorIds.colorX);
            colorY = context.getResources().getColor(ColorIds.colorY);
            colorZ = context.getResources().getColor(ColorIds.colorZ);

            // Lower-case suffix-0 series, A to Z.
            colorLowerA0 = context.getResources().getColor(ColorIds.colorLowerA0);
            colorLowerB0 = context.getResources().getColor(ColorIds.colorLowerB0);
            colorLowerC0 = context.getResources().getColor(ColorIds.colorLowerC0);
            colorLowerD0 = context.getResources().getColor(ColorIds.colorLowerD0);
            colorLowerE0 = context.getResources().getColor(ColorIds.colorLowerE0);
            colorLowerF0 = context.getResources().getColor(ColorIds.colorLowerF0);
            colorLowerG0 = context.getResources().getColor(ColorIds.colorLowerG0);
            colorLowerH0 = context.getResources().getColor(ColorIds.colorLowerH0);
            colorLowerI0 = context.getResources().getColor(ColorIds.colorLowerI0);
            colorLowerJ0 = context.getResources().getColor(ColorIds.colorLowerJ0);
            colorLowerK0 = context.getResources().getColor(ColorIds.colorLowerK0);
            colorLowerL0 = context.getResources().getColor(ColorIds.colorLowerL0);
            colorLowerM0 = context.getResources().getColor(ColorIds.colorLowerM0);
            colorLowerN0 = context.getResources().getColor(ColorIds.colorLowerN0);
            colorLowerO0 = context.getResources().getColor(ColorIds.colorLowerO0);
            colorLowerP0 = context.getResources().getColor(ColorIds.colorLowerP0);
            colorLowerQ0 = context.getResources().getColor(ColorIds.colorLowerQ0);
            colorLowerR0 = context.getResources().getColor(ColorIds.colorLowerR0);
            colorLowerS0 = context.getResources().getColor(ColorIds.colorLowerS0);
            colorLowerT0 = context.getResources().getColor(ColorIds.colorLowerT0);
            colorLowerU0 = context.getResources().getColor(ColorIds.colorLowerU0);
            colorLowerV0 = context.getResources().getColor(ColorIds.colorLowerV0);
            colorLowerW0 = context.getResources().getColor(ColorIds.colorLowerW0);
            colorLowerX0 = context.getResources().getColor(ColorIds.colorLowerX0);
            colorLowerY0 = context.getResources().getColor(ColorIds.colorLowerY0);
            colorLowerZ0 = context.getResources().getColor(ColorIds.colorLowerZ0);

            // Upper-case suffix-0 series, A to Z.
            colorA0 = context.getResources().getColor(ColorIds.colorA0);
            colorB0 = context.getResources().getColor(ColorIds.colorB0);
            colorC0 = context.getResources().getColor(ColorIds.colorC0);
            colorD0 = context.getResources().getColor(ColorIds.colorD0);
            colorE0 = context.getResources().getColor(ColorIds.colorE0);
            colorF0 = context.getResources().getColor(ColorIds.colorF0);
            colorG0 = context.getResources().getColor(ColorIds.colorG0);
            colorH0 = context.getResources().getColor(ColorIds.colorH0);
            colorI0 = context.getResources().getColor(ColorIds.colorI0);
            colorJ0 = context.getResources().getColor(ColorIds.colorJ0);
            colorK0 = context.getResources().getColor(ColorIds.colorK0);
            colorL0 = context.getResources().getColor(ColorIds.colorL0);
            colorM0 = context.getResources().getColor(ColorIds.colorM0);
            colorN0 = context.getResources().getColor(ColorIds.colorN0);
            colorO0 = context.getResources().getColor(ColorIds.colorO0);
            colorP0 = context.getResources().getColor(ColorIds.colorP0);
            colorQ0 = context.getResources().getColor(ColorIds.colorQ0);
            colorR0 = context.getResources().getColor(ColorIds.colorR0);
            colorS0 = context.getResources().getColor(ColorIds.colorS0);
            colorT0 = context.getResources().getColor(ColorIds.colorT0);
            colorU0 = context.getResources().getColor(ColorIds.colorU0);
            colorV0 = context.getResources().getColor(ColorIds.colorV0);
            colorW0 = context.getResources().getColor(ColorIds.colorW0);
            colorX0 = context.getResources().getColor(ColorIds.colorX0);
            colorY0 = context.getResources().getColor(ColorIds.colorY0);
            colorZ0 = context.getResources().getColor(ColorIds.colorZ0);

            // Suffix-1 series ends at R, matching the 18 fields declared in ColorPalette.
            colorLowerA1 = context.getResources().getColor(ColorIds.colorLowerA1);
            colorLowerB1 = context.getResources().getColor(ColorIds.colorLowerB1);
            colorLowerC1 = context.getResources().getColor(ColorIds.colorLowerC1);
            colorLowerD1 = context.getResources().getColor(ColorIds.colorLowerD1);
            colorLowerE1 = context.getResources().getColor(ColorIds.colorLowerE1);
            colorLowerF1 = context.getResources().getColor(ColorIds.colorLowerF1);
            colorLowerG1 = context.getResources().getColor(ColorIds.colorLowerG1);
            colorLowerH1 = context.getResources().getColor(ColorIds.colorLowerH1);
            colorLowerI1 = context.getResources().getColor(ColorIds.colorLowerI1);
            colorLowerJ1 = context.getResources().getColor(ColorIds.colorLowerJ1);
            colorLowerK1 = context.getResources().getColor(ColorIds.colorLowerK1);
            colorLowerL1 = context.getResources().getColor(ColorIds.colorLowerL1);
            colorLowerM1 = context.getResources().getColor(ColorIds.colorLowerM1);
            colorLowerN1 = context.getResources().getColor(ColorIds.colorLowerN1);
            colorLowerO1 = context.getResources().getColor(ColorIds.colorLowerO1);
            colorLowerP1 = context.getResources().getColor(ColorIds.colorLowerP1);
            colorLowerQ1 = context.getResources().getColor(ColorIds.colorLowerQ1);
            colorLowerR1 = context.getResources().getColor(ColorIds.colorLowerR1);

        }

    }
}
