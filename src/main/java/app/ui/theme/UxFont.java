/*
 * Two more bundled fonts with asset paths. FontManager.init loads them, and getUxTypeface serves
 * them without locale substitution.
 */
package app.ui.theme;

public enum UxFont {

    WHOS_YOUR_DADDY("fonts/uxfont.ttf"),
    WHOS_YOUR_DADDY_2("fonts/uxfont-2.ttf");

    private final String path;

    UxFont(String path){
        this.path = path;
    }

    public String getPath(){
        return path;
    }
}
