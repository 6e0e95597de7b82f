// Stand-in for the GalleryFinal library, written for this app. A theme is only a title-bar colour.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static final ThemeConfig CYAN = new ThemeConfig(0xFF00BCD4);

    private final int titleBarColor;

    private ThemeConfig(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    int getTitleBarColor() {
        return titleBarColor;
    }
}
