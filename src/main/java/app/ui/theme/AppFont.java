/*
 * Fonts bundled with the app, each with its asset path. FontManager.init loads each one through
 * Typeface.createFromAsset, and getAppTypeface looks it up by constant.
 */
package app.ui.theme;

public enum AppFont {

    ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
    WALSHEIM_BOLD("fonts/GT-Walsheim-Bold.otf"),
    WALSHEIM_MEDIUM("fonts/GT-Walsheim-Medium.otf"),
    TUNGSTEN_BOLD("fonts/Tungsten-Bold.otf"),
    BOING_BLACK("fonts/GDBoing-Black.ttf"),
    BOING_BOLD("fonts/GDBoing-Bold.ttf"),
    SHERPA("fonts/GDSherpa.otf"),
    SHERPA_BOLD("fonts/GDSherpa-Bold.otf"),
    SAGE_BOLD("fonts/GDSage-Bold.otf");

    /**
     * Path inside the app's assets.
     */
    private final String path;

    AppFont(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
