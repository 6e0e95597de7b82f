// Stand-in for the GalleryFinal library, written for this app.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.widget.AbsListView;

public abstract class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private Activity activity;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public abstract void resume();

    public abstract void pause();

    /** The activity whose list is scrolling; the album activity sets it. */
    public Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            resume();
        } else if ((scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
                || (scrollState == SCROLL_STATE_FLING && pauseOnFling)) {
            pause();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
