// Stand-in for the GalleryFinal library, written for this app.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    Context context;
    ImageLoader imageLoader;
    ThemeConfig theme;
    PauseOnScrollListener pauseOnScrollListener;

    private CoreConfig() {
    }

    public static class Builder {
        private final CoreConfig c = new CoreConfig();

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            c.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            c.imageLoader = imageLoader;
            c.theme = theme != null ? theme : ThemeConfig.CYAN;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            c.pauseOnScrollListener = listener;
            return this;
        }

        public CoreConfig build() {
            return c;
        }
    }
}
