package com.landeto.gdm.uxcore;

/**
 * Colours of the UI core: text and icons on bars, and icons that cannot be used.
 */
public class UxColors {
    public static final int contentColor = 0xFF212121;
    public static final int navigationIconColor = 0xFF212121;
    public static final int disabledIconColor = 0xFF9E9E9E;
}
