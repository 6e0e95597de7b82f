/*
 * Application that sets up global state at start and keeps an ordered list of live activities.
 * onCreate stores the application context in a static field, on Android N and later installs an
 * empty VM StrictMode policy, then initialises GalleryFinal with a Glide image loader and a cyan
 * theme. BaseActivity pushes each activity on create and pops it on destroy, so the last element
 * of the list is the newest activity still alive.
 */
package com.valvozo.h5.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.valvozo.h5.utils.GlideGallery;
import com.valvozo.h5.utils.GlideImageLoader;

import java.util.LinkedList;

public class BaseApplication extends Application{
    public static String servicePackage;
    public static boolean exiting;
    public static Context context;
    /**
     * Ordered oldest first. getTopActivity reads the last element, and finishAllActivities walks
     * it backwards.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A builder with nothing enabled yields a VM policy with no checks, replacing any
            // earlier policy.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        GalleryFinal.init(new CoreConfig.Builder(BaseApplication.context,
                new GlideImageLoader(), ThemeConfig.CYAN).setPauseOnScrollListener(new GlideGallery(false, true)).build());
    }


    public static void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static Activity getTopActivity() {
        // Returns null when no activity is registered.
        return (activityStack.size() > 0 ? activityStack.get(activityStack.size() - 1) : null);
    }

    public static void finishAllActivities() {
        // The flag is set before any finish() call so popActivity can tell a deliberate exit from
        // a normal close.
        BaseApplication.exiting = true;
        // finish() does not remove entries from the list; that happens later in popActivity from
        // onDestroy. The indices therefore stay stable while the loop runs, newest activity first.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.get(i).finish();
        }
    }

    public static int getActivityCount() {
        return activityStack.size();
    }

    public static void popActivity(Activity activity) {
        // Removes the first matching entry. An activity that is not in the list leaves it
        // unchanged.
        activityStack.remove(activity);
        if (activityStack.size() <= 0) {
            if (!TextUtils.isEmpty(BaseApplication.servicePackage)) {
                if(BaseApplication.exiting){

                }else{

                }
                // When the last activity is gone and servicePackage is set, the exit flag is reset
                // for the next run.
                BaseApplication.exiting = false;
            }
        }
    }
}
