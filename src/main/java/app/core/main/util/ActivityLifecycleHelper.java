/*
 * Registered once on the Application, it keeps the live activities in creation order and a count
 * of started ones. Created activities are appended and destroyed ones removed, so the last entry
 * is the most recently created one that still exists. When the count rises from zero the listener
 * given at registration hears onForeground, and when it falls back to zero it hears onBackground.
 */
package app.core.main.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: the top one (last created and not yet destroyed), and the moves
 * between foreground (first activity started) and background (last one stopped).
 */
public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    public interface OnStateChangeListener {
        void onForeground();

        void onBackground();
    }

    private final List<Activity> activities = new ArrayList<>();
    private OnStateChangeListener listener;
    private int started;

    public void register(Application application, OnStateChangeListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Compares the value from before the increment, so only the start that takes the count
        // from 0 to 1 fires. When moving between activities, the next one starts before the last
        // one stops, so the count stays above zero.
        if (started++ == 0 && listener != null) {
            listener.onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0 && listener != null) {
            listener.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
