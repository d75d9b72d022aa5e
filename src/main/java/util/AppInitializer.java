package util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the screen that started last; screens call it first in onCreate.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    private WeakReference<Activity> currentActivity;

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void register(Activity activity) {
        init(activity);
    }
}
