package com.landeto.gdm.uxcore;

/**
 * One icon of the UI core: its glyph, as the uxcore_* glyph strings give it.
 */
public class UxIcon {
    final String glyph;

    private UxIcon(String glyph) {
        this.glyph = glyph;
    }

    public static UxIcon valueOf(String glyph) {
        return new UxIcon(glyph);
    }
}
